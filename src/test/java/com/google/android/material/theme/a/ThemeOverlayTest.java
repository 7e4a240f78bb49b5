/*
 * Checks under Robolectric the contexts that a_2.c returns for a running MainActivity and
 * attribute sets built in code. Each result's theme resource id and resolved background colour are
 * compared with the library's dark and light values. One test passes an overlay alone, and an
 * overlay together with an android:theme. The other passes an empty set, or a context returned by
 * an earlier call, and expects the very same instance back.
 */
package com.google.android.material.theme.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.mp3.freemusic.downloader.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayTest {

    /**
     * Resolves android:colorBackground through the context's theme. With resolveRefs true,
     * references are followed to a final value, so data holds the colour as an int that can be
     * compared with getColor.
     */
    private static int background(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    @Test
    public void wrapsInTheOverlayWithTheViewsThemeOverIt() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AttributeSet overlayOnly = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark").build();
        AttributeSet overlayAndTheme = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.MaterialComponents.Light").build();

        // The second context is still expected to report the Dark overlay as its theme id, yet its
        // background must match the light default. So the test expects the android:theme style to
        // sit over the overlay.
        Context dark = a_2.c(activity, overlayOnly, 0, 0);
        Context light = a_2.c(activity, overlayAndTheme, 0, 0);

        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) dark).getThemeResId());
        assertEquals(activity.getColor(R.color.design_dark_default_color_background), background(dark));
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) light).getThemeResId());
        assertEquals(activity.getColor(R.color.design_default_color_background), background(light));
        assertNotSame(activity, dark);
    }

    @Test
    public void returnsTheSameContextWithoutOverlayOrWhenAlreadyWrapped() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AttributeSet overlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark").build();
        Context wrapped = a_2.c(activity, overlay, 0, 0);

        // An empty attribute set carries no overlay, so the activity itself is expected back
        // rather than a wrapper.
        assertSame(activity, a_2.c(activity, Robolectric.buildAttributeSet().build(), 0, 0));
        assertSame(wrapped, a_2.c(wrapped, overlay, 0, 0));
    }
}

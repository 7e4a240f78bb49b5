package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Resolves the material theme overlay a view asks for and wraps its context with it.
 */
public class a_2 {
    private static final int[] THEME_ATTRS;
    private static final int[] MATERIAL_THEME_OVERLAY_ATTRS;

    /**
     * Returns the android theme id when set, otherwise the second theme id, and 0 when neither is
     * set. Indices 0 and 1 follow the order of `THEME_ATTRS` in the static block.
     */
    private static int obtainThemeId(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int androidThemeId = typedArray.getResourceId(0, 0);
        int appThemeId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        return androidThemeId == 0 ? appThemeId : androidThemeId;
    }

    /**
     * Looks up materialThemeOverlay through the attribute set, then defStyleAttr, then
     * defStyleRes. Returns 0 when none sets it.
     */
    private static int obtainOverlayId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, MATERIAL_THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int overlayId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return overlayId;
    }

    // Wraps the context with the overlay theme, unless it is already wrapped with that same overlay.
    public static Context c(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int overlayId = obtainOverlayId(context, attributeSet, defStyleAttr, defStyleRes);
        boolean alreadyWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayId;
        // Skipping when the overlay id is 0 or already applied keeps wrappers from stacking.
        if (overlayId != 0 && !alreadyWrapped) {
            Context wrapped = new ContextThemeWrapper(context, overlayId);
            int themeId = obtainThemeId(context, attributeSet);
            if (themeId != 0) {
                // Applied after the overlay with force true, so the view's own theme wins over
                // overlay values.
                wrapped.getTheme().applyStyle(themeId, true);
            }
            return wrapped;
        }
        return context;
    }

    static {
        // Order fixes the indices read in obtainThemeId(): 0 is the android theme, 1 is the app
        // theme.
        THEME_ATTRS = new int[]{android.R.attr.theme, R.attr.theme};
        MATERIAL_THEME_OVERLAY_ATTRS = new int[]{R.attr.materialThemeOverlay};
    }
}

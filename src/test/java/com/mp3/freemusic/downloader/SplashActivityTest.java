/*
 * Robolectric tests that drive SplashActivity against the local StandIn server. Each test first
 * writes a config with StandIn.serve, or then removes it, and builds the activity. It then runs
 * the main looper until the outcome shows: MainActivity started, a market intent after the update
 * dialog, or a toast. The ad and consent stubs post their callbacks to the main looper, so the
 * flow moves on only while StandIn.waitFor or idle() drains it.
 */
package com.mp3.freemusic.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Waits up to StandIn.waitFor's 10 seconds for any started activity. peek leaves the intent
     * queued and get removes it, so a later getNextStartedActivity sees only what was started
     * after this one.
     */
    private static Intent nextStarted(SplashActivity splash) {
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The app's default preferences, where the tests expect the splash to store the fetched config
     * keys.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void admobConfigGoesThroughConsentAndInterstitialToMain() throws Exception {
        // The redirect package is the app's own, so no update dialog should interrupt the flow.
        StandIn.serve("admob", "yes", "com.mp3.freemusic.downloader");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version 1.0.1", ((TextView) splash.findViewById(R.id.version_code)).getText().toString());
        assertTrue(!splash.getSupportActionBar().isShowing());

        // Consent, ad init, interstitial load, display and dismissal are each posted to the main
        // looper, so this wait is what lets them run in turn.
        Intent next = nextStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Each value comes from the config.json that serve wrote: "admob" and "yes" from its
        // arguments, and "test-key" from its fixed soundcloud field.
        assertEquals("admob", prefs().getString("ads-name", null));
        assertEquals("test-key", prefs().getString("soundcloud", null));
        assertEquals("yes", prefs().getString("allow-download", null));
        // The consent form was shown, so consent is now on record.
        assertTrue(splash.getSharedPreferences("ump_consent", Context.MODE_PRIVATE).getBoolean("obtained", false));
    }

    @Test
    public void fanConfigGoesThroughTheFanInterstitialToMain() throws Exception {
        // The FAN stub posts loaded, displayed and dismissed in order once show() is called.
        StandIn.serve("fan", "no", "com.mp3.freemusic.downloader");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anotherPackageAsksForTheNewVersion() throws Exception {
        // A redirect package other than the app's own is the case that should bring up the update
        // dialog.
        StandIn.serve("admob", "yes", "com.example.newer");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted so the market intent and finish() have happened before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.newer", market.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedConfigRequestSaysSo() throws Exception {
        StandIn.serve("admob", "yes", "com.mp3.freemusic.downloader");
        // serve() runs first because dir() starts the server and sets standin.dir lazily, so
        // reading the property before that could give null. Deleting the file makes the config
        // request fail.
        Files.delete(Path.of(System.getProperty("standin.dir"), "config.json"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Server Error, Please Try Again Later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkItAsksForOneAndFetchesNothing() throws Exception {
        StandIn.serve("admob", "yes", "com.mp3.freemusic.downloader");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gives any background work time to finish before the looper is drained, so the checks
        // that nothing was stored or started are not made too early.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Please Connect Internet", ShadowToast.getTextOfLatestToast());
        // No ads-name shows that no config was saved.
        assertNull(prefs().getString("ads-name", null));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

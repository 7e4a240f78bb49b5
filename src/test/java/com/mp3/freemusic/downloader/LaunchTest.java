/*
 * Starts whichever activity the manifest declares as launcher and captures the activity it starts
 * next. It then builds MainActivity from that intent and checks the action bar title and the
 * number of genre rows. StandIn.serveShipped runs before any activity is built. StandIn.waitFor
 * and StandIn.idle pace the run until the next start and the genre list appear.
 */
package com.mp3.freemusic.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as its host starts it: the launcher activity of the manifest against the stand-in server
 * with the shipped config and catalogue, through to the screen it arrives at.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherReachesMainWithTheHomeGenres() throws Exception {
        StandIn.serveShipped();
        // The launcher class comes from the package manager rather than being named here, so the
        // cast to SplashActivity fails if the manifest's launcher changes.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = (SplashActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + ": "
                + ((TextView) splash.findViewById(R.id.version_code)).getText());
        // The next start may come after setup returns, so the test polls until Robolectric has
        // recorded one. getNextStartedActivity then takes that intent off the queue.
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StandIn.idle();
        RecyclerView genres = main.findViewById(R.id.recyclerView);
        StringBuilder shown = new StringBuilder();
        // getChildCount counts only the rows the RecyclerView has laid out as children, not the
        // adapter's items, so the expected 5 also needs every genre row to be attached.
        for (int i = 0; i < genres.getChildCount(); i++) {
            shown.append(i == 0 ? "" : ", ").append(((TextView) genres.getChildAt(i)).getText());
        }
        System.out.println("Arrived at " + main.getClass().getSimpleName() + " (" + main.getSupportActionBar().getTitle()
                + "), ads: " + main.getAdsName() + ", genres: " + shown);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        assertEquals(5, genres.getChildCount());
    }
}

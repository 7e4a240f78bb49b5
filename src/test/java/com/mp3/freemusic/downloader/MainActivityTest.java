/*
 * Exercises MainActivity's outer frame: bottom navigation titles, the Search destination and
 * navigating up from it, and the ad banner chosen by the stored ads name. It also covers the
 * playing broadcast, the options menu items and the search box in the action bar. Each test starts
 * the activity through StandIn.startMain with an ads name and a download flag. It calls
 * StandIn.idle after actions whose effects arrive on the main looper.
 */
package com.mp3.freemusic.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Depth-first search from root, in child order and including root itself. It returns the first
     * view that is an instance of type, or null if there is none. The search-box test uses it to
     * reach the SearchView without an id.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bottomNavigationShowsEachDestinationWithItsTitle() throws Exception {
        MainActivity main = StandIn.startMain("none", "yes").get();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Home is expected as the start destination before any item is selected.
        assertEquals(R.id.navigation_home, StandIn.destination(main));

        // items and titles are parallel arrays: index i selects an item and names the action bar
        // title expected for it.
        int[] items = {R.id.navigation_music, R.id.navigation_favorite, R.id.navigation_playing};
        String[] titles = {"Music", "Favorite", "Playing"};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            StandIn.idle();
            assertEquals(items[i], StandIn.destination(main));
            assertEquals(titles[i], main.getSupportActionBar().getTitle().toString());
        }

        // openSearch gets the nav host view and a query, and the test expects the title Search.
        // Navigating up must return true and land back on Playing, the destination Search was
        // opened from.
        main.openSearch(main.findViewById(R.id.nav_host_fragment), "pop");
        StandIn.idle();
        assertEquals("Search", main.getSupportActionBar().getTitle().toString());
        assertTrue(main.onSupportNavigateUp());
        StandIn.idle();
        assertEquals(R.id.navigation_playing, StandIn.destination(main));
    }

    @Test
    public void bannerFollowsTheStoredAdsName() throws Exception {
        // Each call builds a fresh MainActivity with its own stored ads name. For admob and fan,
        // ads_container's first child is expected to be that library's AdView. For a third name,
        // unity, the container is expected to stay empty.
        FrameLayout admob = StandIn.startMain("admob", "yes").get().findViewById(R.id.ads_container);
        assertTrue(admob.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        FrameLayout fan = StandIn.startMain("fan", "yes").get().findViewById(R.id.ads_container);
        assertTrue(fan.getChildAt(0) instanceof com.facebook.ads.AdView);

        FrameLayout other = StandIn.startMain("unity", "yes").get().findViewById(R.id.ads_container);
        assertEquals(0, other.getChildCount());
    }

    @Test
    public void playStateIsLoggedOnlyWhileInFront() throws Exception {
        ActivityController<MainActivity> controller = StandIn.startMain("none", "yes");
        // The action name and extra key must match what MainActivity listens for. Each delivered
        // broadcast is expected to log its isPlaying value under the tag playing.
        Intent playing = new Intent("changePlayButton").putExtra("isPlaying", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcasts =
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(controller.get());
        // Clears logs written during startup, so the count below reflects only this broadcast.
        ShadowLog.clear();

        broadcasts.sendBroadcast(playing);
        StandIn.idle();
        assertEquals(1, ShadowLog.getLogsForTag("playing").size());
        assertEquals("true", ShadowLog.getLogsForTag("playing").get(0).msg);

        // After pause the same broadcast is expected to add no log and the count stays at one. So
        // the receiver is expected to hear broadcasts only while the activity is resumed.
        controller.pause();
        broadcasts.sendBroadcast(playing);
        StandIn.idle();
        assertEquals(1, ShadowLog.getLogsForTag("playing").size());
    }

    @Test
    public void optionsMenuSharesRatesAndShowsThePolicies() throws Exception {
        MainActivity main = StandIn.startMain("none", "yes").get();

        shadowOf(main).clickMenuItem(R.id.shared);
        // The share item starts a chooser that wraps the real intent in EXTRA_INTENT. The
        // chooser's title is checked, and separately the inner intent's type and text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share This App", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.mp3.freemusic.downloader",
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.rated);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate This App!", ((TextView) rate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button must close the dialog and start nothing, so getNextStartedActivity
        // returns null. The dialog is then opened again, because the first one was dismissed, to
        // press the positive button, which must start an activity with the store link.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.idle();
        assertFalse(rate.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).clickMenuItem(R.id.rated);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals("market://details?id=com.mp3.freemusic.downloader", shadowOf(main).getNextStartedActivity().getDataString());

        // Each row pairs a dialog title with text that its message must contain, matched to items
        // by index. Every policy dialog is expected to show Ok on its neutral button.
        String[][] policies = {{"Privacy Policy", "Our policy is not to collect"}, {"Disclaimer", "This is an unofficial apps"}};
        int[] items = {R.id.privacy, R.id.disclaimer};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(policies[i][0], ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(policies[i][1]));
            assertEquals("Ok", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        }
    }

    @Test
    public void submittingTheSearchBoxOpensSearchWithTheStandInsResults() throws Exception {
        MainActivity main = StandIn.startMain("none", "yes").get();
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);

        // Setting the query without submitting must leave Home in place. Only a submit is expected
        // to navigate to Search.
        search.setQuery("rock anthem", false);
        StandIn.idle();
        assertEquals(R.id.navigation_home, StandIn.destination(main));

        search.setQuery("rock anthem", true);
        StandIn.idle();
        assertEquals(R.id.navigation_search, StandIn.destination(main));
        // Results load asynchronously, so the test polls until the adapter has items. It then
        // finds the list again and idles so rows are laid out before child 0 is read.
        StandIn.waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        RecyclerView results = main.findViewById(R.id.recyclerView);
        StandIn.idle();
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Rock Anthem", StandIn.text(results.getChildAt(0), R.id.tx_title));
    }
}

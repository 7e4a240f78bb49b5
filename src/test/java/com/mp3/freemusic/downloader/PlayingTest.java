/*
 * Covers the Playing screen reached from a search result: playback through PlayerService,
 * favourites, rate and share, downloads and the download point count. openSong starts
 * MainActivity, taps the first genre and then a result row, leaving controller and main set.
 * Points live in the MY_PREF preferences under POINT. Each download is expected to take one point,
 * and at zero admob's rewarded ad or fan's refill restores five. @Config installs
 * UnknownSizeDownloadManager as a shadow, and its static lastId is read as the id of the latest
 * request.
 */
package com.mp3.freemusic.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.freemusic.downloader.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnknownSizeDownloadManager.class)
public class PlayingTest {
    /**
     * Set by openSong. Only the test that drives the lifecycle uses controller; the others read
     * main.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Looks the view up on main at call time, so it finds whatever screen is showing. A view
     * fetched before navigating may be stale, which is why fave_bt is fetched again after
     * reopening a result.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /**
     * Returns the resource id Robolectric recorded when the drawable was created, so icon changes
     * are compared by resource id.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the stored point count; -1 means POINT was never written.
     */
    private static int points() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0).getInt("POINT", -1);
    }

    /** Opens the search result at row as a user does: Home, a genre, the row, past the ad. */
    private void openSong(String adsName, String allowDownload, int row) throws Exception {
        controller = StandIn.startMain(adsName, allowDownload);
        main = controller.get();
        ((RecyclerView) view(R.id.recyclerView)).getChildAt(0).performClick();
        StandIn.idle();
        StandIn.tapResult(main, row);
    }

    @Test
    public void playAndStopGoThroughThePlayerService() throws Exception {
        // The device's part: the service that MainActivity starts and binds, and the decoder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
        // Every media source gets a duration of 215000 ms from the provider above. PlayerService
        // is created here and its binder registered, so MainActivity's bindService connects to
        // this same instance.
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.get().onBind(null));
        // Row 1 is Pop Evening, whose audio id 102 appears in the url below. A fresh preference
        // file is expected to show 5 points.
        openSong("admob", "yes", 1);
        ImageView play = view(R.id.image_play);
        TextView title = view(R.id.textView);
        assertEquals("Download Point : 5", ((TextView) view(R.id.text_point)).getText().toString());
        ShadowLog.clear();

        // In Robolectric a click only records the start request. The test delivers that request to
        // the service itself with startCommand before idling.
        play.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
        StandIn.idle();

        assertEquals("http://localhost:8765/audio/102.mp3", started.getStringExtra("url"));
        assertEquals(R.drawable.ic_pause, image(play));
        assertTrue(title.getText().toString().startsWith("Now Playing\n\nPop Evening\n"));
        assertNotNull(view(R.id.image_mid).getAnimation());
        assertEquals("true", ShadowLog.getLogsForTag("playing").get(0).msg);
        // Waits until the progress bar moves past zero, which shows that position updates arrive
        // while playing.
        StandIn.waitFor(() -> ((ProgressBar) view(R.id.progressBar)).getProgress() > 0);
        // The app goes to the background and comes back, still playing.
        controller.pause().stop().restart().resume();
        StandIn.idle();

        // After the background and foreground round trip, a second click is expected to stop
        // playback. The icon returns to play and a second playing log reads false.
        play.performClick();
        StandIn.idle();
        assertEquals(R.drawable.ic_play, image(play));
        assertEquals("false", ShadowLog.getLogsForTag("playing").get(1).msg);
    }

    @Test
    public void favouriteIsSavedThenRemoved() throws Exception {
        openSong("admob", "yes", 0);
        ImageView favorite = view(R.id.fave_bt);
        assertEquals(R.drawable.ic_favorite_border, image(favorite));

        // Saving is expected to persist across leaving and reopening the same result: after
        // navigating up and tapping row 0 again, the heart starts filled. A further click then
        // removes it.
        favorite.performClick();
        assertEquals("Favorite Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite, image(favorite));
        main.onSupportNavigateUp();
        StandIn.idle();
        StandIn.tapResult(main, 0);
        favorite = view(R.id.fave_bt);
        assertEquals(R.drawable.ic_favorite, image(favorite));

        favorite.performClick();
        assertEquals("Remove Success", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_border, image(favorite));
    }

    @Test
    public void rateAndShareReachTheMainScreenAndDownloadShowsOnlyWhenAllowed() throws Exception {
        // With download disallowed ("no"), get_bt is expected to be hidden, while rate and share
        // still work from this screen.
        openSong("fan", "no", 0);
        assertEquals(View.GONE, view(R.id.get_bt).getVisibility());

        view(R.id.rate_bt).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Rate This App!", ((TextView) rate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        view(R.id.share_bt).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadCostsAPointAndEndsWithTheSuccessToast() throws Exception {
        // Granting the permission first makes the click go straight to a download, not to the
        // request path tested further down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSong("admob", "yes", 0);

        // One click is expected to show a progress dialog, queue one request and take a point at
        // once. 5 becomes 4, in the preference and in the label alike.
        view(R.id.get_bt).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(UnknownSizeDownloadManager.lastId);
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        assertEquals("http://localhost:8765/audio/101.mp3", shadow.getUri().toString());
        // The destination file is expected to be named after the song title with .mp3, inside a
        // Download folder.
        assertTrue(shadow.getDestination().getPath().endsWith("/Download/Pop Morning.mp3"));
        assertEquals(4, points());
        assertEquals("Download Point : 4", ((TextView) view(R.id.text_point)).getText().toString());

        // Only the status marks the request as finished. The test waits for the success toast and
        // then expects the progress dialog to be closed.
        shadow.setBytesSoFar(500);
        shadow.setTotalSize(1000);
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        StandIn.waitFor(() -> "Download Success".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFailedOrRemovedDownloadClosesTheDialogWithoutTheSuccessToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSong("admob", "yes", 0);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);

        // Runs once with the download failed and once with it removed. Each pass clicks get_bt
        // again, which makes a new request that lastId then names.
        for (boolean removed : new boolean[]{false, true}) {
            // Holds the host's DownloadManager until the download has failed or gone, so the poll
            // loop sees that at its first query.
            synchronized (ShadowDownloadManager.class) {
                view(R.id.get_bt).performClick();
                if (removed) {
                    manager.remove(UnknownSizeDownloadManager.lastId);
                } else {
                    ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(shadowOf(manager).getRequest(UnknownSizeDownloadManager.lastId));
                    shadow.setStatus(DownloadManager.STATUS_FAILED);
                }
            }
            // settle lets any late work finish before checking that neither case showed a toast.
            Dialog progress = ShadowDialog.getLatestDialog();
            StandIn.waitFor(() -> !progress.isShowing());
            StandIn.settle();
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void downloadWithoutPermissionAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSong("admob", "yes", 0);

        view(R.id.get_bt).performClick();

        // Request code 1 is expected, and the same code is handed back below. No download is
        // queued and the count stays at 5.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(5, main.getPoint());
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Calls the result handler directly, once granted and once denied, to check the toast each
        // answer shows.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Press Button Download Again", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Allow Permission For Download", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atZeroPointsAdmobEarnsFiveFromTheRewardedAd() throws Exception {
        // Stores zero points before the activity starts so it reads zero at once. commit writes
        // synchronously, unlike apply.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0).edit().putInt("POINT", 0).commit();
        openSong("admob", "yes", 0);
        ImageView get = view(R.id.get_bt);
        assertEquals(R.drawable.ic_subscriptions_black_24dp, image(get));
        assertEquals(View.VISIBLE, view(R.id.text_info).getVisibility());
        ShadowLog.clear();

        // At zero, the click is expected to run admob's rewarded ad. Under the test this grants
        // five points right away and switches the button back to the download icon.
        get.performClick();
        StandIn.idle();

        assertEquals(5, points());
        assertEquals("Download Point : 5", ((TextView) view(R.id.text_point)).getText().toString());
        assertEquals(R.drawable.ic_file_download_black_24dp, image(get));
    }

    @Test
    public void atZeroPointsFanIsRefilled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSong("fan", "yes", 0);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);

        // Five successful downloads use up the starting 5 points. The assertions below expect the
        // count to be back at 5 rather than 0.
        for (int i = 0; i < 5; i++) {
            view(R.id.get_bt).performClick();
            ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(shadowOf(manager).getRequest(UnknownSizeDownloadManager.lastId));
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }

        assertEquals(5, points());
        assertEquals("Download Point : 5", ((TextView) view(R.id.text_point)).getText().toString());
        assertEquals(R.drawable.ic_file_download_black_24dp, image(view(R.id.get_bt)));
    }
}

/*
 * Drives MainActivity's bottom navigation to the Music and Favorite destinations and checks their
 * lists. The Music test writes three files into a Download folder, creating the folder if needed
 * and removing what it made afterwards. It expects only the two .mp3 files, in either letter case,
 * to be listed. The Favorite test saves two search results and expects them newest first. Both
 * tests start through StandIn.startMain and idle after each navigation before reading views.
 */
package com.mp3.freemusic.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The Music (downloaded files) and Favorite destinations. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Set by each test before open is called, since open reads its views.
     */
    private MainActivity main;

    /**
     * Selects a bottom navigation item and lets the main looper run so the destination's views
     * exist, then looks up the list by id. The lookup comes after idle, so an id shared by two
     * destinations, such as recyclerView on Home and Music, returns the new destination's list.
     */
    private RecyclerView open(int item, int list) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        StandIn.idle();
        return main.findViewById(list);
    }

    @Test
    public void musicListsTheDownloadedMp3sAndPlaysOne() throws Exception {
        // The host's storage is this machine's, so the folder the code names is made here.
        File folder = new File("/storage/emulated/0/Download");
        // made ends as the outermost folder on the path that did not yet exist, or null if
        // Download was already there. Example: if the storage root exists but its emulated child
        // does not, the loop climbs from Download to 0 to emulated and stops there. The finally
        // block deletes upward only as far as made.
        File made = folder.exists() ? null : folder;
        while (made != null && !made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        folder.mkdirs();
        File song = new File(folder, "Own Song.mp3");
        File loud = new File(folder, "LOUD.MP3");
        File other = new File(folder, "notes.txt");
        try {
            main = StandIn.startMain("admob", "yes").get();
            // Music is visited before the files are written, to expect the logo shown. Home is
            // opened in between so that Music is entered again once the files exist.
            open(R.id.navigation_music, R.id.recyclerView);
            assertEquals(View.VISIBLE, main.findViewById(R.id.logo_view).getVisibility());
            open(R.id.navigation_home, R.id.recyclerView);
            // The test expects 1,500,000 bytes to show as 1.5Mb. It also expects the duration
            // 01:33, which matches the 93744 ms that getDuration reports later (93.7 s, truncated
            // to 1 minute 33).
            Files.write(song.toPath(), new byte[1_500_000]);
            Files.write(loud.toPath(), new byte[10]);
            Files.write(other.toPath(), new byte[10]);
            RecyclerView files = open(R.id.navigation_music, R.id.recyclerView);

            assertEquals(View.GONE, main.findViewById(R.id.logo_view).getVisibility());
            assertEquals(2, files.getAdapter().getItemCount());
            // The order of the two mp3 rows is not assumed. Whichever row's title is not LOUD.MP3
            // is taken as Own Song.mp3.
            View row = StandIn.text(files.getChildAt(0), R.id.tx_title).equals("LOUD.MP3") ? files.getChildAt(1) : files.getChildAt(0);
            assertEquals("Own Song.mp3", StandIn.text(row, R.id.tx_title));
            assertEquals("1.5Mb", StandIn.text(row, R.id.tx_size));
            assertEquals("01:33", StandIn.text(row, R.id.tx_duration));

            // Tapping the row is expected to open the preview for a file already in the folder.
            // get_bt then gives the already-downloaded toast, and image_play starts a service
            // whose url extra is the file's absolute path.
            row.performClick();
            StandIn.idle();
            assertTrue(StandIn.text(main.findViewById(R.id.nav_host_fragment), R.id.textView).startsWith("Play Preview\n\nOwn Song.mp3\n"));
            assertEquals("93744", main.getDuration());
            main.findViewById(R.id.get_bt).performClick();
            assertEquals("this song already downloaded", ShadowToast.getTextOfLatestToast());
            main.findViewById(R.id.image_play).performClick();
            assertEquals(song.getAbsolutePath(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("url"));
        } finally {
            song.delete();
            loud.delete();
            other.delete();
            // Deletes Download, then each parent in turn. It stops right after deleting made, or
            // at the first folder that cannot be deleted, such as one still holding other files.
            // With made null, nothing is removed.
            for (File dir = folder; made != null && dir.delete() && !dir.equals(made); dir = dir.getParentFile()) {
                // Removes the folders this test made, innermost first.
            }
        }
    }

    @Test
    public void favouritesListNewestFirstAndOpenAgainAsFavourite() throws Exception {
        main = StandIn.startMain("admob", "yes").get();
        assertEquals(View.VISIBLE, open(R.id.navigation_favorite, R.id.recycle_favorite).getRootView()
                .findViewById(R.id.logo_view).getVisibility());
        // Taps the first genre on Home. Then, for result rows 0 and 1, it opens the song, marks it
        // favourite and navigates back up to the results.
        open(R.id.navigation_home, R.id.recyclerView).getChildAt(0).performClick();
        StandIn.idle();
        for (int row = 0; row < 2; row++) {
            StandIn.tapResult(main, row);
            main.findViewById(R.id.fave_bt).performClick();
            main.onSupportNavigateUp();
            StandIn.idle();
        }

        // Row 1 was saved last, so Pop Evening is expected first. Pop Morning follows with the
        // same like, duration and size text as on the search screen.
        RecyclerView favourites = open(R.id.navigation_favorite, R.id.recycle_favorite);

        assertEquals(View.GONE, main.findViewById(R.id.logo_view).getVisibility());
        assertEquals("Pop Evening", StandIn.text(favourites.getChildAt(0), R.id.tx_title));
        View morning = favourites.getChildAt(1);
        assertEquals("Pop Morning", StandIn.text(morning, R.id.tx_title));
        assertEquals("1.5k", StandIn.text(morning, R.id.tx_like));
        assertEquals("03:35", StandIn.text(morning, R.id.tx_duration));
        assertEquals("3.3Mb", StandIn.text(morning, R.id.tx_size));
        // Opening a saved favourite is expected to reach Playing with the filled heart, so the
        // saved state is read back on that screen.
        morning.performClick();
        StandIn.idle();
        assertEquals(R.id.navigation_playing, StandIn.destination(main));
        assertEquals(R.drawable.ic_favorite, shadowOf(((ImageView) main.findViewById(R.id.fave_bt)).getDrawable()).getCreatedFromResId());
    }
}

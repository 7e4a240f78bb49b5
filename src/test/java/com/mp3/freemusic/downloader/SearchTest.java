/*
 * Checks the Home genre list and the Search results it leads to, using the results StandIn answers
 * for each query. searchGenre taps a genre row, checks that Search opened, then waits for items
 * and idles so rows exist. The tests cover how counts, durations and sizes are shortened, and the
 * message after an empty or failed search. They also cover how a tap on a result depends on the
 * stored ads name.
 */
package com.mp3.freemusic.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens Search for a genre by tapping it on Home, and waits for the stand-in's answer. */
    private static RecyclerView searchGenre(MainActivity main, int genre) {
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(genre).performClick();
        StandIn.idle();
        assertEquals(R.id.navigation_search, StandIn.destination(main));
        RecyclerView results = main.findViewById(R.id.recyclerView);
        // Polls because results arrive after navigation. The idle afterwards lays out the rows so
        // that getChildAt finds them.
        StandIn.waitFor(() -> results.getAdapter().getItemCount() > 0);
        StandIn.idle();
        return results;
    }

    @Test
    public void homeListsTheGenresOnceAndATapSearchesTheGenre() throws Exception {
        MainActivity main = StandIn.startMain("none", "yes").get();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Leaving Home and returning checks that the genres are not added twice: the adapter must
        // still hold 5.
        nav.setSelectedItemId(R.id.navigation_music);
        StandIn.idle();
        nav.setSelectedItemId(R.id.navigation_home);
        StandIn.idle();
        RecyclerView genres = main.findViewById(R.id.recyclerView);
        assertEquals(5, genres.getAdapter().getItemCount());
        assertEquals("Pop", StandIn.text(genres.getChildAt(0), R.id.title));

        RecyclerView results = searchGenre(main, 0);

        // The stand-in answers pop with four tracks; the third has no duration and is left out.
        assertEquals(3, results.getAdapter().getItemCount());
        // The third row shown is the fourth track answered.
        assertEquals("Pop After Broken", StandIn.text(results.getChildAt(2), R.id.tx_title));
        View first = results.getChildAt(0);
        assertEquals("Pop Morning", StandIn.text(first, R.id.tx_title));
        // 1500 likes show as 1.5k, and 215000 ms as 03:35, that is 215 s. 3440000 bytes show as
        // 3.3Mb, while tx_sizer keeps the raw byte count.
        assertEquals("1.5k", StandIn.text(first, R.id.tx_like));
        assertEquals("03:35", StandIn.text(first, R.id.tx_duration));
        assertEquals("3.3Mb", StandIn.text(first, R.id.tx_size));
        assertEquals("3440000", StandIn.text(first, R.id.tx_sizer));
        View second = results.getChildAt(1);
        // A count under a thousand stays as it is, a zero duration shows as 00:00, and a small
        // size still gets one decimal.
        assertEquals("999", StandIn.text(second, R.id.tx_like));
        assertEquals("00:00", StandIn.text(second, R.id.tx_duration));
        assertEquals("0.1Mb", StandIn.text(second, R.id.tx_size));
        assertEquals(View.GONE, main.findViewById(R.id.progressBar3).getVisibility());
    }

    @Test
    public void largeCountsAndLongSongsAreShortened() throws Exception {
        MainActivity main = StandIn.startMain("none", "yes").get();
        View rock = searchGenre(main, 1).getChildAt(0);

        // A count in millions is expected with an M and one decimal. A song of an hour or more
        // gains an hours field, as in 1:02:03 for 3723 seconds.
        assertEquals("2.3M", StandIn.text(rock, R.id.tx_like));
        assertEquals("1:02:03", StandIn.text(rock, R.id.tx_duration));
        assertEquals("56.9Mb", StandIn.text(rock, R.id.tx_size));
    }

    @Test
    public void anEmptyOrFailedSearchEndsTheProgressBarWithAMessage() throws Exception {
        MainActivity main = StandIn.startMain("none", "yes").get();
        // Each case stores a different key under soundcloud before searching. The first is
        // expected to give an empty result with No Song Found, and the second a failure with the
        // retry message.
        String[][] cases = {{"test-key", "No Song Found"}, {"expired-key", "Search Failed, Please Try Again"}};
        for (String[] searched : cases) {
            main.prefs.setPref("soundcloud", searched[0]);
            main.openSearch(main.findViewById(R.id.nav_host_fragment), "nothing-matches");
            StandIn.idle();
            // Waits on the progress bar rather than on the adapter, since these searches leave the
            // adapter with no items.
            StandIn.waitFor(() -> main.findViewById(R.id.progressBar3).getVisibility() == View.GONE);

            assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            assertEquals(searched[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tappingAResultShowsTheAdThenPlaysThatSong() throws Exception {
        // Runs the whole flow for both ads names; the message argument in the first assertion
        // names which one failed.
        for (String ads : new String[]{"admob", "fan"}) {
            MainActivity main = StandIn.startMain(ads, "yes").get();
            searchGenre(main, 0).getChildAt(0).performClick();
            StandIn.idle();

            assertEquals(ads, R.id.navigation_playing, StandIn.destination(main));
            // These values come from the tapped row's track, with id 101, 215000 ms and 1500
            // likes. getSourceUrl is expected to embed the same id.
            assertEquals("101", main.getSongId());
            assertEquals("215000", main.getDuration());
            assertEquals("3440000", main.getSongSize());
            assertEquals("1500", main.getLikeCount());
            assertEquals("http://localhost:8765/artwork/101.jpg", main.getImageUrl());
            assertEquals("https://api-v2.soundcloud.com/media/101/stream/progressive", main.getSourceUrl());
            // The preview lists the title, format, likes, duration and size, formatted the same
            // way as on the search row.
            assertEquals("Play Preview\n\nPop Morning\nFormat : MP3\nLike : 1.5k\nDuration : 03:35\n Size : 3.3Mb",
                    StandIn.text(main.findViewById(R.id.nav_host_fragment), R.id.textView));

            // Back on Search, the search runs again into the same list.
            main.onSupportNavigateUp();
            StandIn.idle();
            // Navigating up runs the search again, so the test waits for it to end. It then
            // expects the same three results rather than six.
            StandIn.waitFor(() -> main.findViewById(R.id.progressBar3).getVisibility() == View.GONE);
            assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        }
    }

    @Test
    public void withAnotherAdsNameATapOpensNothing() throws Exception {
        // With an ads name other than admob or fan, a tap is expected to stay on Search and leave
        // the song id empty.
        MainActivity main = StandIn.startMain("unity", "yes").get();
        searchGenre(main, 0).getChildAt(0).performClick();
        StandIn.idle();

        assertEquals(R.id.navigation_search, StandIn.destination(main));
        assertTrue(main.getSongId().isEmpty());
    }
}

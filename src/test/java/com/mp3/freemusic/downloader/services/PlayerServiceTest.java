/*
 * Robolectric tests of PlayerService driven by start commands. Before each test, the
 * LocalBroadcastManager singleton is reset and every data source is given fixed media info. A
 * receiver records the isPlaying extra of each "changePlayButton" broadcast in order, and the
 * service is then created. send() builds an intent from the action prefix plus a suffix and an
 * optional url, delivers it, and drains the main looper. The tests then check the service's
 * mediaPlayer and focusListener fields and the recorded broadcast sequence.
 */
package com.mp3.freemusic.downloader.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mp3.freemusic.downloader.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    /**
     * Suffixes such as "startforeground", "play" and "stopforeground" are appended to form each
     * action.
     */
    private static final String ACTION = "com.mp3.freemusic.downloader.action.";
    /**
     * One entry per broadcast, in arrival order. For example, start, pause, resume gives [true,
     * false, true].
     */
    private final List<Boolean> states = new ArrayList<>();
    private ServiceController<PlayerService> service;

    @Before
    public void startService() throws Exception {
        // Without this, receivers registered in earlier tests would still be on the shared
        // instance.
        StandIn.newProcess();
        // Every data source gets a 215000 ms duration and a preparation delay of 0, so any URL or
        // asset path can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getBooleanExtra("isPlaying", false));
            }
        }, new IntentFilter("changePlayButton"));
        // Only create() is called here; each test sends its own start command.
        service = Robolectric.buildService(PlayerService.class).create();
    }

    private void send(String action, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction(ACTION + action);
        // Flags 0 and start id 1. The url extra is added only when one is given.
        service.withIntent(url == null ? intent : intent.putExtra("url", url)).startCommand(0, 1);
        // LocalBroadcastManager delivers through the main looper, so states stays empty until this
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aUrlIsLoadedAndPlayedWithAudioFocus() {
        // A URL on StandIn.PORT.
        send("startforeground", "http://localhost:8765/audio/101.mp3");

        assertTrue(service.get().mediaPlayer.isPlaying());
        assertEquals(List.of(true), states);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The focus request must carry the service's own listener, or the focus tests below would
        // not reach it.
        assertEquals(service.get().focusListener, shadowOf(audio).getLastAudioFocusRequest().listener);
    }

    @Test
    public void playTogglesAndStopForegroundStopsTheService() {
        send("startforeground", "http://localhost:8765/audio/101.mp3");

        send("play", null);
        assertFalse(service.get().mediaPlayer.isPlaying());
        send("play", null);
        assertTrue(service.get().mediaPlayer.isPlaying());
        assertEquals(List.of(true, false, true), states);

        send("stopforeground", null);
        // The stop action should end with the service calling stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void transientFocusLossPausesAndRegainResumes() {
        send("startforeground", "http://localhost:8765/audio/101.mp3");

        service.get().focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.get().mediaPlayer.isPlaying());
        service.get().focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.get().mediaPlayer.isPlaying());
        // The broadcasts from the direct listener calls arrive only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false, true), states);
    }

    @Test
    public void aNewTrackReleasesTheOldPlayerAndARestartWithoutIntentKeepsGoing() {
        send("startforeground", "http://localhost:8765/audio/101.mp3");
        MediaPlayer first = service.get().mediaPlayer;

        send("startforeground", "http://localhost:8765/audio/102.mp3");
        // END is the shadow state after release(), so the second URL must release the first
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // A null intent models a system restart. START_STICKY is expected, and the current player
        // keeps playing.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2));
        assertTrue(service.get().mediaPlayer.isPlaying());
    }

    @Test
    public void aMusicsPathPlaysFromTheAssets() {
        // A "musics/" path, which the test expects to play from the app's assets instead of over
        // the network.
        send("startforeground", "musics/silence.mp3");

        assertTrue(service.get().mediaPlayer.isPlaying());
    }
}

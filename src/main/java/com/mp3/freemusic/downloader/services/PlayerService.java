/*
 * Runs one MediaPlayer inside a service that can be both bound and started. loadTrack swaps in a
 * fresh player for a bundled asset or a URL and prepares it asynchronously. Its prepared listener
 * then calls startPlayback, which asks for audio focus before starting. Focus changes pause or
 * restart through the same two methods, and each of them sends a local broadcast with the new play
 * state so screens can update their button. Bound clients reach the instance through PlayerBinder,
 * while onStartCommand handles intents carrying a url extra and a play or stop action.
 */
package com.mp3.freemusic.downloader.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

public class PlayerService extends Service {

    private AudioManager audioManager;
    /**
     * Package-private, and loadTrack replaces it, so any reference taken before a track change
     * points at a released player.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private final IBinder binder = new PlayerBinder();

    /**
     * Local-only broadcast with a boolean "isPlaying" extra. It is sent after each pause or start
     * attempt, so receivers get the state the service asked for rather than one read back from the
     * player.
     */
    public void broadcastPlayState(boolean play){
        Intent local = new Intent("changePlayButton");
        local.putExtra("isPlaying",play);
        LocalBroadcastManager.getInstance(this).sendBroadcast(local);
    }

    private class NoisyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())){
            }
        }
    }


    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private NoisyReceiver noisyReceiver = new NoisyReceiver();

    /**
     * The AudioManager is fetched on each call and kept in the field so the focus listener can
     * later abandon focus through it. Playback starts only on AUDIOFOCUS_REQUEST_GRANTED; any
     * other result returns without starting and without an error.
     */
    public void requestFocusAndPlay() {
        // Request audio focus for playback
        audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(
                focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaPlayer.start();
            // The receiver is registered on every granted start, so repeated starts register the
            // same instance more than once; onDestroy unregisters them all at once.
            registerReceiver(noisyReceiver, noisyFilter);
        }
    }

    /**
     * Maps focus events onto the service's own methods. A transient loss pauses, regained focus
     * restarts through startPlayback (which requests focus again), and a permanent loss pauses and
     * gives focus up. Any other focus code, including a transient loss that allows ducking, is
     * ignored.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        public void onAudioFocusChange(int focusChange)
        {
            if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {
                pausePlayback();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                startPlayback();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.i("info", "focus changed");
                pausePlayback();
                // audioManager is set here because requestFocusAndPlay, the only place this
                // listener is passed to the system, stored it first.
                audioManager.abandonAudioFocus(focusListener);
            }
        }
    };


    /**
     * Errors from pause are only logged, and because broadcastPlayState comes after pause, a
     * failed pause sends no broadcast.
     */
    public void pausePlayback(){
        try {
            mediaPlayer.pause();
            broadcastPlayState(false);
        }catch (Exception e){
            Log.d("EXCEPTION","failed to pause mediaPlayer");
        }
    }

    /**
     * The true broadcast follows requestFocusAndPlay whether or not focus was granted; only an
     * exception skips it.
     */
    public void startPlayback(){
        try {
            requestFocusAndPlay();
            broadcastPlayState(true);
        }catch (Exception e){
            Log.d("EXCEPTION","failed to start mediaPlayer");
        }
    }

    /**
     * Always builds a new MediaPlayer. The previous one is stopped, reset and released first, then
     * the new one gets its data source and prepareAsync, so playback begins in the prepared
     * listener rather than here. Paths starting with "musics/" are opened from the app's assets
     * through a file descriptor, and anything else is passed to setDataSource as a path or URL.
     * Both branches attach the same listeners, and the completion listener starts the finished
     * track again, so it loops.
     */
    public void loadTrack( String url) {

        if (mediaPlayer != null) {
            try {
                // Stop can throw when the player was never prepared, so errors here are only
                // logged and the old player is released regardless.
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (Exception e) {
                Log.e("TAG", e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        if (url.startsWith("musics/")) {
            AssetFileDescriptor descriptor = null;
            try {
                descriptor = getResources().getAssets().openFd(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor can be closed as soon as setDataSource returns, since the player
                // has taken what it needs from it.
                descriptor.close();

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            startPlayback();
                        }
                    });

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            startPlayback();
                        }
                    });

                // Returns at once; the prepared listener above starts playback when preparation
                // finishes.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            try {
                mediaPlayer.setDataSource(url);

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                             startPlayback();
                        }
                    });

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            startPlayback();
                        }
                    });

                mediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


     /**
      * Chooses a branch from the player's own isPlaying, so a paused or freshly loaded track goes
      * to startPlayback. Exceptions from either branch are only logged.
      */
     public void togglePlayback(){
         try {
             if (mediaPlayer.isPlaying()) {
                 pausePlayback();
             } else {
                 startPlayback();
             }
         }catch (Exception e){
             Log.d("EXCEPTION","failed to toggle mediaPlayer");
         }
     }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The catch covers a service where focus was never granted, so registerReceiver never
            // ran.
            unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException e) {
            Log.d("EXCEPTION","noisy receiver was never registered");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A null intent is returned from without doing anything. A url extra loads that track before
     * the action is read. The action must be non-null, because equals is called on it directly.
     * The play action toggles playback, the stop-foreground action drops the foreground
     * notification and stops the service, and the start-foreground action gets no handling here.
     */
    @Override
    public int onStartCommand(Intent intent ,int flag , int startId){

        if (intent == null) {
            return START_STICKY;
        }
        if (intent.getStringExtra("url") != null) {
            loadTrack(intent.getStringExtra("url"));
        }

        if (!intent.getAction().equals("com.mp3.freemusic.downloader.action.startforeground")) {
            if (intent.getAction().equals("com.mp3.freemusic.downloader.action.play")) {
                togglePlayback();
            } else if (intent.getAction().equals(
                    "com.mp3.freemusic.downloader.action.stopforeground")) {
                Log.i("info", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }
        }
        return START_STICKY;
    }



    /**
     * Local binder whose getService hands bound clients this same service instance so they can
     * call its methods directly.
     */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

}

/*
 * Drives the now-playing screen for one song whose details are read from MainActivity when the
 * view is created. The play button alternates between playSong and stopPlayback. playSong picks
 * the local path or the stream URL that fetchStreamUrl loads asynchronously and hands it to
 * MainActivity. Once MainActivity's AdCallback fires, the disc rotates and a background thread
 * advances the progress bar in steps of a hundredth of the duration. Favourites are saved to or
 * removed from FavoritesDb under songId. Downloads spend points that updateDownloadButton refills
 * either at once or through a rewarded ad.
 */
package com.mp3.freemusic.downloader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mp3.freemusic.downloader.AdCallback;
import com.mp3.freemusic.downloader.MainActivity;
import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.e.DownloadHelper;
import com.mp3.freemusic.downloader.e.FavoritesDb;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayingFragment extends Fragment {

    /**
     * Static, so it outlives the view and is shared by all instances; the play button reads it to
     * choose between starting and stopping.
     */
    private static boolean isPlaying = false;
    FavoritesDb favoriteStore;
    private TextView titleView;
    private TextView pointsView;
    private ImageView playButton;
    private ImageView discImage;
    private ImageView favoriteButton;
    private ImageView getButton;
    private ProgressBar progressBar;
    private TextView infoView;
    private Animation rotateAnimation;
    private Animation.AnimationListener animationListener;
    private Handler handler;
    private long progressIntervalMs;
    private int downloadPoints;
    private String songId;
    private String songTitle;
    private String duration;
    private String size;
    private String likeCount;
    private String imageUrl;
    private String sourceUrl;
    private String streamUrl;
    private String bufferingText;
    private String nowPlayingText;
    /**
     * Runs from 0 to 100 during playback. stopPlayback and onDestroyView set it to 101, which is
     * above the loop bound, so a running progress thread leaves its loop at the next check.
     */
    private int progress = 0;
    private boolean isFavorite = false;
    private RewardedAd rewardedAd;
    /**
     * Volatile so each progress thread sees the latest assignment made on the UI thread when it
     * compares itself with this field.
     */
    private volatile Thread progressThread;


    /**
     * Adds the key from MainActivity as the client_id query parameter and stores the "url" field
     * of the JSON reply in streamUrl. The request is asynchronous, so streamUrl stays null until
     * the reply arrives. A network error or a missing "url" key also leaves it null, and playSong
     * and downloadSong then show a toast instead of going on.
     */
    private void fetchStreamUrl() {
        String url = sourceUrl + "?client_id=" + ((MainActivity) requireActivity()).getSoundcloudKey();

        JsonObjectRequest streamRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            streamUrl = response.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Volley.newRequestQueue(requireActivity()).add(streamRequest);
    }

    /**
     * A local .mp3 song is stored under its own id. Any other song is stored under sourceUrl, and
     * songId is switched to it so updateFavoriteIcon and a later removal use the same key. Removal
     * always uses the current songId.
     */
    private void toggleFavorite() {
        if (!isFavorite) {
            // save to Favorite
            String id;
            if (songId.endsWith(".mp3")) {
                id = songId;

                saveFavorite(id, songTitle, duration, size, likeCount, imageUrl, sourceUrl);
            } else {
                id = sourceUrl;
                songId = sourceUrl;
                saveFavorite(id, songTitle, duration, size, likeCount, imageUrl, sourceUrl);
            }

        } else {
            // remove from Favorite
            removeFavorite(songId);
        }
    }

    /**
     * Refuses local .mp3 songs and songs whose stream URL has not arrived yet. Otherwise
     * MainActivity's storage permission step runs, and its callback queues the download as the
     * title plus ".mp3", spends one point, saves the new count and refreshes the button.
     */
    private void downloadSong() {
        if (songId.endsWith(".mp3")) {
            Toast.makeText(getActivity(), "this song already downloaded", Toast.LENGTH_SHORT).show();
        } else if (streamUrl == null) {
            Toast.makeText(getActivity(), "Song Not Ready, Please Try Again", Toast.LENGTH_SHORT).show();
        } else {
            ((MainActivity) requireActivity()).ensureStoragePermission(new AdCallback() {
                @Override
                public void onAdDone() {
                    DownloadHelper helper = new DownloadHelper(requireActivity());
                    helper.enqueueDownload(streamUrl, songTitle + ".mp3");
                    // One point per download: starting from 5, five downloads bring the count to
                    // 0, and the refresh then switches the button to the ad offer or refills it.
                    downloadPoints--;
                    ((MainActivity) getActivity()).savePoints(downloadPoints);
                    updateDownloadButton();
                }
            });
        }
    }

    /**
     * A source URL ending in .mp3 is played directly, and any other source needs the fetched
     * streamUrl. A null URL stops here with a toast and no change of state.
     */
    private void playSong() {
        String url;
        if (sourceUrl.endsWith(".mp3")) {
            url = sourceUrl;
        } else {
            url = streamUrl;
        }
        if (url == null) {
            Toast.makeText(getActivity(), "Song Not Ready, Please Try Again", Toast.LENGTH_SHORT).show();
            return;
        }
        startPlayer(url);
    }

    /**
     * Undoes startPlayer. It clears the static flag, restores the play icon and stops
     * MainActivity's player. Setting progress past 100 makes the worker thread leave its loop.
     * Removing all callbacks and messages from handler drops progress updates that were already
     * posted.
     */
    private void stopPlayback() {
        isPlaying = false;
        playButton.setImageResource(R.drawable.ic_play);
        ((MainActivity) requireActivity()).stopPlayer();
        progress = 101;
        progressBar.setProgress(progress);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void startRotation() {
        // Loaded on each play and kept in rotateAnimation so stopPlayback and onDestroyView can
        // cancel it.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating);
        rotateAnimation.setAnimationListener(animationListener);
        discImage.startAnimation(rotateAnimation);
    }

    /**
     * Favourite state comes from the store: a non-null title for songId means the song is saved.
     * isFavorite is only set here, so toggleFavorite acts on the state from the last refresh.
     */
    private void updateFavoriteIcon() {
        if (favoriteStore.getTitle(songId) == null) {
            isFavorite = false;
            favoriteButton.setImageResource(R.drawable.ic_favorite_border);
        } else {
            isFavorite = true;
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        }
    }

    /**
     * With points left, the button downloads. At zero or below the count is clamped to 0. If
     * adsName is "fan", the count is set to 5 and the method calls itself once, and that call
     * takes the points branch. Otherwise the button shows the subscription icon and offers the
     * rewarded ad.
     */
    private void updateDownloadButton() {
        if (downloadPoints <= 0) {
            downloadPoints = 0;
            if (((MainActivity) requireActivity()).adsName.equals("fan")) {
                downloadPoints = 5;
                updateDownloadButton();
                ((MainActivity) requireActivity()).savePoints(downloadPoints);
            } else {
                infoView.setVisibility(View.VISIBLE);
                pointsView.setText("Download Point : " + downloadPoints);
                getButton.setImageResource(R.drawable.ic_subscriptions_black_24dp);
                getButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A loaded ad stops MainActivity's player before it shows. Earning the
                        // reward sets points to 5, refreshes this button and saves the count.
                        // Without a loaded ad, the click only logs.
                        if (rewardedAd != null) {
                            FragmentActivity activityContext = requireActivity();
                            ((MainActivity) requireActivity()).stopPlayer();
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    rewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });
                            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    downloadPoints = 5;
                                    updateDownloadButton();
                                    ((MainActivity) requireActivity()).savePoints(downloadPoints);
                                }

                            });

                        } else {
                            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                        }

                    }
                });
            }

        } else {
            infoView.setVisibility(View.INVISIBLE);
            pointsView.setText("Download Point : " + downloadPoints);
            getButton.setImageResource(R.drawable.ic_file_download_black_24dp);
            getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadSong();
                }
            });
        }
    }

    /**
     * Marks the song as playing and shows the buffering text at once, then waits for
     * MainActivity's AdCallback before animating and tracking progress. The handler is created
     * here on the UI thread, so updates posted by the worker run there.
     */
    private void startPlayer(String url) {
        isPlaying = true;
        playButton.setImageResource(R.drawable.ic_pause);
        titleView.setText(bufferingText);
        handler = new Handler();

        ((MainActivity) requireActivity()).playSong(url, new AdCallback() {
            @Override
            public void onAdDone() {
                progress = 0;
                startRotation();
                progressBar.setProgress(progress);
                titleView.setText(nowPlayingText);
                playButton.setEnabled(true);

                // Worked example: a 240000 ms duration gives 2400 ms per step, and the loop posts
                // 101 updates (0 through 100), about 242 s in total.
                progressThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 101 steps in total, each progressIntervalMs apart, so the bar spans
                        // roughly the song length; progress is shared with the UI thread without
                        // synchronization, and a thread that a later play replaced stops.
                        while (progress <= 100 && progressThread == Thread.currentThread()) {
                            // Update ProgressBar with the current progress
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });
                            try {
                                // Sleep for the determined interval
                                Thread.sleep(progressIntervalMs);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            progress++;
                        }
                    }
                });
                progressThread.start();
            }
        });
    }

    /**
     * Packs the seven values into a string map for insertFavorite, then re-reads the store through
     * updateFavoriteIcon so the icon and isFavorite follow what was saved.
     */
    public void saveFavorite(String id, String title, String duration, String size, String love, String image, String stream) {
        HashMap<String, String> song = new HashMap<String, String>();

        song.put("id", id);
        song.put("title", title);
        song.put("duration", duration);
        song.put("size", size);
        song.put("love", love);
        song.put("image", image);
        song.put("stream", stream);
        favoriteStore.insertFavorite(song);
        Toast.makeText(getActivity(), "Favorite Saved", Toast.LENGTH_SHORT).show();
        updateFavoriteIcon();
    }

    /**
     * Deletes by id and re-reads the store the same way, so the icon shows whether the entry is
     * still there.
     */
    public void removeFavorite(String id) {
        favoriteStore.deleteFavorite(id);
        Toast.makeText(getActivity(), "Remove Success", Toast.LENGTH_SHORT).show();
        updateFavoriteIcon();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playing, container, false);

        // Every song detail comes from MainActivity getters and is read once per view creation, so
        // showing another song needs a new view.
        downloadPoints = ((MainActivity) getActivity()).getPoint();
        songId = ((MainActivity) getActivity()).getSongId();
        songTitle = ((MainActivity) getActivity()).getSongTitle();
        duration = ((MainActivity) getActivity()).getDuration();
        // duration must be numeric or parseLong throws. It is in milliseconds, so a hundredth of it
        // per step makes the bar span the song: a 300 s song takes 3000 ms per step.
        progressIntervalMs = Long.parseLong(duration) / 100;

        size = ((MainActivity) getActivity()).getSongSize();
        likeCount = ((MainActivity) getActivity()).getLikeCount();
        imageUrl = ((MainActivity) getActivity()).getImageUrl();
        String description = ((MainActivity) getActivity()).getDescription();
        sourceUrl = ((MainActivity) getActivity()).getSourceUrl();
        // A remote song is kept in favourites under its source URL, so it is looked up by it too.
        if (!songId.isEmpty() && !songId.endsWith(".mp3")) {
            songId = sourceUrl;
        }

        ImageView logoView = rootView.findViewById(R.id.logo_view);
        // An empty id means no song was chosen, so the placeholder logo is shown.
        if (songId == null || songId.isEmpty()) {
            logoView.setVisibility(View.VISIBLE);
        }
        titleView = rootView.findViewById(R.id.textView);
        pointsView = rootView.findViewById(R.id.text_point);
        infoView = rootView.findViewById(R.id.text_info);

        playButton = rootView.findViewById(R.id.image_play);

        discImage = rootView.findViewById(R.id.image_mid);
        Glide.with(getActivity()).load(imageUrl).centerCrop().apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.mini_icon_disc).into(discImage);

        progressBar = rootView.findViewById(R.id.progressBar);
        // The three texts share the title and description. The preview text is shown now, the
        // buffering text on each play, and the now-playing text once MainActivity's callback runs.
        String playingText = "Play Preview\n\n" + songTitle + "\n" + description;
        bufferingText = "Buffering...\n\n" + songTitle + "\n" + description;
        nowPlayingText = "Now Playing\n\n" + songTitle + "\n" + description;
        titleView.setText(playingText);

        // Runs on every view creation, even for local files, which play from sourceUrl and never
        // read streamUrl.
        fetchStreamUrl();
        favoriteStore = new FavoritesDb(getActivity());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying) {
                    playSong();
                } else {
                    stopPlayback();
                }
            }
        });

        favoriteButton = rootView.findViewById(R.id.fave_bt);
        ImageView rateButton = rootView.findViewById(R.id.rate_bt);
        ImageView shareButton = rootView.findViewById(R.id.share_bt);
        getButton = rootView.findViewById(R.id.get_bt);

        updateFavoriteIcon();

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) requireActivity()).showRateDialog();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) requireActivity()).shareApp();
            }
        });

        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // Any ads setting other than "admob" grants and saves 5 points on each view creation,
        // before updateDownloadButton reads the count.
        if (!((MainActivity) getActivity()).getAdsName().equals("admob")) {

            downloadPoints = 5;
            ((MainActivity) getActivity()).savePoints(downloadPoints);
        }

        updateDownloadButton();

        // Visibility comes only from the allow-download setting; updateDownloadButton above sets
        // the icon and click action but not whether the button shows.
        if (((MainActivity) getActivity()).getAllowDownload().equals("yes")) {
            getButton.setVisibility(View.VISIBLE);
        } else {
            getButton.setVisibility(View.GONE);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loaded once per view; until onAdLoaded runs, clicks on the ad offer only log.
        RewardedAd.load(requireActivity(), getString(R.string.admob_rewards), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                    }
                });

        return rootView;
    }

    /**
     * Repeats stopPlayback's steps so leaving the screen stops MainActivity's player and ends the
     * progress thread through progress 101. Handler callbacks are removed only when
     * rotateAnimation is set. Both rotateAnimation and handler are created by a play, and handler
     * is created first, so handler exists whenever this branch runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        isPlaying = false;
        playButton.setImageResource(R.drawable.ic_play);
        ((MainActivity) requireActivity()).stopPlayer();
        progress = 101;
        progressBar.setProgress(progress);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            handler.removeCallbacksAndMessages(null);
        }
    }

}

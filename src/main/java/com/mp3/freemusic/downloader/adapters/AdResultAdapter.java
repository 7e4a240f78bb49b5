/*
 * Binds a list of FavoriteSong records into item_result rows, and opens the player for a clicked
 * row only after an interstitial ad finishes. onBindViewHolder writes each record's raw fields
 * into TextViews next to formatted ones (abbreviated likes, clock-style duration, size in Mb). The
 * click listener reads those texts back as strings, so a click passes whatever the row's latest
 * bind wrote. The Context is cast to MainActivity in the constructor, on click and inside the ad
 * callbacks, which ties the adapter to that activity. One AdManager is created per adapter, and
 * its interstitial load starts at construction, before any row can be clicked.
 */
package com.mp3.freemusic.downloader.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mp3.freemusic.downloader.AdCallback;
import com.mp3.freemusic.downloader.MainActivity;
import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.c.AdManager;
import com.mp3.freemusic.downloader.c.FanAdManager;
import com.mp3.freemusic.downloader.d.FavoriteSong;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AdResultAdapter extends RecyclerView.Adapter<AdResultAdapter.AdResultViewHolder> {
    /**
     * Used for Glide requests and the MainActivity casts; it must be a MainActivity or the
     * constructor's cast throws ClassCastException.
     */
    private Context context;
    /**
     * Held by reference, so getItemCount and bind read the caller's list directly.
     */
    private List<FavoriteSong> results;
    /**
     * Shared by every row's click handler in the "admob" case; the "fan" case builds a new
     * FanAdManager on each click.
     */
    private AdManager adManager;

    public AdResultAdapter(Context context, List<FavoriteSong> results) {
        this.context = context;
        this.results = results;
        this.adManager = new AdManager();

        // Loading starts here so that showInterstitial, called later on this same manager, can
        // find an ad already requested.
        adManager.loadInterstitial((MainActivity) context);
    }

    // Abbreviates large counts, e.g. 1500 -> "1.5k"
    private String formatCount(Number count) {
        // The index is the power-of-thousand exponent, from 1 for thousands up to 6; index 0 is
        // never reached, because the branch below needs value >= 3.
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = count.longValue();
        // This is the digit count minus one: 12,345 gives 4, so base is 1 and the result is
        // "12.3k". Zero gives negative infinity and a negative count gives NaN, and both end in
        // the plain branch.
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        // Counts below 1000 take the plain branch, which prints the whole number with grouping, so
        // 999 stays "999".
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AdResultViewHolder holder, int position) {
        holder.itemView.setTag(results.get(position));
        final FavoriteSong result = results.get(position);
        // Raw values (id, stream, image URL, milliseconds, like count) are stored as text so the
        // click handler can pass them on as strings.
        holder.idView.setText(String.valueOf(result.getId()));
        holder.titleView.setText(result.getTitle());
        holder.streamView.setText(result.getStream());
        holder.thumbView.setText(result.getImage());
        holder.milisView.setText(String.valueOf(result.getDuration()));
        holder.likerView.setText(String.valueOf(result.getLove()));
        String like = formatCount(result.getLove());
        holder.likeView.setText(like);
        long dur = result.getDuration();
        // The pattern depends on length: 4,000,000 ms is at least an hour, so it formats as
        // "1:06:40". UTC keeps the device's zone offset out of the epoch-based Date.
        SimpleDateFormat format = new SimpleDateFormat(dur < 3600000 ? "mm:ss" : "H:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(dur);
        String timeString = format.format(date);
        holder.durationView.setText(timeString);
        // The raw byte count is kept in a separate view for the click handler.
        holder.sizerView.setText(String.valueOf(result.getSize()));
        String size = formatCount(result.getSize());
        holder.sizeView.setText(size);

        // Bytes become mebibytes with one decimal, rounded up: 3,500,000 bytes is 3.337..., shown
        // as "3.4Mb". This text replaces the abbreviated count set just above, and it is the size
        // the click handler puts in info.
        BigDecimal megaByte = new BigDecimal(1024 * 1024);
        BigDecimal in = new BigDecimal(result.getSize()).divide(megaByte, 1, RoundingMode.CEILING);
        holder.sizeView.setText(in + "Mb");

        // Glide loads the image URL, crops it to a circle and shows the disc icon until the image
        // arrives.
        Glide.with(context).load(result.getImage())
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.mini_icon_disc)
                .into(holder.imageView);
    }

    @Override
    public AdResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);

        return new AdResultViewHolder(view);
    }

    /**
     * The holder is non-static so its listener can reach the adapter's context and adManager.
     */
    public class AdResultViewHolder extends RecyclerView.ViewHolder {
        TextView idView;
        TextView streamView;
        TextView thumbView;
        TextView milisView;
        TextView titleView;
        TextView likeView;
        TextView likerView;
        TextView durationView;
        TextView sizeView;
        TextView sizerView;
        ImageView imageView;

        public AdResultViewHolder(View itemView) {
            super(itemView);
            idView = (TextView) itemView.findViewById(R.id.tx_id);
            thumbView = (TextView) itemView.findViewById(R.id.tx_thumb);
            milisView = (TextView) itemView.findViewById(R.id.tx_milis);
            titleView = (TextView) itemView.findViewById(R.id.tx_title);
            likeView = (TextView) itemView.findViewById(R.id.tx_like);
            likerView = (TextView) itemView.findViewById(R.id.tx_liker);
            durationView = (TextView) itemView.findViewById(R.id.tx_duration);
            sizeView = (TextView) itemView.findViewById(R.id.tx_size);
            sizerView = (TextView) itemView.findViewById(R.id.tx_sizer);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            streamView = (TextView) itemView.findViewById(R.id.tx_stream);

            // The listener is set once per holder, not per bind, and reads the views at click
            // time, so a recycled row opens the song it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = idView.getText().toString();
                    String title = titleView.getText().toString();
                    String milis = milisView.getText().toString();
                    String size = sizerView.getText().toString();
                    String love = likerView.getText().toString();
                    String thumb = thumbView.getText().toString();
                    String stream = streamView.getText().toString();
                    // The player summary is built from the display views: abbreviated likes, clock
                    // duration and the Mb size.
                    String info = "Format : MP3\nLike : " + likeView.getText().toString() + "\nDuration : " + durationView.getText().toString() + "\n Size : " + sizeView.getText().toString();

                    // The ad network name from MainActivity picks the branch. With any other name
                    // the click does nothing, since openPlayer is only called from the ad
                    // callbacks.
                    String adsType = ((MainActivity) context).getAdsName();

                    switch (adsType) {
                        case "admob":
                            // openPlayer runs only in onAdDone, after the ad step ends. The
                            // strings it gets were read when the click happened.
                            adManager.showInterstitial((MainActivity) context, new AdCallback() {
                                @Override
                                public void onAdDone() {
                                    ((MainActivity) context).openPlayer(v, id, title, milis, size, love, thumb, info, stream);
                                }
                            });

                            break;
                        case "fan":
                            new FanAdManager().showInterstitial((MainActivity) context, new AdCallback() {
                                @Override
                                public void onAdDone() {
                                    ((MainActivity) context).openPlayer(v, id, title, milis, size, love, thumb, info, stream);
                                }
                            });

                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}

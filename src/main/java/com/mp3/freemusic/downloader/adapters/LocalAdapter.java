/*
 * Lists local media files in item_local rows and opens the player on click with no ad step. The
 * track's byte size drives every derived number: an estimated duration, the millisecond text
 * passed to the player, and the Mb label. Fixed "0" strings fill the thumb and like fields, and no
 * image is loaded into imageView.
 */
package com.mp3.freemusic.downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.freemusic.downloader.MainActivity;
import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.d.MediaFile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Rows come from MediaFile entries. Clicks read their values back from the row's TextViews, so
 * whatever text is set in onBindViewHolder is exactly what openPlayer receives.
 */
public class LocalAdapter extends RecyclerView.Adapter<LocalAdapter.LocalViewHolder> {
    /**
     * Cast to MainActivity in the click handler, so it must be one.
     */
    private Context context;
    private List<MediaFile> tracks;

    public LocalAdapter(Context context, List<MediaFile> tracks) {
        this.context = context;
        this.tracks = tracks;
        // Collections.reverse works in place, so the caller's own list is reordered and rows show
        // its last entry first. Building a second adapter over the same list reverses it back.
        Collections.reverse(this.tracks);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onBindViewHolder(LocalViewHolder holder, int position) {
        holder.itemView.setTag(tracks.get(position));
        final MediaFile track = tracks.get(position);
        // The URL goes into idView and is later sent as both id and stream. The file name goes into
        // the title view.
        holder.idView.setText(track.getUrl());
        holder.titleView.setText(track.getFileName());
        // Thumb, liker and like get fixed "0" strings, and openPlayer receives them unchanged.
        holder.thumbView.setText("0");
        // This is the same estimate as dur below, kept as raw milliseconds for openPlayer.
        holder.milisView.setText(String.valueOf(track.getSize() / 128 * 8));
        holder.likerView.setText("0");
        holder.likeView.setText("0");

        // Estimated duration in milliseconds, assuming 128 kbps
        long dur = track.getSize() / 128 * 8;
        // In UTC, durations of an hour or more show their hours too, so 61 minutes shows as
        // "1:01:00".
        SimpleDateFormat format = new SimpleDateFormat(dur < 3600000 ? "mm:ss" : "H:mm:ss");
        // UTC keeps the device's zone offset from shifting the epoch-based time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Worked case: 4,800,000 bytes / 128 = 37,500, and times 8 gives 300,000 ms, which formats
        // as "05:00". Integer division runs before the multiply, so sizes under 128 bytes give 0
        // ms and "00:00".
        Date date = new Date(dur);
        String timeString = format.format(date);
        holder.durationView.setText(timeString);
        // Raw byte count for openPlayer's size argument; sizeView below holds the rounded Mb
        // label.
        holder.sizerView.setText(String.valueOf(track.getSize()));

        // One decimal, rounded up: 4,800,000 bytes is 4.577... MiB, shown as "4.6Mb".
        BigDecimal megaByte = new BigDecimal(1024 * 1024);
        BigDecimal in = new BigDecimal(track.getSize()).divide(megaByte, 1, RoundingMode.CEILING);
        holder.sizeView.setText(in + "Mb");
    }

    @Override
    public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up the tx_* ids and imageView in this layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local, parent, false);

        return new LocalViewHolder(view);
    }

    public class LocalViewHolder extends RecyclerView.ViewHolder {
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

        public LocalViewHolder(View itemView) {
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
            streamView = (TextView) itemView.findViewById(R.id.tx_stream);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);

            // The listener is registered once per holder, so the row's latest bind decides the
            // values sent.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and stream values are both read from idView, so both carry the file's
                    // URL.
                    String id = idView.getText().toString();
                    String title = titleView.getText().toString();
                    String milis = milisView.getText().toString();
                    String size = sizerView.getText().toString();
                    String love = likerView.getText().toString();
                    String thumb = thumbView.getText().toString();
                    String stream = idView.getText().toString();
                    // info repeats the displayed like "0", the estimated duration and the Mb size.
                    // openPlayer is then called directly, with no ad step.
                    String info = "Format : MP3\nLike : " + likeView.getText().toString() + "\nDuration : " + durationView.getText().toString() + "\n Size : " + sizeView.getText().toString();

                    ((MainActivity) context).openPlayer(v, id, title, milis, size, love, thumb, info, stream);
                }
            });
        }
    }
}

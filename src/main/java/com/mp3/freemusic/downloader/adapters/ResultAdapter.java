/*
 * Binds Song search results into item_result rows and opens the player directly when a row is
 * clicked. onBindViewHolder turns each Song into two kinds of text. Raw values (stream, image URL,
 * milliseconds, like count, byte size) are for the player, and display strings (abbreviated likes,
 * clock duration, Mb size) are for the row. A listener set once per holder passes these strings to
 * MainActivity.openPlayer with no ad step.
 */
package com.mp3.freemusic.downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mp3.freemusic.downloader.MainActivity;
import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.d.Song;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
    /**
     * Used for Glide requests and cast to MainActivity on click, so it must be a MainActivity.
     */
    private Context context;
    private List<Song> results;

    public ResultAdapter(Context context, List<Song> results) {
        this.context = context;
        this.results = results;
    }

    // Abbreviates large counts, e.g. 1500 -> "1.5k"
    private String formatCount(Number count) {
        // The suffix index is the thousands exponent; index 0 is never used for output, because
        // the branch needs value >= 3.
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = count.longValue();
        // 2,345,678 has log10 6.37, so value is 6, base is 2, and 2.345678 formats as "2.3M". Zero
        // or negative counts fall to the plain branch.
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        // A long tops out near 9.2e18, where value is 18 and base is 6 ("E"), so base never passes
        // the array's last index.
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            // Counts under 1000 print as grouped whole numbers, e.g. 42 gives "42".
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        holder.itemView.setTag(results.get(position));
        final Song result = results.get(position);
        // idView holds the stream, not a numeric id, so openPlayer gets the stream as both id and
        // stream.
        holder.idView.setText(result.getStream());
        holder.titleView.setText(result.getTitle());
        holder.thumbView.setText(result.getImage());
        // Raw milliseconds for openPlayer; durationView below shows the formatted clock.
        holder.milisView.setText(String.valueOf(result.getDuration()));
        // The unabbreviated like count becomes openPlayer's love argument; likeView gets the short
        // form.
        holder.likerView.setText(String.valueOf(result.getLove()));
        String like = formatCount(result.getLove());
        holder.likeView.setText(like);
        holder.streamView.setText(result.getStream());

        // Duration is in milliseconds. For example, 215,000 shows as "03:35", and an hour or more
        // shows its hours too.
        long dur = result.getDuration();
        SimpleDateFormat format = new SimpleDateFormat(dur < 3600000 ? "mm:ss" : "H:mm:ss");
        // UTC stops the device's zone offset from moving the hours of the epoch-based Date.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(dur);
        String timeString = format.format(date);
        holder.durationView.setText(timeString);
        // Raw bytes for openPlayer's size argument.
        holder.sizerView.setText(String.valueOf(result.getSize()));

        // Size in MiB with one decimal, rounded up: 10,000,000 bytes is 9.536..., shown as
        // "9.6Mb".
        BigDecimal megaByte = new BigDecimal(1024 * 1024);
        BigDecimal in = new BigDecimal(result.getSize()).divide(megaByte, 1, RoundingMode.CEILING);
        holder.sizeView.setText(in + "Mb");

        // The cover from the image URL is cropped to a circle, with the disc icon shown until it
        // loads.
        Glide.with(context).load(result.getImage()).centerCrop().apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.mini_icon_disc).into(holder.imageView);

    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);

        return new ResultViewHolder(view);
    }

    /**
     * Inner (non-static) so the listener can use the adapter's context.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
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

        public ResultViewHolder(View itemView) {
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

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All openPlayer arguments come from view text, so the click handler depends on
                    // the views populated in onBindViewHolder.
                    String id = idView.getText().toString();
                    String title = titleView.getText().toString();
                    String milis = milisView.getText().toString();
                    String size = sizerView.getText().toString();
                    String love = likerView.getText().toString();
                    String thumb = thumbView.getText().toString();
                    // The player summary is built from the display-formatted views, not the raw
                    // ones.
                    String info = "Format : MP3\nLike : " + likeView.getText().toString() + "\nDuration : " + durationView.getText().toString() + "\n Size : " + sizeView.getText().toString();
                    String stream = streamView.getText().toString();

                    ((MainActivity) context).openPlayer(v, id, title, milis, size, love, thumb, info, stream);
                }
            });
        }
    }
}

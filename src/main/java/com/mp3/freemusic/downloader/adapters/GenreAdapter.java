/*
 * Shows category names in item_genres rows and, on click, asks MainActivity to open a search for
 * that category. Each bind sets a new listener that captures the bound Category, so a recycled row
 * searches for the category it currently shows.
 */
package com.mp3.freemusic.downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.freemusic.downloader.MainActivity;
import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.d.Category;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {
    /**
     * Must be a MainActivity, because the click handler casts it to reach openSearch.
     */
    private Context context;
    private List<Category> genres;

    public GenreAdapter(Context context, List<Category> genres) {
        this.context = context;
        this.genres = genres;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        holder.itemView.setTag(genres.get(position));
        final Category genre = genres.get(position);

        holder.titleView.setText(genre.getName());
        // A new listener object is made on every bind and replaces the one from the row's previous
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The genre's URL is what MainActivity.openSearch receives as its value.
                String key = genre.getUrl();
                ((MainActivity) context).openSearch(v, key);
            }
        });
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genres, parent, false);

        return new GenreViewHolder(view);
    }

    /**
     * Static because it needs nothing from the adapter; it only caches the title view.
     */
    public static class GenreViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public GenreViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}

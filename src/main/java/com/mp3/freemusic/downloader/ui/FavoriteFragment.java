/*
 * Shows the saved favourites in a vertical list. onCreateView sets up the RecyclerView, then
 * loadFavorites reads every favourite from FavoritesDb into a ResultAdapter and shows the logo
 * view when there are none.
 */
package com.mp3.freemusic.downloader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.adapters.ResultAdapter;
import com.mp3.freemusic.downloader.e.FavoritesDb;

public class FavoriteFragment extends Fragment {
    private RecyclerView recyclerView;
    public ResultAdapter adapter;
    FavoritesDb favoriteStore;
    private ImageView logoView;

    /**
     * The store is queried twice, once for the adapter and once for the emptiness check. The logo
     * is only ever made visible here and is never hidden again in this class.
     */
    private void loadFavorites() {
        favoriteStore = new FavoritesDb(getActivity());
        adapter = new ResultAdapter(getActivity(), favoriteStore.getAllFavorites());
        recyclerView.setAdapter(adapter);
        if (favoriteStore.getAllFavorites().size() == 0){
            logoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflate.inflate(R.layout.fragment_favorite, container, false);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_favorite);

        recyclerView.setLayoutManager(layoutManager);
        // adapter is still null on the first creation, so the real adapter is attached only when
        // loadFavorites runs just below.
        recyclerView.setAdapter(adapter);
        logoView = rootView.findViewById(R.id.logo_view);
        loadFavorites();

        return rootView;
    }
}

/*
 * Lists music genres read from the bundled genre.json asset. readGenreJson loads the file into a
 * string, and loadGenres parses it as a JSON array of objects whose "title" and "genre" fields
 * become each Category's name and url. The result feeds a GenreAdapter in a vertical RecyclerView.
 * The genres list lives in the fragment and is cleared before each parse, so recreating the view
 * does not duplicate entries.
 */
package com.mp3.freemusic.downloader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.adapters.GenreAdapter;
import com.mp3.freemusic.downloader.d.Category;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private RecyclerView recyclerView;
    private GenreAdapter genreAdapter;
    private List<Category> genres = new ArrayList<>();

    private void loadGenres() {
        try {
            // A JSONException, such as an entry without "title" or "genre", stops the loop at that
            // entry. The entries added so far stay in genres, and the adapter attached in
            // onCreateView is not replaced.
            JSONArray genreArray = new JSONArray(readGenreJson());
            if (!genres.isEmpty()) {
                genres.clear();
            }
            for (int i = 0; i < genreArray.length(); i++) {
                JSONObject jsonObject = genreArray.getJSONObject(i);
                Category category = new Category();
                category.setName(jsonObject.getString("title"));
                category.setUrl(jsonObject.getString("genre"));
                genres.add(category);
            }
            genreAdapter = new GenreAdapter(getActivity(), genres);
            recyclerView.setAdapter(genreAdapter);
            genreAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset into a buffer sized by available(), using one read call, and decodes it as
     * UTF-8. An IOException is printed and yields null.
     */
    public String readGenreJson(){
        String json = null;
        try {
            InputStream is = requireActivity().getAssets().open("genre.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);

        // An adapter is attached before parsing so the list has one even if loadGenres fails.
        // loadGenres then replaces it with a new adapter over the same list.
        genreAdapter = new GenreAdapter(getActivity(), genres);
        recyclerView.setAdapter(genreAdapter);
        loadGenres();

        return rootView;
    }
}

/*
 * Runs a track search against a remote JSON API when the fragment's view is created, and shows the
 * results in a vertical list. onCreateView builds the query URL from the host activity, prepares
 * the list and its adapter, then calls searchTracks. searchTracks sends one GET request; the
 * success callback turns each entry of "collection" into a FavoriteSong in the shared tracks list,
 * and either callback hides the progress bar.
 */
package com.mp3.freemusic.downloader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.mp3.freemusic.downloader.MainActivity;
import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.adapters.AdResultAdapter;
import com.mp3.freemusic.downloader.d.FavoriteSong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    /**
     * Assigned in onCreateView just before searchTracks reads it.
     */
    public String searchUrl;
    private RecyclerView recyclerView;
    private AdResultAdapter adapter;
    private ProgressBar progressBar;
    /**
     * The adapter is given this same list, so adding to it and notifying the adapter updates what
     * is shown.
     */
    public List<FavoriteSong> tracks = new ArrayList<>();

    private void searchTracks() {
        // Builds a new request queue on each call and sends no request body. Volley runs both
        // listeners on the main thread, so they can touch views directly.
        Volley.newRequestQueue(requireActivity()).add(new JsonObjectRequest(Request.Method.GET, searchUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If "collection" is missing, the outer catch handles it, so the progress bar
                    // stays visible and no toast is shown.
                    JSONArray results = response.getJSONArray("collection");

                    for (int i = 0; i < results.length(); i++) {
                        try {
                            JSONObject resultItemJson = results.getJSONObject(i);
                            FavoriteSong song = new FavoriteSong();
                            song.setId(resultItemJson.getInt("id"));
                            song.setTitle(resultItemJson.getString("title"));
                            song.setDuration(resultItemJson.getInt("duration"));
                            // The size does not come from the response; it is computed from the
                            // duration by estimateFileSize.
                            song.setSize(estimateFileSize(resultItemJson.getInt("duration")));
                            song.setLove(resultItemJson.getInt("likes_count"));
                            song.setImage(resultItemJson.getString("artwork_url"));
                            // Index 1 of "transcodings" is taken as the stream. A track with fewer
                            // than two entries throws JSONException and is left out.
                            song.setStream(resultItemJson.getJSONObject("media").getJSONArray("transcodings").getJSONObject(1).getString("url"));
                            tracks.add(song);
                            // The adapter is set again and notified after each parsed track, so
                            // the list grows while the loop runs.
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A missing or mistyped field leaves out this track only.
                            e.printStackTrace();
                        }
                    }
                    // Hidden once the whole answer is read, found songs or none.
                    progressBar.setVisibility(View.GONE);
                    // tracks is cleared in onCreateView, so an empty list here means no entry of
                    // this search was parsed.
                    if (tracks.isEmpty()) {
                        Toast.makeText(progressBar.getContext(), "No Song Found", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Uses the progress bar's context to show the toast.
                Toast.makeText(progressBar.getContext(), "Search Failed, Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    // Estimated size at a 128 kbit/s bitrate
    int estimateFileSize(int duration) {
        // 128 / 8 gives 16 units per duration unit, e.g. 180 -> 2880. The result overflows an
        // int once duration exceeds about 134 million.
        return (int) ((128L * duration) / 8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // The host must be MainActivity, or this cast throws ClassCastException. Its query string
        // is appended to the URL as returned.
        searchUrl = "https://api-v2.soundcloud.com/search/tracks?q=" + ((MainActivity) requireActivity()).buildSearchQuery();

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar3);

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(),
                RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);

        // The list outlives a view recreated from the back stack, and the search runs again.
        tracks.clear();
        // The adapter holds the tracks list itself, which searchTracks later fills.
        adapter = new AdResultAdapter(getActivity(), tracks);
        recyclerView.setAdapter(adapter);

        // Called last because both callbacks use recyclerView, adapter and progressBar, which are
        // set above.
        searchTracks();
        return view;
    }

}

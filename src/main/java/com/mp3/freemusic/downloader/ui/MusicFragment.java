/*
 * Lists the .mp3 files found directly in the device's Download folder. onCreateView sets up a
 * vertical RecyclerView, scanMusicFiles fills musicList with one MediaFile per match, and a
 * LocalAdapter is then built over that list. The logo view is hidden once a file is found. The
 * scan runs on the calling thread while the view is being created and does not go into subfolders.
 */
package com.mp3.freemusic.downloader.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.freemusic.downloader.R;
import com.mp3.freemusic.downloader.adapters.LocalAdapter;
import com.mp3.freemusic.downloader.d.MediaFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LocalAdapter musicAdapter;
    private ImageView logoView;

    public List<MediaFile> musicList = new ArrayList<>();

    /**
     * Searching MP3 FILES
     */
    private void scanMusicFiles(File root) {
        // Emptied first so a repeated scan replaces the entries rather than appending. listFiles
        // returns null when the folder is missing or unreadable, which leaves the list empty.
        if (!musicList.isEmpty()) {
            musicList.clear();
        }
        File[] list = root.listFiles();
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                // The suffix test is case-insensitive, so "Song.MP3" and "song.mp3" are both
                // listed.
                if (list[i].getName().toLowerCase().endsWith(".mp3")) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setFileName(list[i].getName());
                    mediaFile.setSize(list[i].length());
                    mediaFile.setUrl(list[i].getAbsolutePath());
                    String path = list[i].getAbsolutePath();
                    // From API 26 the creation time is read through java.nio file attributes, and
                    // if reading them fails setTimestamp is skipped for that file. Older versions
                    // use lastModified instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            Path filePath = Paths.get(path);
                            BasicFileAttributes attr = Files.readAttributes(filePath, BasicFileAttributes.class);
                            long timestampMillis = attr.creationTime().toMillis();
                            mediaFile.setTimestamp(timestampMillis);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mediaFile.setTimestamp(list[i].lastModified());
                    }
                    musicList.add(mediaFile);

                    // Checked after each add, so the first match is enough to hide the logo. When
                    // nothing matches, the logo keeps the visibility the layout gave it.
                    if (!musicList.isEmpty()) {
                        logoView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View rootView = inflater.inflate(R.layout.fragment_music,container,false);

        logoView = rootView.findViewById(R.id.logo_view);

       recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

            // Fixed path to the Download folder of the primary shared storage. The adapter is
            // created after the scan, so it starts with the full list.
            scanMusicFiles(new File("/storage/emulated/0/Download"));
            musicAdapter = new LocalAdapter(getActivity(), musicList);
            recyclerView.setAdapter(musicAdapter);

        return rootView;
    }

}

/*
 * Stores favorite songs in one SQLite table managed through SQLiteOpenHelper. insertFavorite
 * writes a row from a string map, getTitle checks whether a song id is stored, deleteFavorite
 * removes rows by id, and getAllFavorites returns every row as a Song, newest first. Reads use
 * fixed column positions, so the column order in onCreate must stay matched to them: _id at 0,
 * then id, title, duration, size, love, image and stream at 1 to 7.
 */
package com.mp3.freemusic.downloader.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mp3.freemusic.downloader.d.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesDb extends SQLiteOpenHelper {
    public FavoritesDb(Context context) {
        // Version 1; raising it makes SQLiteOpenHelper call onUpgrade, which drops every stored
        // favorite.
        super(context, "data_fave.db", null, 1);
    }

    public void insertFavorite(HashMap<String, String> hashmap) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Values arrive as strings, and SQLite's column affinity stores numeric text as integers
        // in the INTEGER columns; a missing key stores null.
        values.put("id", hashmap.get("id"));
        values.put("title", hashmap.get("title"));
        values.put("duration", hashmap.get("duration"));
        values.put("size", hashmap.get("size"));
        values.put("love", hashmap.get("love"));
        values.put("image", hashmap.get("image"));
        values.put("stream", hashmap.get("stream"));

        // Nothing makes id unique, so inserting the same song twice creates two rows, and getTitle
        // and deleteFavorite then match both.
        database.insert("datafave", null, values);
        database.close();
    }

    /**
     * Looks up by song id; returns null when no row matches, or the title of the last match.
     */
    public String getTitle(String songId) {
        String selectionQuery = "SELECT * FROM datafave WHERE id=?";

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectionQuery, new String[]{songId});
        String title = null;

        if (cursor.moveToFirst()) {
            do {
                // Column 2 holds the title; with duplicate rows the last one read wins.
                title = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return title;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String CREATE_TABLE = "CREATE TABLE " + "datafave" + " ( " +
                "_id" + " INTEGER PRIMARY KEY, " +
                "id" + " INTEGER, " +
                "title" + " TEXT, " +
                "duration" + " INTEGER, " +
                "size" + " INTEGER, " +
                "love" + " INTEGER, " +
                "image" + " TEXT, " +
                "stream" + " TEXT)";
        database.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrading discards all rows rather than migrating them.
        database.execSQL("DROP TABLE IF EXISTS " + "datafave");
        onCreate(database);
    }

    public void deleteFavorite(String id) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every row with this id, duplicates included.
        database.execSQL("DELETE FROM datafave WHERE id=?", new Object[]{id});
    }

    public List<Song> getAllFavorites() {
        List<Song> arrayList = new ArrayList<Song>();

        SQLiteDatabase database = this.getWritableDatabase();
        // Sorting by the automatically assigned _id in descending order puts the most recently
        // inserted favorites first.
        Cursor cursor = database.rawQuery("SELECT  * FROM datafave ORDER BY _id DESC", null);

        if (cursor.moveToFirst()) {
            do {
                Song song = new Song();
                song.setId(cursor.getInt(1));
                song.setTitle(cursor.getString(2));
                song.setDuration(cursor.getInt(3));
                song.setSize(cursor.getInt(4));
                song.setLove(cursor.getInt(5));
                song.setImage(cursor.getString(6));
                song.setStream(cursor.getString(7));

                arrayList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return arrayList;
    }
}

/*
 * Reads and writes string values in the app's default SharedPreferences. getPref returns the given
 * fallback when the key is absent; setPref saves with apply, which updates the in-memory values at
 * once and writes to disk in the background.
 */
package com.mp3.freemusic.downloader.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    private SharedPreferences prefs;

    /* Constructor */
    public Preferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPref(String key, String value) {
        return this.prefs.getString(key, value);
    }

    public void setPref(String key, String value) {
        SharedPreferences.Editor edits = this.prefs.edit();
        edits.putString(key, value);
        edits.apply();
    }
}

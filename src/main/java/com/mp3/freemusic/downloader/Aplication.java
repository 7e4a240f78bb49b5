/*
 * Stores the Application instance in a static field during onCreate, so code with no Context of
 * its own, such as MainActivity.getPoint, can reach one.
 */
package com.mp3.freemusic.downloader;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class Aplication extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static Context getAppContext() {
        return appContext;
    }
}

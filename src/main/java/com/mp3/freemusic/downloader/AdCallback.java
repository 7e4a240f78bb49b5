/*
 * One-method callback that lets a caller continue once a step such as an ad, a permission check or
 * a playback start is done.
 */
package com.mp3.freemusic.downloader;

public interface AdCallback {
    void onAdDone();
}

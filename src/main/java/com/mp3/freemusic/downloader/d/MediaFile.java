/*
 * Mutable holder for a downloaded file's URL, file name, size and timestamp. The timestamp can be
 * set but has no getter here, so it is only ever written.
 */
package com.mp3.freemusic.downloader.d;

public class MediaFile {
    private long timestamp;
    private String url;
    private String fileName;
    private long size;

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

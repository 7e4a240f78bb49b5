/*
 * Plain holder for a category's name and URL, filled through setters and read through getters.
 */
package com.mp3.freemusic.downloader.d;

public class Category {
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Mutable holder for a song's id, title, duration, size, love, image and stream values.
 * FavoritesDb.getAllFavorites fills one per table row through the setters. The id has a setter but
 * no getter, so it cannot be read back from this class.
 */
package com.mp3.freemusic.downloader.d;

public class Song {
    private int id;
    private String title;
    private int duration;
    private int size;
    private int love;
    private String image;
    private String stream;

    public int getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public int getLove() {
        return love;
    }

    public int getSize() {
        return size;
    }

    public String getStream() {
        return stream;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLove(int love) {
        this.love = love;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

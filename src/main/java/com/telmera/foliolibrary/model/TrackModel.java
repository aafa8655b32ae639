/*
 * Holds a track's title, artist and cover bitmap. The fields are private with no setters, so they
 * are fixed at construction.
 */
package com.telmera.foliolibrary.model;

import android.graphics.Bitmap;

public class TrackModel {
    private String artist;
    private String title;
    private Bitmap mCover;

    /**
     * The arguments come title first, then artist, which is the reverse of the field declaration
     * order.
     */
    public TrackModel(String title, String artist, Bitmap cover){
        this.artist = artist;
        this.title = title;
        this.mCover = cover;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getmCover() {
        return mCover;
    }

    @Override
    public String toString() {
        // Leaves the cover out of the text.
        return " Title: " + getTitle() + " Artist: " + getArtist();
    }
}

/*
 * Plain holder for one row of the media picker. Every field starts at Java's default (0, null or
 * false) and changes only through its setter, so a row whose duration is never set returns null
 * from getDuration.
 */
package com.dorvafen.mfsdk.entry;

import android.net.Uri;

/**
 * One image or video row read by ReadMediaFileTask. viewType 1 is a media cell (0 the camera tile),
 * mediaType MediaStore's MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO; duration is set for videos only.
 */
public class MediaFileInfo {

    private long id;
    private Uri uri;
    private String path;
    private long size;
    private long date;
    /**
     * Kept as text, so any formatting is done by whoever calls setDuration.
     */
    private String duration;
    private int viewType;
    private int mediaType;
    /**
     * Selection flag for the row; it starts false and changes only through setChecked.
     */
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

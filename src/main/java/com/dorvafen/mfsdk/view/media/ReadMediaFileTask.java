/*
 * Reads every image and video in MediaStore's external tables on a background thread and turns
 * each one with a positive size into a MediaFileInfo. The image table is queried first, then the
 * video table; each row gets its id, content Uri, path and modification date, and videos also get
 * a formatted duration. The merged list is sorted newest first. onStartLoading runs the query only
 * once per loader instance.
 */
package com.dorvafen.mfsdk.view.media;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dorvafen.mfsdk.entry.MediaFileInfo;
import com.dorvafen.mfsdk.tools.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadMediaFileTask extends AsyncTaskLoader<List<MediaFileInfo>> {


    /**
     * Set before the first forceLoad; later starts see it true and do not query again.
     */
    private boolean loaded;

    public ReadMediaFileTask(Context context) {
        super(context);
    }

    @Override
    protected boolean onCancelLoad() {
        return super.onCancelLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Only the first start runs the query; a return to the screen keeps the list and its check.
        if (!loaded) {
            loaded = true;
            forceLoad();
        }
    }

    @Override
    public List<MediaFileInfo> loadInBackground() {

        List<MediaFileInfo> mediaList = new ArrayList<>();

        ContentResolver resolver = getContext().getContentResolver();
        // A null projection reads all columns; each query orders by DATE_MODIFIED, but the final
        // sort over the merged list decides the order shown.
        Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
        if (imageCursor != null) {
            while (imageCursor.moveToNext()) {
                long size = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Rows with no recorded size are left out of the grid.
                if (size <= 0) {
                    continue;
                }
                MediaFileInfo info = new MediaFileInfo();
                info.setSize(size);
                // View type 1 marks a media cell.
                info.setViewType(1);
                info.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                long id = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                info.setId(id);
                // This content Uri, built from the row id, is what the picker returns and what the
                // adapter loads thumbnails from on Android R and later.
                info.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                info.setPath(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                info.setDate(imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
                mediaList.add(info);

            }
            imageCursor.close();
        }

        Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
        if (videoCursor != null) {
            while (videoCursor.moveToNext()) {
                long size = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                if (size <= 0) {
                    continue;
                }
                MediaFileInfo info = new MediaFileInfo();
                info.setSize(size);
                info.setViewType(1);
                info.setSize(videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                // The adapter treats any media type other than an image as a video for thumbnails.
                info.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                long id = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                info.setId(id);
                info.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                info.setPath(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                // DURATION is in milliseconds and is cut to whole seconds before formatting, so
                // 95500 becomes 95.
                info.setDuration(DateUtils.formatSeconds(videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000));
                info.setDate(videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
                mediaList.add(info);
            }
            videoCursor.close();
        }

        // Orders by date across both tables; an image modified at 200 and a video at 300 end up
        // with the video first. Collections.sort is stable, so on equal dates images stay ahead of
        // videos.
        Collections.sort(mediaList, new Comparator<MediaFileInfo>() {
            @Override
            public int compare(MediaFileInfo o1, MediaFileInfo o2) {
                return Long.compare(o2.getDate(), o1.getDate());
            }
        });

        // The list may be empty but is never null; the activity passes it straight to the adapter.
        return mediaList;
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public void deliverResult(List<MediaFileInfo> data) {
        super.deliverResult(data);
    }
}

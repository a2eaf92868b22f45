/*
 * Shows a square grid of media thumbnails with a check box on each, plus a camera tile for view
 * type 0. Each bound cell reads its checked state from the shared list. A click flips the check
 * box and reports the clicked position, the previously clicked position and the item's Uri to the
 * listener. The adapter keeps that previous position in oldPosition and replaces it after each
 * report, so the listener can uncheck the earlier cell and have it rebound.
 */
package com.dorvafen.mfsdk.view.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvafen.mfsdk.entry.MediaFileInfo;

import java.io.IOException;
import java.util.List;

public class MediaPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Stored as given, so flag changes the listener makes to these items are what the next bind
     * shows; while null, getItemCount reports zero items.
     */
    private List<MediaFileInfo> data;
    /**
     * Width and height in pixels applied to every cell on each bind.
     */
    private int mItemSize;

    private OnItemCheckListener itemCheckListener;

    /**
     * Position of the last media cell clicked, or -1 when there is none; handed to the listener as
     * the previous position before being replaced.
     */
    private int oldPosition = -1;

    public MediaPickAdapter(Context context, int itemSize, OnItemCheckListener listener) {
        this.context = context;
        this.mItemSize = itemSize;
        this.itemCheckListener = listener;
    }

    public void setData(List<MediaFileInfo> mediaList) {
        data = mediaList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up by name at runtime, so "mf_item_media" must exist in the host
        // package's resources. View type 0, the camera tile, gets a CameraViewHolder.
        View itemView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media", "layout",
                context.getPackageName()), null);
        if (viewType == 0) {
            return new CameraViewHolder(itemView);
        }
        return new MediaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports position 0 with no Uri, then clears the remembered position so the
                    // next media click has no previous cell to uncheck.
                    itemCheckListener.onItemChecked(0, oldPosition, null);
                    oldPosition = -1;
                }
            });
            resetLayoutParams(holder.itemView);
            return;
        }

        MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        // Only items with a duration string, which the loader sets for videos, show the label;
        // INVISIBLE keeps the label's space in the cell.
        if (data.get(position).getDuration() != null) {
            mediaViewHolder.textView.setText(data.get(position).getDuration());
            mediaViewHolder.textView.setVisibility(View.VISIBLE);
        } else {
            mediaViewHolder.textView.setVisibility(View.INVISIBLE);
        }
        try {
            // From Android R the content resolver produces a 400x400 thumbnail from the Uri. Older
            // releases use the MediaStore id, and MEDIA_TYPE_IMAGE is an image while anything else
            // is treated as a video.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mediaViewHolder.imageView.setImageBitmap(context.getContentResolver().loadThumbnail(data.get(position).getUri(),
                        new Size(400, 400), null));
            } else {
                if (data.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    mediaViewHolder.imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                            data.get(position).getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
                } else {
                    mediaViewHolder.imageView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                            data.get(position).getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A recycled cell would otherwise keep the previous item's picture.
            mediaViewHolder.imageView.setImageBitmap(null);
        }
        // Taking the box state from the model on every bind means a recycled cell never keeps
        // another item's check, and notifyItemChanged on an old position clears its box.
        mediaViewHolder.checkBox.setChecked(data.get(position).isChecked());
        mediaViewHolder.fl_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is set opposite to the model before the listener runs, and the listener
                // then flips the model, so both end up matching: an unchecked item gets a ticked
                // box here and setChecked(true) there.
                if (data.get(position).isChecked()) {
                    mediaViewHolder.checkBox.setChecked(false);
                } else {
                    mediaViewHolder.checkBox.setChecked(true);
                }
                // The listener gets the earlier click before oldPosition moves to this cell, which
                // becomes the one to uncheck next time, even when this click unchecked it.
                itemCheckListener.onItemChecked(position, oldPosition, data.get(position).getUri());
                oldPosition = position;
            }
        });

        resetLayoutParams(holder.itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        if (data == null)
            return 0;
        return data.size();
    }

    /**
     * Cells are inflated with no parent and so start without layout params; the first bind creates
     * square ones and later binds resize the existing ones.
     */
    private void resetLayoutParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(mItemSize, mItemSize);
        } else {
            lp.width = mItemSize;
            lp.height = mItemSize;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Holds the thumbnail, duration label, check box and click frame of a media cell, found once
     * by resource names looked up in the host package.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;
        private CheckBox checkBox;
        private FrameLayout fl_click;

        public MediaViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_image", "id",
                    context.getPackageName()));
            textView = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_duration", "id",
                    context.getPackageName()));
            checkBox = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_checkbox", "id",
                    context.getPackageName()));
            fl_click = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_click", "id",
                    context.getPackageName()));
        }
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {
        public CameraViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * oldPosition is -1 when no media cell has been clicked since the last camera click, and uri
     * is null for the camera tile.
     */
    public interface OnItemCheckListener {
        void onItemChecked(int position, int oldPosition, Uri uri);
    }
}

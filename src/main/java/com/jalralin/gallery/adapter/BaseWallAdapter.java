/*
 * Base adapter for media walls. It fixes every cell's height to a quarter of the screen width and
 * holds the thumbnail callback and size that subclasses use in convert. Its notify helpers wait
 * until RecyclerView finishes a layout pass. loadDuration reads a video's duration on a background
 * thread, then writes it into the file entry and, if the cell still shows that file, into its
 * label.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.cache.CursorUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.gallery.ui.GalleryImageView;
import com.jalralin.instashot.adapter.base.CBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import app.media.util.MediaUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import videoeditor.videoeditorforyoutube.videomaker.R;

public abstract class BaseWallAdapter<T extends MediaFile> extends CBaseAdapter<T, BaseWallAdapter.WallViewHolder> {
    /**
     * Bound to the Looper of the thread that builds the adapter; the retry posts of the safe
     * notify methods run there.
     */
    private final Handler handler;
    protected ThumbnailCallback<T> callback;
    protected int thumbnailSize;
    /**
     * Set once from the screen width, for example 1080 px wide gives cells 270 px tall.
     */
    protected int itemHeight;

    public BaseWallAdapter(Context context, ThumbnailCallback<T> callback, boolean isVideo, int thumbnailSize) {
        super(context);
        this.callback = callback;
        // The size always comes from CursorUtils; the thumbnailSize argument is not used.
        this.thumbnailSize = CursorUtils.getThumbnailSize(mContext);
        itemHeight = ScreenUtils.getScreenWidth(mContext) / 4;

        handler = new Handler();
    }

    public void safeNotifyDataSetChanged(final RecyclerView recyclerView) {
        // RecyclerView throws if notified while computing layout, so the call is retried every 33
        // ms through the handler until the pass ends. Each retry is a fresh post, not a nested
        // call.
        if (recyclerView.isComputingLayout()) {
            AppLogger.logError("ImageWallAdapter", "safeNotifyDataSetChanged: isComputingLayout");
            handler.postDelayed(() -> safeNotifyDataSetChanged(recyclerView), 33L);
        } else {
            notifyDataSetChanged();
        }
    }

    public void safeNotifyItemChanged(final RecyclerView recyclerView, final int position) {
        if (recyclerView.isComputingLayout()) {
            AppLogger.logError("ImageWallAdapter", "safeNotifyDataSetChanged: isComputingLayout");
            handler.postDelayed(() -> safeNotifyItemChanged(recyclerView, position), 33L);
        } else {
            AppLogger.logError("ImageWallAdapter", "safeNotifyDataSetChanged: success");
            notifyItemChanged(position);
            // After the item refresh, decorations are recomputed and the list scrolls so that
            // position is on screen.
            recyclerView.invalidateItemDecorations();
            recyclerView.scrollToPosition(position);
        }
    }

    public void clearData() {
        setData(new ArrayList<>());
        notifyDataSetChanged();
        // With the callback cleared, later binds in subclasses that check it skip thumbnail
        // loading.
        this.callback = null;
    }

    @Override
    protected WallViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        WallViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // Expects the inflated item view to already have layout params; only their height is
        // replaced.
        layoutParams.height = itemHeight;
        viewHolder.itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    void loadDuration(final Context context, final GalleryImageView imageView, final MediaFile file) {
        // Runs on Schedulers.single(), so probes queue one at a time on a single background
        // thread, and results arrive on the main thread.
        Observable.fromCallable(new Callable<VideoFileInfo>() {
            @Override
            public VideoFileInfo call() throws Exception {
                VideoFileInfo info = new VideoFileInfo();
                if (VideoEditor.getVideoFileInfo(context, file.getPath(), info) == 1) {
                    return info;
                }
                // A failed probe returns null, which RxJava 2 reports as an error. The empty error
                // consumer then leaves both the label and the entry unchanged.
                return null;
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VideoFileInfo>() {
            @Override
            public void accept(VideoFileInfo videoFileInfo) throws Exception {
                if (imageView == null || videoFileInfo == null || !(videoFileInfo.getDuration() > 0)) {
                    return;
                }

                // The value is scaled by 1000 to match the millisecond durations used elsewhere,
                // for example 2.5 becomes 2500. Entries of other types keep their duration.
                if (file instanceof VideoFile) {
                    ((VideoFile)file).setDuration((long) (videoFileInfo.getDuration() * 1000));
                } else if (file instanceof VideoOrImageFile) {
                    ((VideoOrImageFile)file).setDuration((long) (videoFileInfo.getDuration() * 1000));
                }

                if (imageView.getTag() == null || !(imageView.getTag() instanceof String)) {
                    return;
                }

                // The cell may have been recycled for another file during the probe, so the label
                // is written only while its path tag still matches.
                if (TextUtils.equals((CharSequence) imageView.getTag(), file.getPath())) {
                    imageView.setText(MediaUtils.formatDuration((long)(videoFileInfo.getDuration() * 1000)));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    /**
     * Holds the cell's thumbnail, edit button and mask views. findViewById gives null for any id
     * missing from the inflated layout.
     */
    public static class WallViewHolder extends XBaseViewHolder {
        public GalleryImageView thumbnail;
        public ImageView editView;
        public View maskView;

        public WallViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.image_thumbnail);
            editView = itemView.findViewById(R.id.gallery_edit_view);
            maskView = itemView.findViewById(R.id.gallery_item_mask);
        }
    }
}

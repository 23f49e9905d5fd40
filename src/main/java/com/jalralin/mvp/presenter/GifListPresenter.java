/*
 * Downloads GIF, sticker, text and emoji results picked from a Giphy search into a cache folder
 * per GIF id, copies each finished file into a folder named after the current workspace, and adds
 * it to the editor as an AnimationItem. downloadGif is the entry point. A cached file goes
 * straight to saveGifToLocal. Otherwise a download is queued in downloadCalls, keyed by GIF id
 * with at most six at once, and its callbacks report progress to the StatusView and finish through
 * saveGifToLocal, addGifToTimeline and addGifItem. Each added GIF is also put first in a recents
 * list kept in Preferences. Search type, search key and player position are restored in onCreate
 * and written back in onSaveInstanceState.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.GifAddedEvent;
import com.jalralin.event.GifReadyEvent;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SupportedFormats;
import com.jalralin.instashot.entity.GifData;
import com.jalralin.instashot.remote.GiphyApi;
import com.jalralin.libhttputil.retrofit.DownloadCall;
import com.jalralin.libhttputil.retrofit.DownloadCallback;
import com.jalralin.libhttputil.retrofit.ServiceFactory;
import com.jalralin.mvp.base.SimplePresenter;
import com.jalralin.mvp.view.StatusView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.pagination.GPHContent;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GifListPresenter extends SimplePresenter<StatusView> {
    /**
     * Holds the enum name of the sticker content type; it is the fallback whenever a bundle has no
     * search type.
     */
    private static final String DEFAULT_SEARCH_TYPE = GPHContentType.sticker.name();
    /**
     * Maps GIF id to its pending download. Entries are removed in onSuccess and onError, and
     * downloadGif refuses new downloads while six are present.
     */
    private Map<String, DownloadCall<File>> downloadCalls = new HashMap<>();
    private long currentPosition;
    /**
     * One flag shared by every download. cancelDownloads sets it, each new download clears it, and
     * onSuccess reads and clears it.
     */
    private volatile boolean cancelled;

    private String searchType = DEFAULT_SEARCH_TYPE;
    private String searchKey = "";

    private VideoPlayer player = VideoPlayer.getInstance();
    /**
     * These initializers read context, which works because Java runs field initializers after the
     * super constructor has returned.
     */
    private final GraphicItemManager itemManager = GraphicItemManager.getInstance(context);
    private final AppClipManager itemRegistry = AppClipManager.getInstance(context);

    public GifListPresenter(@NonNull StatusView view) {
        super(view);
    }

    /**
     * Takes the last "/" segment of the workspace path and strips ".profile", so
     * "/x/y/work.profile" gives "work". It returns "" when no workspace path is stored.
     */
    private String getProfileName() {
        String profileFullPath = Preferences.getWorkspacePath(context);
        if (!TextUtils.isEmpty(profileFullPath)) {
            List<String> arr = Arrays.asList(profileFullPath.split("/"));
            String profileName = arr.get(arr.size() - 1);
            return profileName.replace(".profile", "");
        } else {
            return "";
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        cancelDownloads();
    }

    /**
     * Cancels every non-null call but leaves the map entries in place. The flag is set only if at
     * least one call existed.
     */
    public void cancelDownloads() {
        for (Map.Entry<String, DownloadCall<File>> entry : downloadCalls.entrySet()) {
            DownloadCall<File> call = entry.getValue();
            if (null != call) {
                call.cancel();
                cancelled = true;
            }
        }
    }

    /**
     * Compares searchType with the lowercased tab names at indexes 1 to 4. Index 0 (the default
     * tab) and any unknown type give null.
     */
    public GPHContentType getGPHContentType() {
        if (searchType.equals(SupportedFormats.GIF_TAB_TYPES[1].toLowerCase())) {
            return GPHContentType.gif;
        } else if (searchType.equals(SupportedFormats.GIF_TAB_TYPES[2].toLowerCase())) {
            return GPHContentType.sticker;
        } else if (searchType.equals(SupportedFormats.GIF_TAB_TYPES[3].toLowerCase())) {
            return GPHContentType.text;
        } else if (searchType.equals(SupportedFormats.GIF_TAB_TYPES[4].toLowerCase())) {
            return GPHContentType.emoji;
        } else {
            return null;
        }
    }

    /**
     * Uses the same index-to-type matching as getGPHContentType. The fourth type maps to the
     * general emoji feed rather than a trending one.
     */
    public GPHContent getTrendingContent() {
        if (searchType.equals(SupportedFormats.GIF_TAB_TYPES[1].toLowerCase())) {
            return GPHContent.Companion.getTrendingGifs();
        } else if (searchType.equals(SupportedFormats.GIF_TAB_TYPES[2].toLowerCase())) {
            return GPHContent.Companion.getTrendingStickers();
        } else if (searchType.equals(SupportedFormats.GIF_TAB_TYPES[3].toLowerCase())) {
            return GPHContent.Companion.getTrendingText();
        } else if (searchType.equals(SupportedFormats.GIF_TAB_TYPES[4].toLowerCase())) {
            return GPHContent.Companion.getEmoji();
        } else {
            return null;
        }
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getSearchType() {
        return searchType;
    }

    public boolean isEmojiType() {
        return GPHContentType.emoji.name().equals(searchType);
    }

    /**
     * Unlike the other type checks, this one compares against the tab name without lowercasing it.
     */
    public boolean isDefaultType() {
        return SupportedFormats.GIF_TAB_TYPES[0].equals(searchType);
    }

    private String getSearchKeyFromBundle(Bundle bundle) {
        return bundle != null ? bundle.getString("Key.Gif_Sticker_Search_Key", "") : "";
    }

    /**
     * Prefers the full download URL and falls back to the preview URL. It returns "" when neither
     * has a non-empty URL.
     */
    private String getGifUrl(@NonNull GifData gifData) {
        if (null != gifData.getImages().getDownloadBean() && !TextUtils.isEmpty(gifData.getImages().getDownloadBean().getUrl())) {
            return gifData.getImages().getDownloadBean().getUrl();
        } else if (null != gifData.getImages().getPreviewBean() && !TextUtils.isEmpty(gifData.getImages().getPreviewBean().getUrl())) {
            return gifData.getImages().getPreviewBean().getUrl();
        } else {
            return "";
        }
    }

    /**
     * Returns the preview bean's URL whenever that bean exists, even if the URL is empty. The view
     * uses this value to tell which item a progress update belongs to.
     */
    private String getPreviewUrl(@NonNull GifData gifData) {
        return null != gifData.getImages().getPreviewBean() ? gifData.getImages().getPreviewBean().getUrl() : getGifUrl(gifData);
    }

    /**
     * A GIF counts as downloaded only if <giphyDir(id)>/<id>.gif exists. A partial file left on
     * disk would therefore also count.
     */
    private boolean isGifDownloaded(GifData data) {
        return FileUtils.fileExists(getGifPath(context, data.getId()));
    }

    /**
     * These keys must match the ones read in restoreState, or a recreated screen falls back to its
     * defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("currentPosition", currentPosition);
        savedInstanceState.putString("mType", searchType);
        savedInstanceState.putString("mQueryType", searchKey);
    }

    public String getSearchTypeFromBundle(Bundle bundle) {
        return bundle != null ? bundle.getString("Key.Gif_Sticker_Search_Type", DEFAULT_SEARCH_TYPE) : DEFAULT_SEARCH_TYPE;
    }

    /**
     * Copies the whole cache folder for this id into <giphyDir>/<profile>/<id>, then adds the
     * copied .gif and its cover.png to the timeline. Without a workspace profile nothing is copied
     * or added. On an IOException the trace is printed and neither the item nor the GifReadyEvent
     * is produced.
     */
    private void saveGifToLocal(@NonNull GifData gifData) {
        String from = getGifPath(context, gifData.getId());
        String tmpDirPath = AppUtils.getGiphyDir(context, gifData.getId());
        String profile = getProfileName();
        if (TextUtils.isEmpty(profile)) {
            return;
        }
        String newDirPath = AppUtils.getGiphyDir(context, profile + File.separator + gifData.getId());
        try {
            FileUtils.copyDirectory(tmpDirPath, newDirPath);
            String gifNewPath = newDirPath + File.separator + new File(from).getName();
            String gifCoverNewPath = newDirPath + File.separator + "cover.png";
            addGifToTimeline(gifNewPath, gifData, gifCoverNewPath);
            // The event is posted sticky, so subscribers that register later still receive the
            // most recent one.
            EventBusUtils.getInstance().postSticky(new GifReadyEvent());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cache path after FileUtils.deleteFile. An empty result aborts the download.
     */
    private String deleteLocalGif(@NonNull GifData data) {
        String path = getGifPath(context, data.getId());
        // Clears any old file first so the download writes a fresh copy at the same path.
        FileUtils.deleteFile(path);
        return path;
    }

    @Override
    public void onCreate(Intent intent, Bundle tempBundle, Bundle savedBundle) {
        super.onCreate(intent, tempBundle, savedBundle);
        restoreState(tempBundle, savedBundle);
        view.showLoading(true);
    }

    public void setSearchType(String mSearchType) {
        this.searchType = mSearchType;
    }

    /**
     * Drops any existing entry with the same id, then inserts the GIF at the front. When the list
     * already holds 50 or more, the last entry is removed and its cache folder deleted first, so
     * 50 unique entries plus a new one stays at 50. A null list from Preferences means nothing is
     * saved.
     */
    private void addToRecent(GifData gifData) {
        List<GifData> recents = Preferences.getRecentGifs(context);
        if (null != recents) {
            removeDuplicate(recents, gifData.getId());
            if (recents.size() >= 50) {
                int index = recents.size() - 1;
                GifData gif = recents.remove(index);
                File cacheFile = new File(AppUtils.getGiphyDir(context, gif.getId()));
                FileUtils.deleteRecursively(cacheFile);
                recents.add(0, gifData);
            } else {
                recents.add(0, gifData);
            }
            Preferences.saveRecentGifs(context, recents);
        }
    }

    /**
     * With no saved state, the screen is new: the position comes from the player and the type and
     * key from the launch bundle. Otherwise the keys written by onSaveInstanceState are used.
     */
    public void restoreState(Bundle tempBundle, Bundle savedBundle) {
        if (savedBundle == null) {
            currentPosition = player.getCurrentPosition();
            searchType = getSearchTypeFromBundle(tempBundle);
            searchKey = getSearchKeyFromBundle(tempBundle);
        } else {
            currentPosition = savedBundle.getLong("currentPosition", 0);
            searchType = savedBundle.getString("mType", DEFAULT_SEARCH_TYPE);
            searchKey = savedBundle.getString("mQueryType", "");
        }
    }

    public void setSearchKey(String mQueryStr) {
        this.searchKey = mQueryStr;
    }

    @Override
    public String getTag() {
        return "GIFListPresenter";
    }

    /**
     * A GIF already in the cache is reused without network access. When six downloads are pending,
     * a new request is silently dropped.
     */
    public void downloadGif(GifData gifData) {
        if (isGifDownloaded(gifData)) {
            saveGifToLocal(gifData);
        } else {
            // 最多下载6个
            int max = 6;
            if (downloadCalls.size() < max) {
                String path = deleteLocalGif(gifData);
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // A second request for the same id cancels the running one, so at most one call
                // per id is ever in the map.
                DownloadCall<File> previousCall = downloadCalls.get(gifData.getId());
                if (null != previousCall) {
                    previousCall.cancel();
                    downloadCalls.remove(gifData.getId());
                }
                cancelled = false;
                // Progress starts at 0 before the request is queued, so the view shows the item as
                // loading right away.
                view.setDownloadProgress(0, getPreviewUrl(gifData));
                DownloadCall<File> newCall = ServiceFactory.create(GiphyApi.class).download(getGifUrl(gifData));
                downloadCalls.put(gifData.getId(), newCall);
                newCall.enqueue(new DownloadCallback<File>() {
                    // Streams the response body straight into the cache path that isGifDownloaded
                    // checks.
                    @Override
                    @Nullable
                    public File convert(DownloadCall<File> call, ResponseBody response) throws IOException {
                        return FileUtils.writeStreamToFile(response.byteStream(), path);
                    }

                    // Updates are ignored once this call is cancelled. The percentage is progress
                    // × 100 / total, for example 512 of 2048 bytes gives 25.
                    @Override
                    public void onProgress(DownloadCall<File> call, long progress, long total, boolean done) {
                        if (newCall.isCanceled()) {
                            return;
                        }
                        int percent = (int) (((float) progress) * 100f / total);
                        view.setDownloadProgress(percent, getPreviewUrl(gifData));
                    }

                    // Writes a cover image for the file, reports 100 and frees the slot. If
                    // cancelDownloads ran meanwhile, the flag is cleared and the GIF is not added.
                    @Override
                    public void onSuccess(DownloadCall<File> call, File result) {
                        FileUtils.saveVideoCover(path, context);
                        view.setDownloadProgress(100, getPreviewUrl(gifData));
                        downloadCalls.remove(gifData.getId());
                        if (cancelled) {
                            cancelled = false;
                            return;
                        }
                        saveGifToLocal(gifData);
                    }

                    // Reports -1 as the failure value, deletes the partial file so it is not taken
                    // as cached, and frees the slot.
                    @Override
                    public void onError(DownloadCall<File> call, Throwable error) {
                        view.setDownloadProgress(-1, getPreviewUrl(gifData));
                        FileUtils.deleteFile(path);
                        downloadCalls.remove(gifData.getId());
                    }
                });
            }
        }
    }

    /**
     * Removes entries whose id equals the given id. Null entries are skipped, while a null id, on
     * either side, throws from requireNonNull.
     */
    private void removeDuplicate(List<GifData> recents, String id) {
        if (null != recents && recents.size() > 0) {
            for (int i = 0; i < recents.size(); i++) {
                GifData gif = recents.get(i);
                if (null != gif && Objects.requireNonNull(gif.getId()).equals(Objects.requireNonNull(id))) {
                    recents.remove(gif);
                }
            }
        }
    }

    /**
     * Cache layout: <giphyDir(id)>/<id>.gif. saveGifToLocal copies this whole folder.
     */
    private String getGifPath(Context context, String id) {
        return AppUtils.getGiphyDir(context, id) + File.separator + id + ".gif";
    }


    /**
     * Adds the item first, then records it in recents, then posts the sticky GifAddedEvent.
     */
    private void addGifToTimeline(String name, GifData data, String coverPath) {
        addGifItem(coverPath, name, data);
        addToRecent(data);

        GifAddedEvent event = new GifAddedEvent();
        getSearchType();
        EventBusUtils.getInstance().postSticky(event);

    }

    /**
     * Builds an AnimationItem sized to the render rectangle. If its paths load, the item is placed
     * on the timeline, selected, and the view is told. If they fail, the cached GIF, the cover and
     * the copied file are deleted and the download is started again.
     */
    public void addGifItem(String coverPath, String path, GifData data) {
        AppLogger.logError("GIFListPresenter", "add GIF");

        AnimationItem item = new AnimationItem(context);
        item.setLayoutWidth(AppGlobals.renderRect.width());
        item.setLayoutHeight(AppGlobals.renderRect.height());
        item.setBorderType(EditorParams.getInstance(context).getBorderType());
        item.isTransformable();

        if (item.setPaths(coverPath, Collections.singletonList(path))) {
            item.saveState();

            BaseItem currentItem = itemManager.getSelectedItem();
            // When the selected item is a BorderItem, the new GIF takes over its timing, row,
            // column and transform, so it replaces that item in place.
            if (currentItem instanceof BorderItem) {
                long startTime = currentItem.startTime;
                long inPoint = currentItem.cutStartTime;
                long endTime = currentItem.cutEndTime;
                int prop = currentItem.row;
                int layoutPosition = currentItem.column;

                itemManager.removeItem(currentItem);

                item.startTime = startTime;
                item.cutStartTime = inPoint;
                item.cutEndTime = endTime;
                item.row = prop;
                item.column = layoutPosition;

                // Copying the matrix keeps the old item's position, scale and rotation.
                // onTransformChanged then applies the copied matrix to the new item.
                item.getMatrix().set(((BorderItem) currentItem).getMatrix());
                item.onTransformChanged();
            } else {
                // Without a replaceable selection, the item starts at the player position with a
                // cut end of 4,000,000.
                item.startTime = VideoPlayer.getInstance().getCurrentPosition();
                item.cutStartTime = 0L;
                item.cutEndTime = 4_000_000L;
            }

            // The total clip duration from AppClipManager is passed along with the item. The
            // selection is then cleared and set to the new item only.
            itemManager.addItem(item, itemRegistry.getTotalDuration());
            itemManager.clearSelection();
            itemManager.setSelectedItem(item);
            view.onGifAdded();
        } else {
            FileUtils.deleteFile(getGifPath(context, data.getId()));
            FileUtils.deleteFile(coverPath);
            FileUtils.deleteFile(path);
            // Retry download.
            downloadGif(data);
        }
    }
}

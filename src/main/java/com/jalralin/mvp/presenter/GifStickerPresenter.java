/*
 * Drives a GIF and sticker picker. It asks the Giphy API for trending or search results by type
 * and page, passes them to the list view, and turns a chosen GIF into an animation item on the
 * editing timeline. A pick goes through downloadGif, which checks the item limit at the playhead,
 * reuses a cached file or streams the file into the Giphy cache while reporting progress to the
 * view, then copies the cache folder into the current workspace and calls addGifItem. Type, query
 * key, tab index and position come from the arguments or the saved state in restoreState and are
 * written back in onSaveInstanceState. Running downloads are kept by GIF id so that processDestroy
 * can cancel them.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.NetworkUtils;
import com.jalralin.event.GifAddedEvent;
import com.jalralin.event.GifAppliedEvent;
import com.jalralin.mvp.base.SimplePresenter;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.entity.GifData;
import com.jalralin.instashot.entity.GifInfo;
import com.jalralin.instashot.remote.GiphyApi;
import com.jalralin.libhttputil.retrofit.AnimCallback;
import com.jalralin.libhttputil.retrofit.Call;
import com.jalralin.libhttputil.retrofit.DownloadCall;
import com.jalralin.libhttputil.retrofit.DownloadCallback;
import com.jalralin.libhttputil.retrofit.HttpError;
import com.jalralin.libhttputil.retrofit.ServiceFactory;
import com.jalralin.mvp.view.GifListView;
import com.jalralin.track.utils.DebugLog;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.giphy.sdk.ui.Giphy;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class GifStickerPresenter extends SimplePresenter<GifListView> {
    /**
     * Shared player singleton. Its current position decides which items count toward the limit and
     * where a new GIF starts.
     */
    private VideoPlayer playerHelper;
    /**
     * Read from the player on a fresh start, or from the saved state, and written back in
     * onSaveInstanceState.
     */
    private long currentPosition;
    /**
     * Giphy content type, "sticker" by default. "emoji" and "recent" switch the load paths, and
     * the other values become the search path prefix, so "sticker" requests "sticker/search".
     */
    private String type = "sticker";
    /**
     * Search text. The value "Trending" makes reload use the trending endpoint unless the type is
     * emoji.
     */
    private String queryKey = "";
    /**
     * Result offset sent to the API. It grows by SEARCH_LIMIT in nextPage, and the callbacks
     * compare it with SEARCH_LIMIT to choose between appending and replacing the list.
     */
    private int page = 0;
    private int tabIndex;

    private final GraphicItemManager itemManager;
    private final AppClipManager itemConfig;

    /**
     * Running downloads keyed by GIF id, so each id has at most one. downloadGif refuses new
     * downloads at 6 entries, and an entry is removed when its download succeeds or fails.
     */
    private Map<String, DownloadCall<File>> downloadCalls = new HashMap<>();
    /**
     * The GIF whose files could not be used and were fetched again. A fetched file that cannot be
     * used either is not fetched a third time.
     */
    private String refetchedGifId;

    /**
     * Once the playhead already has this many items, adding is refused unless the current item is
     * an emoji, sticker or animation.
     */
    private static final int MAX_ADD_STICKER_NUMBER = 3;
    /**
     * Page size and page step for trending and non-emoji search. Emoji search asks for 35 results
     * instead.
     */
    private static final int SEARCH_LIMIT = 18;
    private static final String GIPHY_API_KEY = "YOUR_GIPHY_API_KEY";
    private static final String GIPHY_API_RATING = "g";

    /**
     * Configures the Giphy SDK each time a presenter is built, then takes the player, item manager
     * and clip manager singletons.
     */
    public GifStickerPresenter(@NonNull GifListView view) {
        super(view);
        Giphy.INSTANCE.configure(mContext, GIPHY_API_KEY, true);
        this.playerHelper = VideoPlayer.getInstance();

        itemManager = GraphicItemManager.getInstance(mContext);
        itemConfig = AppClipManager.getInstance(mContext);
    }

    /**
     * Cancels each stored call. The map itself is left as it is.
     */
    private void cancelDownloads() {
        for (Map.Entry<String, DownloadCall<File>> entry : downloadCalls.entrySet()) {
            DownloadCall<File> downloadCall = entry.getValue();
            if (downloadCall != null) {
                downloadCall.cancel();
            }
        }
    }

    /**
     * Takes the last segment of the workspace path and removes ".profile", so "a/b/draft1.profile"
     * gives "draft1". An empty result makes saveGif stop without adding anything.
     */
    private String getProfileName() {
        String profilePath = Preferences.getWorkspacePath(mContext);
        if (!TextUtils.isEmpty(profilePath)) {
            List<String> profileDirs = Arrays.asList(profilePath.split("/"));
            String profileName = profileDirs.get(profileDirs.size() - 1);
            return profileName.replace(".profile", "");
        }
        return "";
    }

    /**
     * An emoji, sticker or animation being current lets the add go ahead at once. Otherwise the
     * items at the player position are counted, and at 3 or more a toast reports the limit and
     * false is returned.
     */
    private boolean canAddItem() {
        if (ItemTypeUtils.isEmojiStickerOrAnimation(itemManager.getCurrentItem())) {
            return true;
        }

        int size = itemManager.getItemsAt(playerHelper.getCurrentPosition()).size();
        if (size < GifStickerPresenter.MAX_ADD_STICKER_NUMBER) {
            return true;
        }

        //showError
        AppUtils.showCenterToast(mContext, String.format(
                view.getLocalizedResources().getString(R.string.exceed_the_max_numbers), "3"));
        return false;
    }

    public String getType() {
        return type;
    }

    public boolean isEmojiType() {
        return "emoji".equals(type);
    }

    public boolean isRecentType() {
        return "recent".equals(type);
    }

    /**
     * For recents, the stored list is shown and the refresh is marked finished with nothing more
     * to load. Otherwise the current queryKey is reloaded through trending or search.
     */
    public void reload() {
        if (isRecentType()) {
            ArrayList<GifData> recentGifs = Preferences.getRecentGifs(mContext);
            if (recentGifs != null) {
                view.appendGifList(recentGifs);
            }
            view.setGifRefresh(false);
            view.setGifRefreshState(true, true);
        } else {
            if ("Trending".equals(queryKey) && !isEmojiType()) {
                loadTrending();
            } else {
                search(queryKey);
            }
        }
    }

    public void nextPage() {
        // Each call moves one page on, so two calls from zero give an offset of 36.
        page += SEARCH_LIMIT;
    }

    public void resetPage() {
        page = 0;
    }

    /**
     * Fetches trending items of the current type at the current offset. Results reach the view
     * through the callbacks, which stop tying into the view once it is destroyed.
     */
    public void loadTrending() {
        DebugLog.logDebug("trendingGif:mType:" + type + "---mKey:" + queryKey);
        ServiceFactory.create(GiphyApi.class).trending(type, GIPHY_API_KEY, SEARCH_LIMIT,
                page, GIPHY_API_RATING, "").bindUntilDestroy(view.getLifecycleProvider())
                .enqueue(new AnimCallback<GifInfo>(null) {
                    @Override
                    public void onSuccess(Call<GifInfo> call, GifInfo gifInfo) {
                        view.setGifRefresh(false);
                        view.setGifLoading(false);
                        view.setGifSearchable(false);
                        // A missing body leaves searching enabled and changes nothing else.
                        if (gifInfo == null || gifInfo.getData() == null) {
                            view.setGifSearchable(true);
                            return;
                        }
                        // Later pages replace the list. The first page appends, and marks loading
                        // as over when fewer than 18 items came back, so 12 results append 12 and
                        // end paging.
                        if (page >= SEARCH_LIMIT) {
                            if (gifInfo.getData() != null) {
                                view.showGifList(gifInfo.getData());
                            }
                            view.setGifVisible(true);
                        } else {
                            boolean loadOver = false;
                            if (gifInfo.getData() != null) {
                                view.appendGifList(gifInfo.getData());
                                if (gifInfo.getData().size() < SEARCH_LIMIT) {
                                    loadOver = true;
                                }
                                view.setGifSearchable(gifInfo.getData().isEmpty());
                            }
                            //显示loading是否完毕
                            view.setGifRefreshState(true, loadOver);
                        }
                    }

                    @Override
                    public void onError(Call<GifInfo> call, HttpError error) {
                        view.setGifRefresh(false);
                        view.setGifVisible(true);
                        AppLogger.logError("GIFListPresenter", error.msg);
                        // On a failure at offset 18 or less, the offset goes back to 0. The view
                        // then shows loading when there is no network, and searching otherwise.
                        if (page <= SEARCH_LIMIT) {
                            resetPage();
                            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                                view.setGifLoading(true);
                            } else {
                                view.setGifSearchable(true);
                            }
                        }
                    }
                });
    }

    private int getTabIndexArg(Bundle bundle) {
        if (bundle != null) {
            return bundle.getInt("Key.Gif_Sticker_Tab_Index", 0);
        }
        return 0;
    }

    private String getSearchKeyArg(Bundle bundle) {
        if (bundle != null) {
            return bundle.getString("Key.Gif_Sticker_Search_Key", "");
        }
        return "";
    }

    /**
     * Counts a GIF as cached when its file exists at the path built by getGifPath.
     */
    private boolean isDownloaded(GifData gif) {
        return FileUtils.fileExists(getGifPath(mContext, gif.getId()));
    }

    @Override
    public void processDestroy() {
        // Stops every running download once the presenter is torn down.
        super.processDestroy();
        cancelDownloads();
    }

    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in restoreState.
        outState.putLong("currentPosition", currentPosition);
        outState.putString("mType", type);
        outState.putString("mQueryType", queryKey);
        outState.putInt("mTabIndex", tabIndex);
    }

    public String getSearchTypeArg(Bundle bundle) {
        if (bundle != null) {
            return bundle.getString("Key.Gif_Sticker_Search_Type", "sticker");
        }
        return "sticker";
    }

    /**
     * Copies the whole cache folder of the GIF into a workspace subfolder named profile/id. It
     * then adds the item from the copied GIF file and the copied "cover.png". When there is no
     * profile name, or the copy throws, the error is only printed and no item is added.
     */
    private void saveGif(GifData gif) {
        String gifPath = getGifPath(mContext, gif.getId());
        String fromFilePath = AppUtils.getGiphyDir(mContext, gif.getId());
        String profileName = getProfileName();

        if (TextUtils.isEmpty(profileName)) {
            return;
        }
        String destPath = AppUtils.getAppSubDir(mContext, profileName + File.separator + gif.getId());
        try {
            FileUtils.copyDirectory(fromFilePath, destPath);
            onGifSaved(destPath + File.separator + new File(gifPath).getName(),
                    gif, destPath + File.separator + "cover.png");
            EventBusUtils.getInstance().postSticky(new GifAppliedEvent());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates what is needed at the target path before a download. The returned path is both the
     * file the stream is written to and the file deleted on failure.
     */
    private String prepareDownloadPath(GifData gif) {
        String gifPath = getGifPath(mContext, gif.getId());
        FileUtils.createDirectory(gifPath);
        return gifPath;
    }

    /**
     * Prefers the download rendition and falls back to the preview rendition. It returns an empty
     * string when neither has a URL.
     */
    private String getDownloadUrl(GifData gif) {
        if (gif.getImages().getDownloadBean() != null
                && !TextUtils.isEmpty(gif.getImages().getDownloadBean().getUrl())) {
            return gif.getImages().getDownloadBean().getUrl();
        } else if (gif.getImages().getPreviewBean() != null
                && !TextUtils.isEmpty(gif.getImages().getPreviewBean().getUrl())) {
            return gif.getImages().getPreviewBean().getUrl();
        }
        return "";
    }

    // Null when the GIF has no preview rendition, as the list's own key for such rows.
    private String getPreviewUrl(GifData gif) {
        return gif.getImages().getPreviewBean() != null ? gif.getImages().getPreviewBean().getUrl() : null;
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        // State must be restored before the first refresh request that follows.
        restoreState(arguments, savedInstanceState);
        view.setGifRefresh(true);
    }

    /**
     * Arguments are used only on a fresh start. With a saved state they are ignored and the saved
     * keys win.
     */
    public void restoreState(Bundle arguments, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            currentPosition = playerHelper.getCurrentPosition();
            type = getSearchTypeArg(arguments);
            queryKey = getSearchKeyArg(arguments);
            tabIndex = getTabIndexArg(arguments);
        } else {
            currentPosition = savedInstanceState.getLong("currentPosition", 0);
            type = savedInstanceState.getString("mType", "sticker");
            queryKey = savedInstanceState.getString("mQueryType", "");
            tabIndex = savedInstanceState.getInt("mTabIndex", 0);
        }
    }

    /**
     * Moves the GIF to the front of the stored recents. At 50 or more entries the last one is
     * dropped and its cache folder deleted, so a full list of 50 stays at 50. A null stored list
     * leaves the recents unsaved.
     */
    private void addToRecent(GifData gif) {
        List<GifData> recentList = Preferences.getRecentGifs(mContext);
        if (recentList != null) {
            removeFromList(recentList, gif.getId());
            if (recentList.size() >= 50) {
                GifData remove = recentList.remove(recentList.size() - 1);
                FileUtils.deleteRecursively(new File(AppUtils.getGiphyDir(mContext, remove.getId())));
                recentList.add(0, gif);
            } else {
                recentList.add(0, gif);
            }
            Preferences.saveRecentGifs(mContext, recentList);
        }
    }

    public void setTabAndKey(int tabIndex, String searchKey) {
        this.tabIndex = tabIndex;
        this.queryKey = searchKey;
    }

    private void removeFromList(List<GifData> recentList, String id) {
        if (recentList != null && recentList.size() > 0) {
            for (int i = 0; i < recentList.size(); i++) {
                GifData gifData = recentList.get(i);
                if (gifData != null) {
                    // A null id, either stored or passed in, throws here instead of being skipped.
                    if (Objects.requireNonNull(gifData.getId()).equals(Objects.requireNonNull(id))) {
                        recentList.remove(gifData);
                    }
                }
            }
        }
    }

    /**
     * Stores the key as the new queryKey and queries Giphy.
     */
    public void search(String key) {
        if (!key.equals(queryKey)) {
            queryKey = key;
        }
        // Emoji requests go to the "emoji" path with 35 results. Other types use "<type>/search"
        // with 18.
        String searchType = (isEmojiType() ? "emoji" : type + "/search");
        DebugLog.logDebug("searchGif:mType:" + type + "---mKey:" + queryKey);
        ServiceFactory.create(GiphyApi.class).search(searchType, GIPHY_API_KEY,
                key, isEmojiType() ? 35 : SEARCH_LIMIT, page, GIPHY_API_RATING, "", "").bindUntilDestroy(view.getLifecycleProvider())
                .enqueue(new AnimCallback<GifInfo>(null) {
                    @Override
                    public void onSuccess(Call<GifInfo> call, GifInfo gifInfo) {
                        view.setGifRefresh(false);
                        view.setGifLoading(false);
                        view.setGifSearchable(false);
                        if (gifInfo == null || gifInfo.getData() == null) {
                            view.setGifSearchable(true);
                            return;
                        }
                        // Below one full page the results are appended, and an empty or short
                        // result marks loading as over. From the second page on they replace the
                        // list.
                        if (page < SEARCH_LIMIT) {
                            boolean loadOver = false;
                            if (gifInfo.getData() != null) {
                                if (gifInfo.getData().isEmpty()) {
                                    view.setGifRefreshState(true, true);
                                }
                                view.setGifSearchable(gifInfo.getData().isEmpty());
                                view.appendGifList(gifInfo.getData());
                                if (gifInfo.getData().size() < SEARCH_LIMIT) {
                                    loadOver = true;
                                }
                            }
                            //显示loading是否完毕
                            view.setGifRefreshState(true, loadOver);
                            return;
                        }
                        if (gifInfo.getData() != null) {
                            view.showGifList(gifInfo.getData());
                            // A short later page also ends paging, so 10 results at offset 36 show
                            // those 10 and stop.
                            if (gifInfo.getData().isEmpty() || gifInfo.getData().size() < SEARCH_LIMIT) {
                                view.setGifRefreshState(true, true);
                            }
                        }
                        view.setGifVisible(true);
                    }

                    @Override
                    public void onError(Call<GifInfo> call, HttpError error) {
                        view.setGifRefresh(false);
                        view.setGifVisible(true);
                        AppLogger.logError("GIFListPresenter", error.msg);
                        if (page <= SEARCH_LIMIT) {
                            resetPage();
                            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                                view.setGifLoading(true);
                            } else {
                                view.setGifSearchable(true);
                            }
                        }
                    }
                });
    }

    /**
     * The order of checks matters. The item limit is checked first, a cached file skips the
     * network, at most 6 downloads run at once, and a repeated request for the same id cancels the
     * earlier call. The view gets progress through showGifError, with 0 at the start, percentages
     * while running and -1 at the end.
     */
    public void downloadGif(GifData gif) {
        if (!canAddItem()) {
            return;
        }

        if (isDownloaded(gif)) {
            saveGif(gif);
            return;
        }
        // A pick made while 6 downloads are running is dropped without a message.
        if (downloadCalls.size() >= 6) {
            return;
        }
        String path = prepareDownloadPath(gif);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        DownloadCall<File> oldDownload = downloadCalls.get(gif.getId());
        if (oldDownload != null) {
            oldDownload.cancel();
            downloadCalls.remove(gif.getId());
        }
        view.showGifError(0, getPreviewUrl(gif));
        DownloadCall<File> newDownload = ServiceFactory.create(GiphyApi.class).download(getDownloadUrl(gif));
        downloadCalls.put(gif.getId(), newDownload);
        newDownload.enqueue(new DownloadCallback<File>() {
            @Override
            public void onSuccess(DownloadCall<File> call, File file) {
                // Items may have been added while downloading, so the limit is checked again
                // before anything is placed.
                FileUtils.saveVideoCover(path, mContext);
                view.showGifError(-1, getPreviewUrl(gif));
                downloadCalls.remove(gif.getId());
                if (!canAddItem()) {
                    return;
                }
                saveGif(gif);
            }

            @Override
            public void onError(DownloadCall<File> call, Throwable t) {
                view.showGifError(-1, getPreviewUrl(gif));
                // Deletes the partly written file, so that isDownloaded will not take it for a
                // cached GIF.
                FileUtils.deleteFile(path);
                downloadCalls.remove(gif.getId());
            }

            @Override
            public void onProgress(DownloadCall<File> call, long current, long total, boolean isDone) {
                // Percentage of bytes received, so 512 of 2048 bytes gives 25.
                int progress = (int) (current * 100.0f / total);
                view.showGifError(progress, getPreviewUrl(gif));
            }

            @Override
            public @Nullable
            File convert(DownloadCall<File> call, ResponseBody response) throws IOException {
                // Streams the response body into the prepared path, and that file becomes the
                // success result.
                return FileUtils.writeStreamToFile(response.byteStream(), path);
            }
        });
    }

    /**
     * Cache file for an id: "<Giphy dir for id>/<id>.gif".
     */
    private String getGifPath(Context context, String id) {
        return AppUtils.getGiphyDir(context, id) + File.separator + id + ".gif";
    }

    private void onGifSaved(String gifPath, GifData gif, String coverPath) {
        // The item is added before the GIF is recorded as recent and before GifAddedEvent is
        // posted.
        addGifItem(coverPath, gifPath, gif);
        addToRecent(gif);
        GifAddedEvent event = new GifAddedEvent();
        getType();
        EventBusUtils.getInstance().postSticky(event);
    }

    /**
     * Builds an animation item sized to the global render rectangle, using the editor's border
     * type.
     */
    public void addGifItem(String coverPath, String gifPath, GifData gif) {
        AppLogger.logError("GIFListPresenter", "add GIF");
        AnimationItem gifItem = new AnimationItem(mContext);
        gifItem.setLayoutWidth(AppGlobals.renderRect.width());
        gifItem.setLayoutHeight(AppGlobals.renderRect.height());
        gifItem.setBorderType(EditorParams.getInstance(mContext).getBorderType());
        gifItem.isTransformable();
        // setPaths failing means the files could not be used. The cached and copied files are
        // deleted, and downloadGif then fetches the GIF again, once, because the cache check now
        // fails.
        if (gifItem.setPaths(coverPath, Collections.singletonList(gifPath))) {
            refetchedGifId = null;

            gifItem.saveState();

            BaseItem currentItem = itemManager.getCurrentItem();
            // A current border item is replaced. Its start and cut times, layout size and
            // animation carry over to the GIF, and the old item is removed.
            if (currentItem instanceof BorderItem) {
                long preStartTime = currentItem.startTime;
                long preOffsetTime = currentItem.cutStartTime;
                long preDurationTime = currentItem.cutEndTime;

                int layoutHeight = currentItem.getLayoutHeight();
                int layoutWidth = currentItem.getLayoutWidth();
                itemManager.removeItem(currentItem);
                gifItem.startTime = preStartTime;
                gifItem.cutStartTime = preOffsetTime;
                gifItem.cutEndTime = preDurationTime;
                gifItem.setLayoutHeight(layoutHeight);
                gifItem.setLayoutWidth(layoutWidth);

                gifItem.setAnimation(((BorderItem) currentItem).getAnimation());
                gifItem.getMatrixValues();
            } else {
                // With nothing to replace, the GIF starts at the playhead with cutStartTime 0 and
                // cutEndTime 4_000_000.
                gifItem.startTime = VideoPlayer.getInstance().getCurrentPosition();
                gifItem.cutStartTime = 0;
                gifItem.cutEndTime = 4_000_000;
            }
            // The item is added against the project length, then the view is refreshed and the new
            // item selected.
            itemManager.addItem(gifItem, itemConfig.getTotalDuration());
            itemManager.refresh();
            itemManager.selectItem(gifItem);

            view.showGifEmpty();
        } else {
            FileUtils.deleteFile(getGifPath(mContext, gif.getId()));
            FileUtils.deleteFile(coverPath);
            FileUtils.deleteFile(gifPath);
            // refetchedGifId lets each GIF be fetched again only once. A second failure for the
            // same id stops here, and a success clears it.
            if (!gif.getId().equals(refetchedGifId)) {
                refetchedGifId = gif.getId();
                downloadGif(gif);
            }
        }
    }

    @Override
    public String getTag() {
        return "GIFListPresenter";
    }
}

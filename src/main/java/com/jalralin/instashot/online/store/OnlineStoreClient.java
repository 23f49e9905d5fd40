/*
 * Keeps one lazily built client that maps store types to unmodifiable element lists, seeded from
 * the catalogue file saved on the device and replaced when loadStoreData gets an answer. Network
 * work runs on OkHttp's threads while every listener call is posted to the main looper. Downloads
 * are keyed by element key in a concurrent map that keeps an item from being fetched twice; each
 * streams into a ".download" file that is renamed onto the element's path only when complete.
 * Imported fonts and the colour lookup live in helper objects that getElements, getCacheTask and
 * getProvider hand out by type.
 */
package com.jalralin.instashot.online.store;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.entity.VideoAnimationInfo;
import com.jalralin.instashot.store.element.AlbumElement;
import com.jalralin.instashot.store.element.AudioEffectGroup;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.instashot.store.element.FilterStoreElement;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.QAElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.StoreElementGroup;
import com.jalralin.instashot.transition.TransitionPackage;
import com.jalralin.libhttputil.retrofit.ServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The store: the catalogue of downloadable items by type (2 filters, 3 fonts, 5 music albums, 6
 * questions and answers, 7 sound effect packs, 8 colour themes, 9 effects, 10 transitions, 11
 * animations) and their files.
 *
 * The catalogue (store/catalogue.json) and the item files (store/files/...) are read over HTTP
 * from the server that ServiceFactory.getBaseUrl() names, by default this machine, where
 * LocalStoreServer answers. The last catalogue read is kept on the device and used until a new
 * one arrives. Listeners are told on the main thread.
 */
public class OnlineStoreClient {
    private static final String TAG = "OnlineStoreClient";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built client.
     */
    private static volatile OnlineStoreClient instance;

    private final Context context;
    private final File storeDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient httpClient;
    private final Gson gson = new Gson();
    /**
     * Guarded by locking the map itself, because setCatalogue runs on an OkHttp thread while
     * getElements is called from the main thread.
     */
    private final Map<Integer, List<StoreElement>> elementsByType = new HashMap<>();
    /**
     * Copy-on-write lists let the main thread iterate listeners while others add or remove them,
     * with no lock.
     */
    private final List<StoreDataListener> listeners = new CopyOnWriteArrayList<>();
    private final List<StoreDownloadListener> downloadListeners = new CopyOnWriteArrayList<>();
    /**
     * The presence of a key is what blocks a second download of the same item; success, failure
     * and cancellation all remove it.
     */
    private final Map<String, Call> downloads = new ConcurrentHashMap<>();
    private final MediaCacheTask fontCacheTask;
    private final StoreElementProvider colorProvider;
    /**
     * Non-null while a catalogue read runs; guarded by this, and cleared only by
     * finishCatalogueCall for that same call.
     */
    private Call catalogueCall;

    private OnlineStoreClient(Context context) {
        // The singleton outlives every screen, so it keeps the application context when there is
        // one.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        storeDir = new File(this.context.getFilesDir(), "store");
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        fontCacheTask = new MediaCacheTask(this.context);
        colorProvider = new StoreElementProvider(this);
        // The saved catalogue makes items available at once, before any network read; an
        // unreadable file is only logged and the client starts empty.
        String cached = FileUtils.readFileToString(getCatalogueFile().getPath());
        if (!TextUtils.isEmpty(cached)) {
            try {
                setCatalogue(parseCatalogue(cached));
            } catch (RuntimeException e) {
                AppLogger.logError(TAG, "cached catalogue unreadable: " + e);
            }
        }
    }

    public static OnlineStoreClient getInstance() {
        if (instance == null) {
            synchronized (OnlineStoreClient.class) {
                if (instance == null) {
                    instance = new OnlineStoreClient(InstashotApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * The store's address on the server: catalogue.json and files/ are under it.
     */
    public static String getStoreUrl() {
        return ServiceFactory.getBaseUrl() + "store/";
    }

    public void addListener(StoreDataListener listener) {
        // The contains check keeps a listener that registers twice from being told everything
        // twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StoreDataListener listener) {
        listeners.remove(listener);
    }

    public void addDownloadListener(StoreDownloadListener listener) {
        if (listener != null && !downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(StoreDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    /**
     * A copy of the items of the type, in catalogue order; empty until a catalogue has been read.
     * The fonts (type 3) end with the fonts the user imported.
     */
    public List<StoreElement> getElements(int type) {
        List<StoreElement> result;
        synchronized (elementsByType) {
            List<StoreElement> list = elementsByType.get(type);
            // The copy is made under the lock, so a catalogue swapped in later never changes a
            // list a caller holds.
            result = list != null ? new ArrayList<>(list) : new ArrayList<>();
        }
        // Imported fonts are appended outside the catalogue lock; the font task synchronizes on
        // its own.
        if (type == 3) {
            result.addAll(fontCacheTask.getElements());
        }
        return result;
    }

    /**
     * The imported fonts for type 3; null for other types.
     */
    public MediaCacheTask getCacheTask(int type) {
        return type == 3 ? fontCacheTask : null;
    }

    /**
     * The colour theme lookup for type 8; null for other types.
     */
    public StoreElementProvider getProvider(int type) {
        return type == 8 ? colorProvider : null;
    }

    /**
     * Reads the catalogue from the server. When it arrives it replaces the current one, is kept on
     * the device, and every type is announced to the listeners. A failure keeps the current one.
     */
    public void loadStoreData() {
        synchronized (this) {
            // With a read already running this call does nothing, and the caller gets the same
            // announcement when it finishes.
            if (catalogueCall != null) {
                return;
            }
            catalogueCall = httpClient.newCall(new Request.Builder().url(getStoreUrl() + "catalogue.json").build());
        }
        catalogueCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                AppLogger.logError(TAG, "catalogue load failed: " + e);
                finishCatalogueCall(call);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx answer returns early; the finally block still frees the slot so a
                    // later call can retry.
                    if (!response.isSuccessful() || body == null) {
                        AppLogger.logError(TAG, "catalogue load failed: HTTP " + response.code());
                        return;
                    }
                    String json = body.string();
                    // Parsing comes before saving, so JSON that does not parse throws into the
                    // catch and never overwrites the saved copy.
                    Map<Integer, List<StoreElement>> catalogue = parseCatalogue(json);
                    storeDir.mkdirs();
                    FileUtils.writeStringToFile(getCatalogueFile().getPath(), json);
                    // After release cancels the call the new file is still saved, but the
                    // catalogue in memory stays and no listener is told.
                    if (!call.isCanceled()) {
                        setCatalogue(catalogue);
                        mainHandler.post(() -> {
                            // Only types present in the new catalogue are announced; a type that
                            // vanished is cleared by setCatalogue without a callback.
                            for (Integer type : catalogue.keySet()) {
                                notifyElementsLoaded(type);
                            }
                        });
                    }
                } catch (IOException | RuntimeException e) {
                    AppLogger.logError(TAG, "catalogue unreadable: " + e);
                } finally {
                    // Runs on every path, success, failure or exception, so catalogueCall never
                    // stays stuck.
                    finishCatalogueCall(call);
                }
            }
        });
    }

    /**
     * Reads the imported fonts again, leaving out those whose file is gone, and announces the
     * fonts (type 3).
     */
    public void checkLocalFiles() {
        fontCacheTask.refresh();
        // Posted so listeners run on the main thread even when this is called from a worker.
        mainHandler.post(() -> notifyElementsLoaded(3));
    }

    /**
     * Downloads the item's file to its path. The download listeners follow it; when it is done the
     * store listeners are told the item changed. An item already downloading is not started again.
     */
    public void download(final StoreElement element) {
        final String key = element.getKey();
        // An item without source, path or key, or one already downloading, is ignored without
        // telling any listener.
        if (TextUtils.isEmpty(element.source) || TextUtils.isEmpty(element.getFilePath())
                || key == null || downloads.containsKey(key)) {
            return;
        }
        Call call = httpClient.newCall(new Request.Builder().url(resolveUrl(element.source)).build());
        // The key goes in before enqueue so an immediate second call already finds it.
        downloads.put(key, call);
        mainHandler.post(() -> {
            for (StoreDownloadListener listener : downloadListeners) {
                listener.onDownloadStart(element);
            }
        });
        call.enqueue(new Callback() {
            // Last percent posted for this download; onCancelled reports it as how far the
            // download got.
            private int progress;

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                AppLogger.logError(TAG, "download failed: " + element.source + ", " + e);
                onCancelled(call);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                File target = new File(element.getFilePath());
                // Bytes go to a sibling temp file, so a broken download never leaves a partial
                // file at the element's path.
                File temp = new File(target.getPath() + ".download");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    // contentLength is -1 when the server sends no length; then no progress is
                    // posted, only start and finish.
                    long total = body.contentLength();
                    long read = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            if (total > 0) {
                                // The long product avoids int overflow on large files: 4096 of
                                // 8192 bytes gives 4096*100/8192 = 50.
                                postProgress((int) (read * 100 / total));
                            }
                        }
                    }
                    // A failed rename takes the same failure path, which deletes the temp file and
                    // reports cancellation.
                    if (!temp.renameTo(target)) {
                        throw new IOException("cannot move " + temp + " to " + target);
                    }
                    // The key is freed before listeners hear of it, so a listener may start the
                    // item again right away.
                    downloads.remove(key);
                    mainHandler.post(() -> {
                        for (StoreDownloadListener listener : downloadListeners) {
                            listener.onDownloadFinished(element, target.getPath());
                        }
                        // Store listeners hear only of a finished download, not of starts,
                        // progress or failures.
                        for (StoreDataListener listener : listeners) {
                            listener.onStoreElementChanged(element);
                        }
                    });
                } catch (IOException e) {
                    AppLogger.logError(TAG, "download failed: " + element.source + ", " + e);
                    temp.delete();
                    onCancelled(call);
                }
            }

            private void postProgress(int value) {
                // Many chunks map to the same percent; only changes are posted, so progress causes
                // at most 100 posts, one per percent from 1 to 100.
                if (value == progress) {
                    return;
                }
                progress = value;
                mainHandler.post(() -> {
                    for (StoreDownloadListener listener : downloadListeners) {
                        listener.onDownloadProgress(element, value);
                    }
                });
            }

            private void onCancelled(Call call) {
                downloads.remove(key);
                // Copied to a final local so the posted runnable reports the percent reached when
                // the failure happened.
                final int reached = progress;
                mainHandler.post(() -> {
                    for (StoreDownloadListener listener : downloadListeners) {
                        listener.onDownloadCancelled(element, reached);
                    }
                });
            }
        });
    }

    /**
     * Stops every download still running; their listeners are told they were cancelled.
     */
    public void cancelRequests() {
        // OkHttp reports a cancelled call through onFailure, which reaches onCancelled, so each
        // listener gets onDownloadCancelled and the key is freed; the snapshot lets calls finish
        // and leave the map during the loop.
        for (Call call : new ArrayList<>(downloads.values())) {
            call.cancel();
        }
    }

    /**
     * Drops a catalogue read still running, so it reports nothing.
     */
    public void release() {
        synchronized (this) {
            // A cancelled read ends in onFailure, or in onResponse where isCanceled skips
            // setCatalogue; both clear the slot.
            if (catalogueCall != null) {
                catalogueCall.cancel();
            }
        }
    }

    private synchronized void finishCatalogueCall(Call call) {
        // Compared by identity, so a finishing call clears the slot only while it still holds it.
        if (catalogueCall == call) {
            catalogueCall = null;
        }
    }

    private void notifyElementsLoaded(int type) {
        // One copy is built and the same list goes to every listener, with imported fonts included
        // for type 3.
        List<StoreElement> elements = getElements(type);
        for (StoreDataListener listener : listeners) {
            listener.onStoreElementsLoaded(type, elements);
        }
    }

    private File getCatalogueFile() {
        return new File(storeDir, "catalogue.json");
    }

    private void setCatalogue(Map<Integer, List<StoreElement>> catalogue) {
        synchronized (elementsByType) {
            // Clear and putAll under one lock, so readers never see a mix of the old and new
            // catalogue.
            elementsByType.clear();
            elementsByType.putAll(catalogue);
        }
    }

    /**
     * The catalogue is {"types": {"&lt;type&gt;": [item, ...], ...}}; each item is read as the
     * element class of its type.
     */
    private Map<Integer, List<StoreElement>> parseCatalogue(String json) {
        Map<Integer, List<StoreElement>> catalogue = new HashMap<>();
        // A missing "types" member returns an empty map, which setCatalogue then turns into an
        // empty store; a top level that is not an object throws.
        JsonObject types = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("types");
        if (types == null) {
            return catalogue;
        }
        for (Map.Entry<String, JsonElement> entry : types.entrySet()) {
            // A key that is not a number throws, rejecting the whole catalogue.
            int type = Integer.parseInt(entry.getKey());
            Class<? extends StoreElement> elementClass = elementClassOf(type);
            List<StoreElement> list = new ArrayList<>();
            JsonArray items = entry.getValue().getAsJsonArray();
            for (JsonElement item : items) {
                // An item under "11" becomes a VideoAnimationInfo; one under "9" becomes a plain
                // StoreElement with only the base fields.
                StoreElement element = gson.fromJson(item, elementClass);
                attach(element);
                list.add(element);
            }
            // Stored unmodifiable; getElements hands out copies.
            catalogue.put(type, Collections.unmodifiableList(list));
        }
        return catalogue;
    }

    private static Class<? extends StoreElement> elementClassOf(int type) {
        switch (type) {
            case 2:
                return FilterStoreElement.class;
            case 3:
                return FontElement.class;
            case 5:
                return AlbumElement.class;
            case 6:
                return QAElement.class;
            case 7:
                return AudioEffectGroup.class;
            case 8:
                return ColorElement.class;
            case 10:
                return TransitionPackage.class;
            case 11:
                return VideoAnimationInfo.class;
            default:
                return StoreElement.class;
        }
    }

    /**
     * Gives the item (and the items of a group) its local path and a full cover address.
     */
    private void attach(StoreElement element) {
        if (!TextUtils.isEmpty(element.source)) {
            // Source "fonts/a.ttf" gets path filesDir/store/files/fonts/a.ttf, the same relative
            // path the download URL uses.
            element.path = new File(new File(storeDir, "files"), relativePath(element.source)).getPath();
        }
        if (!TextUtils.isEmpty(element.cover)) {
            // Covers are rewritten too, so they are fetched from the configured server.
            element.cover = resolveUrl(element.cover);
        }
        if (element instanceof StoreElementGroup) {
            // Children of a group get paths and covers the same way, to any depth.
            for (Object child : ((StoreElementGroup<?>) element).elements) {
                attach((StoreElement) child);
            }
        }
    }

    /**
     * A store file's address on the configured server. An absolute address keeps only its path, so
     * every file is read from the configured server.
     */
    static String resolveUrl(String source) {
        // An absolute address whose path is /packs/a.zip becomes getStoreUrl() +
        // "files/packs/a.zip", whatever host it named.
        return getStoreUrl() + "files/" + relativePath(source);
    }

    private static String relativePath(String source) {
        String path = source;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            // The encoded path keeps percent-escapes as they are; a URI with no path gives null,
            // which becomes "".
            path = Uri.parse(source).getEncodedPath();
            if (path == null) {
                path = "";
            }
        }
        // Leading slashes are stripped so the path stays relative under files/: "//a" becomes "a".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}

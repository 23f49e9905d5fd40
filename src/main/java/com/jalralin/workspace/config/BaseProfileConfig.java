/*
 * Base of every profile section. Each section keeps its data as a JSON string in configJson and
 * owns a Gson built from a shared GsonBuilder. Subclasses extend createGson, and the constructor
 * calls it once. The class also provides migratePath, which the upgrade steps use to move media
 * files from older storage folders into the current app root. It then returns the rewritten path
 * or URI.
 */
package com.jalralin.workspace.config;

import android.content.Context;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.MigrateFileUtil;
import com.jalralin.workspace.converter.MatrixTypeConverter;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

public abstract class BaseProfileConfig {

    /**
     * The section's payload as a JSON string, stored under the key ConfigJson; subclasses parse
     * and rewrite it.
     */
    @SerializedName("ConfigJson")
    public String configJson;

    /**
     * Transient, so the exclusions set in createGson keep it out of the JSON, like gsonBuilder and
     * gson.
     */
    transient Context context;
    transient GsonBuilder gsonBuilder = new GsonBuilder();
    transient Gson gson;

    public BaseProfileConfig(Context context) {
        this.context = context;
        // createGson is overridable and runs inside this constructor, before subclass field
        // initializers. Overrides can rely only on gsonBuilder and the context argument, which are
        // already set.
        gson = createGson(context);
    }

    /**
     * Upgrades the stored JSON of a profile saved by an older version; sections without upgrade
     * steps keep this empty one.
     */
    public void onUpgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
    }

    protected Gson createGson(Context context) {
        // Subclasses call this first and then add their own adapters to the same gsonBuilder
        // before creating the final Gson.
        gsonBuilder.registerTypeAdapter((Type) Matrix.class, new MatrixTypeConverter());
        // modifier flags: final, transient, static
        gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
        return gsonBuilder.create();
    }

    /**
     * 将旧目录下的媒体路径迁移到当前的应用根目录
     */
    String migratePath(String path) {
        // When getSaveRootPath returns a non-empty root, the path is returned as given and nothing
        // is moved.
        if (!TextUtils.isEmpty(PathUtils.getSaveRootPath(context))) {
            return path;
        }

        String oldPath = AppUtils.getVideoGuruDir(context);
        String oldExtPath = Preferences.getOldExtStoragePath(context);

        // 旧版本的uri格式 之前命名规则
        if (path.startsWith("content")) {
            AppLogger.logError("BaseProfileConfig", "error old path " + path);
            return path;
        }

        String uri = "";
        // A file URI becomes a plain path for the checks below, and it is turned back into a URI
        // only if it is migrated.
        if (path.startsWith("file")) {
            uri = "file";
            path = PathUtils.getPathFromString(path);
        }
        boolean oldPathFlag = false;

        // 需要迁移
        // 不用考虑是video还是 photo，统一转换
        if (!TextUtils.isEmpty(oldPath) && path.startsWith(oldPath)) {
            oldPathFlag = true;
        } else if (!TextUtils.isEmpty(oldExtPath) && path.startsWith(oldExtPath)) {
            oldPathFlag = true;
        }

        // Paths for which MigrateFileUtil reports a failed copy stay where they are.
        boolean duplicateFileName = MigrateFileUtil.getInstance(context).isCopyFailed(path);

        if (oldPathFlag && !duplicateFileName) {
            // The old root is removed from the path. If removing the old external root leaves a
            // shorter rest, that rest is used instead. Example: oldPath "/a", oldExtPath "/a/b",
            // path "/a/b/c.mp4" give "/b/c.mp4" and "/c.mp4", so newPath is the app root plus
            // "/c.mp4".
            String subPath = path.replace(oldPath, "");

            if (!TextUtils.isEmpty(oldExtPath)) {
                String subExtPath = path.replace(oldExtPath, "");
                if (!TextUtils.isEmpty(subExtPath) && subPath.length() > subExtPath.length()) {
                    subPath = subExtPath;
                }
            }

            String newPath = AppUtils.getAppRootDir(context) + subPath;

            // 复制 => path => newPath
            File sourceFile = new File(path);

            // If the source file does not exist, it is taken as already moved and newPath is used.
            // If the move throws, the old path is kept.
            if (sourceFile.exists()) {
                try {
                    Files.move(sourceFile, new File(newPath));
                    path = newPath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                path = newPath;
            }

            if (!TextUtils.isEmpty(uri)) {
                path = PathUtils.getUriFromPath(path).toString();
            }
        }

        return path;
    }
}

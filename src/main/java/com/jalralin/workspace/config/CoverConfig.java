/*
 * Keeps a project's cover: an explicit coverPath, plus configJson holding a JSON list of candidate
 * cover paths. getCoverPath prefers the explicit path and otherwise takes the first listed file
 * that exists on disk. addCover keeps the list free of duplicates, with the newest cover first.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.utils.FileUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CoverConfig extends BaseProfileConfig {

    @SerializedName("CC_1")
    public String coverPath;

    public CoverConfig(Context context) {
        super(context);
    }

    public String getCoverPath() {
        try {
            // An explicit, non-empty coverPath wins even if its file is missing. A null list
            // throws inside the try and ends in null.
            if (coverPath != null && coverPath.length() > 0) {
                return coverPath;
            }

            List<String> covers = getCoverList();
            for (String cover : covers) {
                if (FileUtils.fileExists(cover)) {
                    return cover;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public List<String> getCoverList() {
        try {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // A plain Gson is enough because the list holds only strings.
            return new Gson()
                    .fromJson(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将路径加到已有封面列表的最前面
     * */
    public void addCover(String coverPath) {
        // A null path is ignored and configJson keeps its current value.
        if (coverPath == null) {
            return;
        }

        // The path is prepended when the list does not already contain it. A missing list, or one
        // that fails to parse, starts out empty.
        List<String> paths = getCoverList();
        if (paths == null) {
            paths = new ArrayList<>();
        }
        // Example: with ["b", "c"], adding "a" gives ["a", "b", "c"], while adding "b" leaves the
        // list unchanged.
        if (!paths.contains(coverPath)) {
            paths.add(0, coverPath);
        }

        configJson = new Gson().toJson(paths);
    }
}

/*
 * Keeps a project's record index under RCC_0 and hands it out as a RecordClipData. It uses the
 * base Gson unchanged, and onUpgrade does nothing.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.RecordClipData;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RecordClipConfig extends BaseProfileConfig {

    @SerializedName(value = "RCC_0")
    public int recordIndex;

    public RecordClipConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        // No extra adapters: the base Matrix adapter and modifier exclusions are all this section
        // needs.
        return super.createGson(context);
    }

    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {

    }

    public RecordClipData getRecordClipData() {
        // A new RecordClipData carrying recordIndex is returned on every call.
        RecordClipData recordClipData = new RecordClipData();
        try {
            recordClipData.recordIndex = recordIndex;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return recordClipData;
    }
}

/*
 * Base for a project workspace whose state lives in a profile that is stored as JSON and written
 * with Gson. The constructor does all loading. It gets the profile and path from the subclass
 * hooks, reads the stored JSON and, if the profile loads, upgrades it from its saved version to
 * the installed version code. An item count saved in preferences is compared with the live count
 * to decide whether the editor scene must be restored.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.config.BaseProjectProfile;

import com.google.gson.Gson;

public abstract class BaseWorkspace<T extends BaseProjectProfile> {

    public abstract int openWorkspace();
    public abstract void reset();
    public abstract String getDefaultPath();
    public abstract T createProfile();
    public abstract String readConfigJson();

    protected Context mContext;
    protected Gson mHelper;
    protected int mAppVersion;
    protected T mProfile;
    protected GraphicItemManager mItemManager;
    protected String mWorkspacePath;

    /**
     * createProfile, getDefaultPath and readConfigJson run here, before any subclass constructor
     * body. Their overrides must therefore rely only on mContext, which is set first, and not on
     * subclass fields. mItemManager is set only after getDefaultPath runs.
     */
    BaseWorkspace(Context context) {
        mHelper = new Gson();
        mContext = context;

        // 获得操作之前当前的apk VersionCode
        mAppVersion = AppUtils.getVersionCode(mContext);
        mProfile = createProfile();
        mWorkspacePath = getDefaultPath();
        mItemManager = GraphicItemManager.getInstance(mContext);

        // Failing here means a constructed workspace always has a profile to dereference.
        if (mProfile == null) {
            throw new IllegalStateException("You have to create one project profile");
        }

        String text = readConfigJson();

        if (TextUtils.isEmpty(text)) {
            AppLogger.logError("BaseWorkspace", "No workspace config json");
        }

        // Empty text or a failed load keeps the freshly created profile and skips the upgrade. The
        // workspace is still constructed.
        if (TextUtils.isEmpty(text) || !mProfile.loadProfile(mContext, text)) {
            AppLogger.logError("BaseWorkspace", "Open workspace failed");
        } else {
            // 升级数据
            applyProfile(mProfile, mProfile.version, mAppVersion);
        }
    }

    /**
     * Subclasses extend this to add version-specific fixes after calling super.
     */
    protected void applyProfile(T profile, int preVersion, int curVersion) {
        if (profile != null) {
            profile.onUpgrade(profile, preVersion, curVersion);
        }
    }

    public void setJsonName(String name) {
        mProfile.coverConfig.coverPath = name;
    }

    /**
     * Only a VideoWorkspace stores the count; this base method returns true whether or not it
     * stores anything.
     */
    public boolean saveItemCount() {
        if (this instanceof VideoWorkspace) {
            Preferences.setItemCountForGc(mContext, computeItemCount());
        }

        return true;
    }

    /**
     * A stored -1 means nothing was recorded, and reset writes -1. Otherwise a restore is needed
     * only when the stored and live counts differ. Stored 5 with 3 live items returns true; stored
     * 5 with 5 returns false.
     */
    public boolean isNeedRestoreFromGc(Context context) {
        int itemCountForGc = getGcItemCount(context);

        if (itemCountForGc == -1) {
            AppLogger.logError("BaseWorkspace", "From Gc: There is no need to restore the editor scene, " +
                    "No Gc occurred, itemCountForGc=" + itemCountForGc);
            return false;
        } else {

            int itemCountForCurrent = getCurrentItemCount();

            if (itemCountForGc == itemCountForCurrent) {
                AppLogger.logError("BaseWorkspace", "From Gc: There is no need to restore the editor scene, " +
                        "No Gc occurred, itemCountForGc=" + itemCountForGc +", itemCountForCurrent=" + itemCountForCurrent);
                return false;
            }
        }

        AppLogger.logError("BaseWorkspace", "From Gc: restore editor workspace from Gc");

        return true;
    }

    private int getCurrentItemCount() {
        return computeItemCount();
    }

    private int getGcItemCount(Context context) {
        return Preferences.getItemCountForGc(context);
    }

    /**
     * Text items plus all other items plus the clips, so that a project of clips alone counts too.
     */
    private int computeItemCount() {
        return mItemManager.getTextItemCount() + mItemManager.getOtherItemCount()
                + MediaClipManager.getInstance(mContext).getClipCount();
    }


    public String getConfigPath() {
        return mProfile.coverConfig.getCoverPath();
    }
}

/*
 * Builds the timestamped default path for a new draft profile and turns workspace open codes into
 * user-facing messages.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.content.res.Resources;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.utils.AppUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class DraftProfileUtils {


    public static String getDefaultProfilePath(Context context) {
        return FileUtils.buildTimestampName(AppUtils.getDraftProfileDir(context) + "/Video_", ".profile");
    }

    public static String getErrorMessage(Context context, int errorCode) {

        Resources res = context.getResources();

        // Codes -1, -1000 and -1001 mean there is no usable draft, and -2 means the source video
        // is missing, matching the returns of VideoWorkspace.openWorkspace. Any other code, such
        // as -6, gives an empty string.
        if (errorCode == -1 || errorCode == -1000 || errorCode == -1001) {

            return res.getString(R.string.no_draft_profile);
        } else if (errorCode == -2) {

            return res.getString(R.string.original_video_not_found);
        }

        return "";
    }


}

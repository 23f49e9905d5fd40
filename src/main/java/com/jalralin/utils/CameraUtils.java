/*
 * Launches the system camera from a fragment to capture a photo or a video into a new temp file,
 * and converts the result to a Uri for callers. The capture methods first create the target file
 * and pass its location to the camera app through EXTRA_OUTPUT. They then start the camera with a
 * fixed request code and return the file at once, so the file is only filled once the fragment's
 * onActivityResult reports success. The Uri methods call them and convert the path.
 * renameCapturedFile later moves a captured file to a named video file.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.ga.GaLogger;

import java.io.File;
import java.io.IOException;

public class CameraUtils {
    /**
     * Starts photo capture through takePhoto and returns the target file as a Uri, or null when
     * the camera could not be launched.
     */
    public static Uri takeVideoPhoto(Fragment fragment) {
        File file = takePhoto(fragment);

        if (file != null) {
            return AppUtils.fileToUri(file.getAbsolutePath());
        }

        return null;
    }

    /**
     * Same as above for video, calling takeVideo.
     */
    public static Uri takeVideoUri(Fragment activity) {
        File file = takeVideo(activity);

        if (file != null) {
            return AppUtils.fileToUri(file.getAbsolutePath());
        }

        return null;
    }

    /**
     * Returns null without launching anything in three cases: the fragment is null or detached, no
     * app handles ACTION_IMAGE_CAPTURE, or the temp file cannot be created.
     */
    public static File takePhoto(Fragment activity) {
        if (activity == null || activity.getActivity() == null) {
            AppLogger.logError("CameraUtils", "takePhoto failed, fragment == null || fragment.getActivity() == null");
            return null;
        }

        ReportLog.appendLog("CameraUtils:takePhoto-Fragment");
        Activity mainActivity = activity.getActivity();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
            File file = null;
            try {
                file = FileUtils.createCameraTempFile(mainActivity, ".jpg");
            } catch (Exception e) {
                AppLogger.logErrorWithError("CameraUtils", "take photo create file failed!", e);
                e.printStackTrace();
            }

            if (file != null) {
                if (Build.VERSION.SDK_INT > 23) {
                    Uri uri = FileProvider.getUriForFile(mainActivity, file);
                    AppLogger.logError("CameraUtils", "getUriForFile uri=" + uri);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // A value of 1 asks for high quality.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                }

                // The result arrives in this fragment's onActivityResult with request code 4; the
                // returned file stays empty until then.
                activity.startActivityForResult(intent, 4);
                GaLogger.logEvent("Camera/Photo");
            }

            return file;
        }

        return null;
    }

    /**
     * Mirrors takePhoto with ACTION_VIDEO_CAPTURE, an .mp4 temp file and request code 6. Only the
     * fragment itself is null-checked here, so it must be attached to an activity when this is
     * called.
     */
    public static File takeVideo(Fragment activity) {
        if (activity == null) {
            AppLogger.logError("CameraUtils", "takePhoto failed, activity == null");
            return null;
        }

        ReportLog.appendLog("CameraUtils:takePhoto-Activity");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(activity.getActivity().getPackageManager()) != null) {
            File file = null;
            try {
                file = FileUtils.createCameraTempFile(activity.getActivity(), ".mp4");
            } catch (Exception e) {
                AppLogger.logErrorWithError("CameraUtils", "take photo create file failed!", e);
                e.printStackTrace();
            }

            if (file != null) {
                if (Build.VERSION.SDK_INT > 23) {
                    Uri uri = FileProvider.getUriForFile(activity.getContext(), file);
                    AppLogger.logError("CameraUtils", "getUriForFile uri=" + uri);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                }

                activity.startActivityForResult(intent, 6);
                GaLogger.logEvent("Camera/Video");
            }

            return file;
        }

        return null;
    }

    /**
     * Resolves the captured Uri to a file path, moves that file onto a new file from
     * FileUtils.createVideoFile and returns the new file's Uri. A null input or an IOException
     * yields null.
     */
    public static Uri renameCapturedFile(Activity activity, String newFileName, Uri dataUri) {
        if (dataUri == null) {
            return null;
        }

        Uri newDataUri = null;
        try {
            String path = AppUtils.getUriPath(dataUri);
            File oldFile = new File(path);
            File newFile = FileUtils.createVideoFile(activity, newFileName);
            oldFile.renameTo(newFile);

            if (newFile != null) {
                newDataUri = AppUtils.fileToUri(newFile.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return newDataUri;
    }
}

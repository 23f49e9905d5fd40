/*
 * Reports whether video playback can be offered and turns numeric error codes into fixed text
 * names. The support status is -1 below API 14, 1 when PlayerLibrary reports it is available, and
 * -2 otherwise. getErrorMessage first tests seven single codes through nested inequality checks.
 * It then tries two switch ranges, and any code left unmatched keeps an "Unknown_" name.
 */
package com.jalralin.utils;

import android.content.Context;
import android.os.Build;

import com.jalralin.instashot.player.PlayerLibrary;

public class VideoPlayerUtils {
    public static int getPlayerSupportStatus(Context context) {
        // The context argument plays no part in the result; only the SDK level and library
        // availability decide it.
        if (Build.VERSION.SDK_INT < 14) {
            return -1;
        } else {
            return PlayerLibrary.isAvailable() ? 1 : -2;
        }
    }

    public static String getErrorMessage(int errorCode) {
        // This default survives only if no branch matches, for example 5000 gives "Unknown_5000".
        String message = "Unknown_" + errorCode;
        // The single codes are -201, 1, 2, 4864, 4865, 4867 and 4868. 4866 is not among them and
        // is in neither range, so it gives "Unknown_4866".
        if (errorCode != -201) {
            if (errorCode != 1) {
                if (errorCode != 2) {
                    if (errorCode != 4864) {
                        if (errorCode != 4865) {
                            if (errorCode != 4867) {
                                if (errorCode != 4868) {
                                    // The first range covers the contiguous codes 4352 to 4356.
                                    switch(errorCode) {
                                    case 4352:
                                        message = "FailedToConvertUri";
                                        break;
                                    case 4353:
                                        message = "FailedToGetVideoInfo";
                                        break;
                                    case 4354:
                                        message = "InvalidParam";
                                        break;
                                    case 4355:
                                        message = "FailedToLoadLibs";
                                        break;
                                    case 4356:
                                        message = "CrashedWhenGetVideoInfo";
                                        break;
                                    default:
                                        // Reached only from the outer default. For example, 4609
                                        // matches nothing above, falls here and becomes
                                        // "NoVideoStream".
                                        switch(errorCode) {
                                        case 4608:
                                            message = "FailedToCreateTextImage";
                                            break;
                                        case 4609:
                                            message = "NoVideoStream";
                                            break;
                                        case 4610:
                                            message = "ErrorVideoSize";
                                            break;
                                        default:
                                            break;
                                        }
                                        break;
                                    }
                                } else {
                                    message = "NoSpace";
                                }
                            } else {
                                message = "NativeCrashWithoutJavaCall";
                            }
                        } else {
                            message = "ServiceWasKilled";
                        }
                    } else {
                        message = "ServiceCrashed";
                    }
                } else {
                    message = "SavedAlready";
                }
            } else {
                message = "NoError";
            }
        } else {
            message = "NeedToSave";
        }

        return message;
    }
}

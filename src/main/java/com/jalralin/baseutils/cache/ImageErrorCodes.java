package com.jalralin.baseutils.cache;

/**
 * Names of the error codes for fetching or decoding an image.
 */
public class ImageErrorCodes {

    /**
     * Helper method to quickly get a meaningful representation of an error code.
     *
     * @param errorCode error code of an image fetch or decode
     * @return a name that clarifies the errorCode
     */
    public static String getErrorName(int errorCode) {

        // 0 means success and failures are negative. Each name ends with its code. Any other value
        // becomes "ERROR_" plus the number, so 12 gives "ERROR_12".
        switch (errorCode) {
            case 0:
                return "ERROR_OK_0";
            case -1:
                return "ERROR_HTTP_CONNECTION_RESPONSE_FAILED_-1";
            case -2:
                return "ERROR_FETCHER_DOWNLOAD_IMAGE_FAILED_-2";
            case -3:
                return "ERROR_CLOSE_OUT_STREAM_FAILED_-3";
            case -4:
                return "ERROR_NETWORK_CONNECTION_NOT_FOUND_-4";
            case -5:
                return "ERROR_GET_BITMAP_FROM_IMAGE_CACHE_OCCUR_OOM_-5";
            case -6:
                return "ERROR_PROCESS_BITMAP_OCCUR_OOM_-6";
            case -7:
                return "ERROR_BACKGROUND_TASK_POST_NULL_BITMAP_-7";
            case -8:
                return "ERROR_BACKGROUND_TASK_CANCELED_-8";
            default:
                return "ERROR_" + errorCode;
        }
    }
}

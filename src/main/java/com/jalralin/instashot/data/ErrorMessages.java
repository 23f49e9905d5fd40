/*
 * Turns numeric save and video-engine error codes into readable names. describeError is a pure
 * lookup: a switch picks a fixed label for each known code and appends the code itself, and any
 * other code falls back to a generic name. Codes come in groups whose bases are multiples of 256,
 * such as 5120, 5376, 5632 and 5888, with related errors numbered upward from each base. The
 * static block builds ErrorInfo entries for several base codes once, when the class is first
 * initialized; describeError does not read them.
 */
package com.jalralin.instashot.data;

public class ErrorMessages {
    static {
        // Both int extremes, Integer.MIN_VALUE and Integer.MAX_VALUE, get the same ERROR_UNDEFINED
        // name, while the entries between them name a group base, e.g. 5136 for HW_PREPARE and
        // 5632 for VE_INVALID.
        new ErrorInfo(Integer.MIN_VALUE, "SAVE_ERROR", "ERROR_UNDEFINED");
        new ErrorInfo(0, "SAVE_ERROR", "HW_RESULT");
        new ErrorInfo(5136, "SAVE_ERROR", "HW_PREPARE");
        new ErrorInfo(5168, "SAVE_ERROR", "HW_CODEC");
        new ErrorInfo(5376, "SAVE_ERROR", "HW_CHECK");
        new ErrorInfo(5632, "SAVE_ERROR", "VE_INVALID");
        new ErrorInfo(5888, "SAVE_ERROR", "VE_NATIVE");
        new ErrorInfo(Integer.MAX_VALUE, "SAVE_ERROR", "ERROR_UNDEFINED");
    }

    public static final class ErrorInfo {

        public ErrorInfo(int errorCode, String prefix, String errorName) {
        }
    }

    /**
     * Returns a name of the form ERROR_, a label, an underscore and the code; because the code is
     * always appended and labels differ, two different codes never yield the same string. For
     * example, 5121 gives ERROR_HW_SAVE_FAILED_5121, while an unlisted code such as 42 gives
     * ERROR_42 and -1 gives ERROR_-1.
     */
    public static String describeError(int errorCode) {
        String error;
        switch (errorCode) {
            // Zero is the success code, named OK rather than an error, but formatted the same way
            // as the others.
            case 0:
                error = "ERROR_OK_" + errorCode;
                break;

            // 6144 (24 × 256) and 12288 (48 × 256) stand alone, with no related codes listed after
            // them.
            case 6144:
                error = "ERROR_INIT_AUDIO_GET_INFO_" + errorCode;
                break;

            case 12288:
                error = "ERROR_INIT_IMAGE_FAILED_TO_GET_IMAGE_INFO_" + errorCode;
                break;

            // 5120 to 5123 describe how a hardware save ended: canceled, failed, switched to
            // FFmpeg, or failed for an unknown reason.
            case 5120:
                error = "ERROR_HW_SAVE_CANCELED_" + errorCode;
                break;
            case 5121:
                error = "ERROR_HW_SAVE_FAILED_" + errorCode;
                break;
            case 5122:
                error = "ERROR_HW_SAVE_SWITH_TO_FFMPEG_" + errorCode;
                break;
            case 5123:
                error = "ERROR_HW_SAVE_FAILED_UNKNOWN_" + errorCode;
                break;
            // 5383 to 5387 sit numerically inside the 5376 check group but carry hardware-save
            // names, so the grouping here follows the names, not the numbers.
            case 5383:
                error = "ERROR_HW_SAVE_FIRST_FRAME_DECODE_TIME_OUT_" + errorCode;
                break;
            case 5384:
                error = "ERROR_HW_SAVE_INVALID_PARAM_" + errorCode;
                break;
            case 5385:
                error = "ERROR_HW_SAVE_FAILED_TO_CREATE_VIDEO_ENGINE_" + errorCode;
                break;
            case 5386:
                error = "ERROR_HW_SAVE_TASK_THROWABLE_" + errorCode;
                break;
            case 5387:
                error = "ERROR_HW_SAVE_SEEK_THROWABLE_" + errorCode;
                break;

            // 5389 takes the check prefix even though it comes after the save-named 5383 to 5387.
            case 5389:
                error = "ERROR_CHECK_DEBUG_USE_SW_MODE_" + errorCode;
                break;

            // The hardware-decoder check group uses 5376 to 5382 and 5388, and 5376 is also the
            // HW_CHECK base in the static block.
            case 5376:
                error = "ERROR_CHECK_HW_DECODER_BELOW_API_16_" + errorCode;
                break;
            case 5377:
                error = "ERROR_CHECK_HW_DECODER_BELOW_API_18_" + errorCode;
                break;
            case 5378:
                error = "ERROR_CHECK_HW_DECODER_BELOW_API_21_" + errorCode;
                break;
            case 5379:
                error = "ERROR_CHECK_HW_WIDTH_NOT_SUPPORTED_" + errorCode;
                break;
            case 5380:
                error = "ERROR_CHECK_HW_MEDIAFORMAT_NOT_FOUND_" + errorCode;
                break;
            case 5381:
                error = "ERROR_CHECK_HW_DECODE_INFO_NOT_FOUND_" + errorCode;
                break;
            case 5382:
                error = "ERROR_CHECK_HW_DECODE_QUERY_EXCEPTION_" + errorCode;
                break;
            case 5388:
                error = "ERROR_CHECK_HW_OTHER_EXCEPTION_" + errorCode;
                break;

            // Prepare-stage failures run from 5136 (5120 + 16) to 5144, one code per reason.
            case 5136:
                error = "ERROR_HW_SAVE_PREPARE_ILLEGAL_STATE_EXCEPION_" + errorCode;
                break;
            case 5137:
                error = "ERROR_HW_SAVE_PREPARE_NO_SUITABLE_DECODER_" + errorCode;
                break;
            case 5138:
                error = "ERROR_HW_SAVE_PREPARE_ISPREPARED_" + errorCode;
                break;
            case 5139:
                error = "ERROR_HW_SAVE_PREPARE_NO_FILEPATH_" + errorCode;
                break;
            case 5140:
                error = "ERROR_HW_SAVE_PREPARE_NO_SURFACE_" + errorCode;
                break;
            case 5141:
                error = "ERROR_HW_SAVE_PREPARE_NO_VIDEO_TRACK_" + errorCode;
                break;
            case 5142:
                error = "ERROR_HW_SAVE_PREPARE_CODEC_CONFIG_ABORT_" + errorCode;
                break;
            case 5143:
                error = "ERROR_HW_SAVE_PREPARE_CODEC_START_ABORT_" + errorCode;
                break;
            case 5144:
                error = "ERROR_HW_SAVE_PREPARE_IO_EXCEPTION_" + errorCode;
                break;
            // Codec-stage exceptions start at 5168 (5120 + 48), the HW_CODEC base in the static
            // block: decode, then encode, then other.
            case 5168:
                error = "ERROR_HW_SAVE_DECODE_EXCEPTION_" + errorCode;
                break;
            case 5169:
                error = "ERROR_HW_SAVE_ENCODE_EXCEPTION_" + errorCode;
                break;
            case 5170:
                error = "ERROR_HW_SAVE_OTHER_EXCEPION_" + errorCode;
                break;

            // Video-engine errors run from 5632 to 5644, starting at the base named VE_INVALID in
            // the static block.
            case 5632:
                error = "ERROR_VE_DUPLICATED_START_" + errorCode;
                break;
            case 5633:
                error = "ERROR_VE_NOT_STARTED_" + errorCode;
                break;
            case 5634:
                error = "ERROR_VE_INAVLID_WIDTH_HEIGHT_" + errorCode;
                break;
            case 5635:
                error = "ERROR_VE_INAVLID_FPS_" + errorCode;
                break;
            case 5636:
                error = "ERROR_VE_INAVLID_QUALITY_" + errorCode;
                break;
            case 5637:
                error = "ERROR_VE_INAVLID_FILE_" + errorCode;
                break;
            case 5638:
                error = "ERROR_VE_INAVLID_START_TIME_" + errorCode;
                break;
            case 5639:
                error = "ERROR_VE_INAVLID_DURATION_" + errorCode;
                break;
            case 5640:
                error = "ERROR_VE_CRITICAL_" + errorCode;
                break;
            case 5641:
                error = "ERROR_VE_VIDEO_ENCODER_INIT_" + errorCode;
                break;
            case 5642:
                error = "ERROR_VE_FFMPEG_VIDEO_ENCODER_INIT_" + errorCode;
                break;
            case 5643:
                error = "ERROR_VE_INVALID_MUXER_" + errorCode;
                break;
            case 5644:
                error = "ERROR_VE_FAILED_TO_MUX_MEDIA_" + errorCode;
                break;

            // Native engine errors run from 5888 to 5901, and the group's base 5888 has its own
            // label here.
            case 5888:
                error = "ERROR_VE_NATIVE_BASE_" + errorCode;
                break;
            case 5889:
                error = "ERROR_VE_NATIVE_ALLOC_FAILED_" + errorCode;
                break;
            case 5890:
                error = "ERROR_VE_NATIVE_PARAMETERS_INVALID_" + errorCode;
                break;
            case 5891:
                error = "ERROR_VE_NATIVE_BITMAP_FORMAT_" + errorCode;
                break;
            case 5892:
                error = "ERROR_VE_NATIVE_NO_CONTEXT_" + errorCode;
                break;
            case 5893:
                error = "ERROR_VE_NATIVE_NO_GLOBAL_INSTANCE_" + errorCode;
                break;
            case 5894:
                error = "ERROR_VE_NATIVE_NO_STREAM_FOUND_" + errorCode;
                break;
            case 5895:
                error = "ERROR_VE_NATIVE_DECODER_FOUND_" + errorCode;
                break;
            case 5896:
                error = "ERROR_VE_NATIVE_ENCODER_FOUND_" + errorCode;
                break;
            case 5897:
                error = "ERROR_VE_NATIVE_DUPLICATED_INIT_" + errorCode;
                break;
            case 5898:
                error = "ERROR_VE_NATIVE_DECODE_FAILED_" + errorCode;
                break;
            case 5899:
                error = "ERROR_VE_NATIVE_BUFFER_NOT_READY_" + errorCode;
                break;
            case 5900:
                error = "ERROR_VE_NATIVE_CONTEXT_EXIST_ALREADY_" + errorCode;
                break;
            case 5901:
                error = "ERROR_VE_NATIVE_CONVERT_ERROR_" + errorCode;
                break;
            // Any code without a case, including the static block's two extremes, gets only ERROR_
            // plus the number, e.g. 2147483647 gives ERROR_2147483647.
            default:
                error = "ERROR_" + errorCode;
                break;
        }
        // Every branch assigns error before its break, so the result is never null.
        return error;
    }
}

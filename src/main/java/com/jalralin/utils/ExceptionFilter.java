package com.jalralin.utils;

public class ExceptionFilter {



    /**
     * Returns true for a NullPointerException or SecurityException whose message or stack frames
     * match one of the listed fragments; every other throwable type returns false.
     */
    public static boolean isIgnorableException(Throwable throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();






        String throwClassName = "";
        if (throwable.getClass() != null) {
            throwClassName = throwClassName + throwable.getClass().getName();
        }

        // Matches by exact class name, so subclasses only count when the message mentions the
        // type.
        if (
            throwClassName.equals("java.lang.NullPointerException")
            || (("" + throwable.getMessage()).contains("java.lang.NullPointerException"))
         ) {
            int stackLen = stackTrace.length;


            for (int i = 0; i < stackLen; ++i) {
                // Prefixing "" turns a null frame text or message into the text "null", so
                // contains never throws.
                String className = "" + stackTrace[i].toString();
                if (className.contains("zo.a(SourceFile:172)") ||
                        className.contains("java.util.concurrent.ThreadPoolExecutor.runWorker") ||
                        className.contains("android.webkit.WebViewClassic") ||
                        className.contains("com.google.android.gms.ads.AdActivity.onCreate")) {
                    return true;
                }
            }
        } else if (throwClassName.equals("java.lang.SecurityException")) {

            // A SecurityException mentioning READ_GSERVICES is ignored whatever its stack.
            if ((""+throwable.getMessage()).contains("READ_GSERVICES")) {
                return true;
            }

            int stackLen = stackTrace.length;

            for (int i = 0; i < stackLen; ++i) {
                String className = "" + stackTrace[i].toString();
                if (className.contains("java.util.concurrent.ThreadPoolExecutor.runWorker") ||
                        className.contains("aem.a(SourceFile:44)")) {
                    return true;
                }
            }

        }

        return false;
    }
}

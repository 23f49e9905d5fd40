/*
 * Turns a throwable's printed stack trace into a String by printing it through a PrintWriter into
 * a StringWriter.
 */
package com.jalralin.baseutils.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils {

    public static void noOp() {
    }

    public static String getStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            t.printStackTrace(pw);
        } catch (Throwable ex2) {
            ex2.printStackTrace();
        }
        // If printing throws, whatever was written before the failure is returned.
        return sw.getBuffer().toString();
    }
}

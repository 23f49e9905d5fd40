/*
 * Saves the file and line of stack frame 1 in shared volatile statics and prefixes messages with
 * them as (file:line).
 */
package com.jalralin.track.utils;

public class LogLocation {
    public static volatile String fileName;
    public static volatile int lineNumber;

    public static String formatLocation(String msg) {
        return "(" +  fileName + ":" + lineNumber + ")" + msg;
    }

    public static void captureLocation(StackTraceElement[] stacks) {
        fileName = stacks[1].getFileName();
        String methodName = stacks[1].getMethodName();
        lineNumber = stacks[1].getLineNumber();
    }
}

package com.jalralin.baseutils.utils;

import java.io.File;

public class FileExtensionUtils {

    /**
     * The Unix separator character.
     */
    private static final char UNIX_SEPARATOR = '/';

    /**
     * The Windows separator character.
     */
    private static final char WINDOWS_SEPARATOR = '\\';

    /**
     * The system separator character.
     */
    private static final char SYSTEM_SEPARATOR;

    static {
        Character.toString('.');
        SYSTEM_SEPARATOR = File.separatorChar;
        isWindows();
    }

    /**
     * Determines if Windows file system is in use.
     *
     * @return true if the system is Windows
     */
    static boolean isWindows() {
        // On Android File.separatorChar is '/', so this is false there.
        return SYSTEM_SEPARATOR == WINDOWS_SEPARATOR;
    }

    /**
     * Returns the index of the last extension separator character, which is a dot.
     * <p>
     * This method also checks that there is no directory separator after the last dot. To do this it uses {@link #indexOfLastSeparator(String)} which will handle a file in either Unix or Windows format. The output will be the same as the Unix or Windows operating system.
     * </p>
     * <p>
     * Examples:
     * <pre>
     * indexOfExtension(null) = -1
     * indexOfExtension("foo.txt") = 3
     * indexOfExtension("a.b/c") = -1
     * indexOfExtension("a.b\\c") = -1
     * </pre>
     * </p>
     *
     * @param filename the filename to find the last path separator in, null returns -1
     * @return the index of the last extension separator character, or -1 if there is no such character
     */
    public static int indexOfExtensionDot(final String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf('.');
        int lastSeparator = indexOfLastSeparator(filename);
        // A dot before the last separator belongs to a directory name, so -1. A leading dot
        // counts: ".nomedia" gives 0.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Returns the index of the last directory separator character.
     * <p>
     * This method will handle a file in either Unix or Windows format. The position of the last forward or backslash is returned.
     * </p>
     * <p>
     * The output will be the same irrespective of the machine that the code is running on.
     * </p>
     *
     * @param filename the filename to find the last path separator in, null returns -1
     * @return the index of the last separator character, or -1 if there is no such character
     */
    public static int indexOfLastSeparator(final String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
        // Both separators are checked on every platform. -1 means neither appears.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * Gets the extension of a filename.
     * <p>
     * This method returns the textual part of the filename after the last dot. There must be no directory separator after the dot.
     * </p>
     * <p>
     * The output will be the same irrespective of the machine that the code is running on.
     * </p>
     * <p>
     * Examples:
     * <pre>
     * getExtension(null)         = null
     * getExtension("")           = ""
     * getExtension("README")     = ""
     * getExtension("README.txt") = "txt"
     * getExtension("test.tar.gz") = "gz"
     * getExtension("a.b/c")      = ""
     * getExtension("a.b\\c")     = ""
     * </pre>
     * </p>
     *
     * @param filename the filename to retrieve the extension of.
     * @return the extension of the file or an empty string if none exists or {@code null} if the filename is {@code null}.
     */
    public static String getExtension(final String filename) {
        if (filename == null) {
            return null;
        }
        final int index = indexOfExtensionDot(filename);
        if (index == -1) {
            return "";
        }
        // There is no length limit, unlike FileUtils.getFileExtension: ".nomedia" gives "nomedia",
        // "file." gives "", and "test.tar.gz" gives "gz".
        return filename.substring(index + 1);
    }
}

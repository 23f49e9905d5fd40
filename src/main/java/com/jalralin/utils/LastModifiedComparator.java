/*
 * Orders files by File.lastModified, larger timestamps first. Explicit comparisons avoid
 * overflowing a long difference cast to int, and missing files report 0 so they sort last.
 */
package com.jalralin.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Class that implements file last modified comparator, newest first.
 */
public final class LastModifiedComparator implements Comparator<File> {

    @Override
    public int compare(File file1, File file2) {
        long file2Modified = file2.lastModified();
        long file1Modified = file1.lastModified();
        if (file2Modified < file1Modified) {
            return -1;
        } else if (file2Modified == file1Modified) {
            return 0;
        } else {
            return 1;
        }
    }
}

package com.jalralin.baseutils.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Overwrites the zip at str. Each listed file longer than zero bytes becomes one entry named
     * by its file name alone. Missing files report length 0 and are skipped. Two files sharing a
     * name in different folders give a duplicate entry, which ZipOutputStream rejects with an
     * IOException, ending the zip. Errors are printed, never thrown.
     */
    public static void zipFiles(List<String> zipFileArray, String str) {
        File zipFile = null;
        FileOutputStream out = null;
        ZipOutputStream zipOut = null;
        FileInputStream in = null;
        try {
            out = new FileOutputStream(str);
            zipOut = new ZipOutputStream(new BufferedOutputStream(out));
            byte[] buffer = new byte[1024];
            for (String file : zipFileArray) {
                zipFile = new File(file);
                // empty files are skipped
                if (zipFile.length() > 0) {
                    in = new FileInputStream(zipFile);
                    // Entry names drop the directory, so the archive is flat.
                    zipOut.putNextEntry(new ZipEntry(zipFile.getName()));
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zipOut.write(buffer, 0, len);
                    }
                    zipOut.closeEntry();
                    in.close();
                    in = null;
                }
            }
            zipOut.flush();
            zipOut.close();
            zipOut = null;

            out.close();
            out = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Turns URLs and other strings into file-name-safe keys and reads text back from files or streams.
 * md5 hashes a string to 16 hex digits with toHex and falls back to sanitize when MD5 is
 * unavailable. Both read methods buffer at most about 1 MB and return null rather than throwing.
 */
package com.jalralin.baseutils.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

    /**
     * 将url字符串替换为合法的文件名
     *
     * @param url 字符串
     * @return 字符串
     */
    public static String sanitize(String url) {
        url = url.replaceAll(":", "_");
        url = url.replaceAll("//", "_");
        url = url.replaceAll("/", "_");
        url = url.replaceAll("=", "_");
        url = url.replaceAll(",", "_");
        url = url.replaceAll("&", "_");
        url = url.replaceAll("\\?", "_");
        // Longer results keep only their last 200 characters, so two strings that share those
        // trailing characters map to the same name.
        if (url.length() > 200) {
            return url.substring(url.length() - 200);
        } else {
            return url;
        }
    }

    public static String md5(String s) {
        String sign;
        if (s == null || s.length() == 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            // The 16-byte digest gives 32 hex digits, and characters 8 to 23 form the 16-digit
            // key.
            sign = toHex(md.digest()).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sign = sanitize(s);
        }
        return sign;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 gives "ff". One-digit results are
            // zero-padded, so 10 gives "0a".
            String str = Integer.toHexString(value & 0xff);
            if (str.length() == 1) {
                builder.append('0');
            }
            builder.append(str);
        }
        return builder.toString();
    }

    /**
     * Returns null for a null file, for content over 1024000 bytes, or on any IOException, which
     * includes an unknown charset name raised by toString.
     */
    public static String readFile(File file, String charsetName) {
        if (file == null) {
            return null;
        }

        String content = null;

        ByteArrayOutputStream baos = null;
        FileInputStream fis = null;
        try {
            byte[] buff = new byte[4096];
            baos = new ByteArrayOutputStream(4096);
            fis = new FileInputStream(file);

            int read = 0;
            while ((read = fis.read(buff)) != -1) {
                baos.write(buff, 0, read);
                // The limit is checked after each 4096-byte chunk. Returning here still runs the
                // finally block, which closes both streams.
                if (baos.size() > 1024000) {
                    String warn = "File too large, maybe not a string. " + file.getAbsolutePath();
                    return null;
                }
            }

            content = baos.toString(charsetName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                }
            }
        }

        return content;
    }

    /**
     * Closes the given stream before returning, including after the size limit or an error. Any
     * exception while reading or decoding is printed and yields null.
     */
    public static String readStream(InputStream is, String charsetName) throws IOException {
        if (is == null) {
            return null;
        }

        int read;
        byte[] bytes = new byte[4096];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while ((read = is.read(bytes)) >= 0) {
                baos.write(bytes, 0, read);
                if (baos.size() > 1024000) {
                    return null;
                }
            }

            return new String(baos.toByteArray(), charsetName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            try {
                baos.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }
}

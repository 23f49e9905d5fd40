/*
 * Turns a string into its MD5 digest written as lowercase hex. md5 hashes the string's bytes, and
 * toHex writes each digest byte as two characters through appendHexPair. If the MD5 algorithm is
 * unavailable, md5 returns an empty string.
 */
package com.jalralin.baseutils.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheKeyGenerator {
    public String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes(), 0, string.getBytes().length);
            hash = digest.digest();
            return toHex(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexPair(sb, bytes[i]);
        }
        return sb.toString();
    }

    private void appendHexPair(StringBuffer sb, byte bt) {
        final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
        // For byte 0xA7 the high nibble 0xA gives 'a' and the low nibble 7 gives '7'. Masking
        // keeps a negative byte, sign-extended to int, inside the 0 to 15 index range.
        char c0 = HEX_DIGITS[(bt & 0xf0) >> 4];
        char c1 = HEX_DIGITS[(bt & 0x0f)];
        sb.append(c0);
        sb.append(c1);
    }

}

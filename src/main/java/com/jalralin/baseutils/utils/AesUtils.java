/*
 * Encrypts a string with AES in CBC mode with no padding. The message's UTF-8 bytes become
 * lowercase hex text, which is padded with NUL characters to a multiple of 16 bytes. The key's
 * UTF-8 bytes serve as both the key and the IV. Any failure is printed and returns null instead of
 * throwing.
 */
package com.jalralin.baseutils.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public static byte[] encryptAes(String key, String message) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            String hexMsg = AesUtils.padToBlockSize(AesUtils.bytesToHex(message.getBytes("UTF-8")));
            byte[] input = hexMsg.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            // AES-CBC needs a 16-byte IV, and the key is reused as the IV. So init succeeds only
            // when the key encodes to exactly 16 UTF-8 bytes; any other length throws, and the
            // method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,
                    new IvParameterSpec(key.getBytes("UTF-8")));
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String padToBlockSize(String message) {
        // Always adds 1 to 16 NUL characters: a 10-character input gets 6 and a 32-character input
        // gets a full extra 16. The result is a multiple of 16, as NoPadding requires.
        int padAmount = 16 - message.length() % 16;
        for (int i = 0; i < padAmount; ++i) {
            message += '\0';
        }
        return message;
    }

    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                'd', 'e', 'f'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps a negative byte into 0..255; for example -1 becomes 255,
            // written as "ff" with the high nibble first.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}

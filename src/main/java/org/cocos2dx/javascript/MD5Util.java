/*
 * MD5 of a string's UTF-8 bytes as lowercase hex; toHex is shared with FileUtil for file digests.
 */
package org.cocos2dx.javascript;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * 字符串（UTF-8）的 MD5，小写十六进制
     */
    public static String encodeByMD5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two digits and prints negative bytes unsigned: 0x0a gives 0a
            // and -1 gives ff, so a 16-byte digest gives 32 characters.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}

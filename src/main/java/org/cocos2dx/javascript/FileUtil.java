/*
 * File helpers: an MD5 of a file's content, read in 8 KB chunks and hex-encoded by MD5Util.toHex,
 * an existence check, and a delete that removes only regular files.
 */
package org.cocos2dx.javascript;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
    /**
     * 文件内容的 MD5，小写十六进制；读取失败返回 null
     */
    public static String getMD5String(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. Only the first n bytes are fed to the
            // digest, because the last chunk is usually shorter than the buffer.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return MD5Util.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isFileExists(String filePath) {
        return new File(filePath).exists();
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // A directory or a missing path gives false without any delete being tried.
        return file.isFile() && file.delete();
    }
}

/*
 * Turns a file's bytes or a bitmap into one Base64 string with no line breaks; a file is read
 * whole into memory in 8 KB chunks, and a bitmap is compressed to JPEG first.
 */
package com.velsavex.community.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片转 Base64（不换行）
 */
public class ImageUtil {

    /** The file's bytes as Base64; null when it cannot be read. */
    public static String fileToBase64(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the file, and it may fill less than the whole
            // buffer, so only the first read bytes are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The bitmap as a JPEG in Base64. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is JPEG's highest setting, but the encoding is still lossy and the bytes are
        // usually far larger than at lower settings.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

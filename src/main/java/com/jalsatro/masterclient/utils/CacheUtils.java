/*
 * Measures and empties the app's internal and external cache directories. getCacheSize walks both
 * trees, adds up file lengths and formats the total in 1024-based units. clearCache deletes the
 * contents of each directory but keeps the directories themselves.
 */
package com.jalsatro.masterclient.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Description: 应用缓存（内部与外部缓存目录，含图片缓存）的大小与清除
 */
public class CacheUtils {

    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // A null or missing directory, such as an unavailable external cache, counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Emptied first, since a directory must be empty before delete can remove it.
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Example: 500 gives 500B and 1536 gives 1.50KB; each unit begins at 1024 of the unit
        // below it.
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}

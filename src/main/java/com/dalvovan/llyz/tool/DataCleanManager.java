/*
 * Measures and clears the app's internal and external cache folders. getTotalCacheSize adds up
 * both folder trees with the recursive getFolderSize and turns the byte count into text with
 * getFormatSize. clearAllCache empties the same two folders with deleteDir. A folder that is null
 * or missing counts as empty in both paths.
 */
package com.dalvovan.llyz.tool;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's cache (internal and external cache folders): its size and clearing it.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and getFolderSize
        // then counts that folder as 0 bytes.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * Empties dir recursively but keeps dir itself, so the cache folders still exist after
     * clearing.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists())
            return;
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children) {
                if (child.isDirectory())
                    deleteDir(child);
                // Subfolders are emptied first because File.delete removes only empty directories.
                child.delete();
            }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists())
            return 0;
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                size += getFolderSize(child);
        return size;
    }

    /**
     * Examples: 500 gives "500B", 1536 gives 1.5 KB shown as "1.50KB", and 3145728 gives "3.00MB";
     * sizes past 1024 MB are still shown in MB.
     */
    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1)
            return (long) size + "B";
        double mb = kb / 1024;
        if (mb < 1)
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
    }
}

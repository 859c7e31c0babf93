/*
 * Measures and empties the app's internal and external cache directories by walking each tree
 * recursively. Sizes are summed in bytes and formatted with the largest fitting unit, up to GB.
 */
package com.android.tlkj.gaotang.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部与外部缓存目录）的大小与清理
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // A null dir, such as a missing external cache, or a plain file has no children, so
        // recursion stops there. Only the contents are removed; the top directories stay.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            // Children are emptied first because File.delete cannot remove a non-empty directory.
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // For example, 1536 bytes divides once to 1.5 and prints 1.50KB, while 500 bytes stays at
        // unit 0 and prints 500B with no decimals.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(unit == 0 ? 0 : 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}

/*
 * Reports the total and free space, in bytes, of the internal data partition and of primary
 * external storage, using StatFs on the directory the system returns for each. The two String
 * methods format byte counts for display with the Context stored by the constructor, so an
 * instance must be created before they are called; the long methods need no instance.
 */
package com.king.cpu.monitor;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class DeviceMemoryInfo {
    static Context mContext;

    public DeviceMemoryInfo(Context context) {
        mContext = context;
    }

    public static long getTotalInternalMemorySize() {
        return getTotalSize(Environment.getDataDirectory());
    }

    public static long getAvailableInternalMemorySize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    public static long getTotalExternalMemorySize() {
        return getTotalSize(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableExternalMemorySize() {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    public static String getUsedInternalMemorySize() {
        return Formatter.formatFileSize(mContext, getTotalInternalMemorySize() - getAvailableInternalMemorySize());
    }

    public static String getFreeExternalMemorySize() {
        return Formatter.formatFileSize(mContext, getAvailableExternalMemorySize());
    }

    // The int getters of StatFs work from API 16 on (the long ones need API 18).
    private static long getTotalSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        // The cast to long before the multiply keeps the product from overflowing int: 7,000,000
        // blocks of 4096 bytes is 28,672,000,000, far above the int limit.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    private static long getAvailableSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
}

/*
 * Helpers for external-storage paths and file sizes: getDirSize sums file lengths recursively,
 * formatFileSize turns a byte count into a two-decimal B/KB/MB/GB label, and copyFile streams one
 * file into another.
 */
package com.minevia.android.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 存储目录与文件大小相关的工具
 */
public class ImageFileCreator {

    public static String getSDCARDRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Total size in bytes of the files under dir, sub-folders included; 0 for a missing folder.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null when dir is missing or is not a folder, so a plain file passed in
        // also gives 0.
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getDirSize(file) : file.length();
        }
        return size;
    }

    /**
     * For example 0 gives ".00B", 512 gives "512.00B", 2048 gives "2.00KB" and 3145728 gives "3.00MB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        // Each unit starts at 1024 of the one below, so 1048575 bytes is still shown in KB,
        // rounded to 1024.00KB.
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static void copyFile(String srcPath, String destPath) throws IOException {
        // try-with-resources closes both streams even when a read or write throws. An existing
        // destPath is overwritten, and any IOException goes to the caller.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}

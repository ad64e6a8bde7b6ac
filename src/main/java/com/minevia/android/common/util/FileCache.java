package com.minevia.android.common.util;

import android.content.Context;

import com.anchorer.lib.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 以文件保存的字符串缓存（列表数据、草稿等）。每个名字对应应用私有目录下的一个文件夹，key 即文件名。
 */
public class FileCache {
    private File dir;

    private FileCache(Context context, String name) {
        dir = new File(context.getApplicationContext().getFilesDir(), name);
        dir.mkdirs();
    }

    /**
     * A cache over the folder name in the application's files directory; caches of one name share
     * their files.
     */
    public static FileCache getInstanc(Context context, String name) {
        return new FileCache(context, name);
    }

    /**
     * The stored text, or null when nothing is stored under key.
     */
    public String readStrFromFile(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data;
            try {
                data = ImageUtils.read(in);
            } finally {
                in.close();
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces what is stored under key. A write error is logged and leaves no usable entry.
     */
    public void writeStrToFile(String content, String key) {
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.e("DYJ", "FileCache writeStrToFile Exception", e);
        }
    }

    public void deleteFile(String key) {
        new File(dir, key).delete();
    }
}

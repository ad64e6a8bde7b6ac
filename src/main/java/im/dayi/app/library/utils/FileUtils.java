/*
 * Writes a string under a key through the FileCache named "DayiStudent", using the application
 * context.
 */
package im.dayi.app.library.utils;

import com.minevia.android.common.util.FileCache;

import im.dayi.app.student.CoreApplication;

/**
 * 文件读写工具：字符串存在列表缓存目录（与 BaseListFragment 读取缓存的目录相同）。
 */
public class FileUtils {

    public static void writeStrToFile(String content, String key) {
        FileCache.getInstanc(CoreApplication.getContext(), "DayiStudent").writeStrToFile(content, key);
    }
}

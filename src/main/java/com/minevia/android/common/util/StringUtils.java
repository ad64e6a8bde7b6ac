package com.minevia.android.common.util;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The items joined with commas, e.g. [a, b] gives "a,b"; an empty list gives "".
     */
    public static String listToStr(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Milliseconds as "mm:ss", e.g. 75000 gives "01:15".
     */
    public static String formatAudioDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

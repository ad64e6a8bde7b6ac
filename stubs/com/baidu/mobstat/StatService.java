// Stand-in for Baidu Mobstat's StatService (not served by any registry): page statistics are
// neither collected nor sent, so both calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

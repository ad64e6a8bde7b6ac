// Stand-in for the Getui push manager (not served by any registry): there is no push service, so
// initialize starts nothing; the app's push receiver runs only from broadcasts sent to it.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Log.d("PushManager", "initialize: no push service in this build");
    }
}

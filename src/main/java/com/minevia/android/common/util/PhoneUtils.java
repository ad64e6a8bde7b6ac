package com.minevia.android.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /**
     * The SIM's own phone number, or null when it is unknown.
     */
    public static String getTELNO(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getLine1Number();
    }
}

/*
 * Delivers at most one location for each getLocation call. It picks the best enabled provider,
 * answers at once with that provider's last known fix when there is one, and otherwise asks for a
 * single update delivered on the main looper.
 */
package com.minevia.android.common.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 获取一次设备位置：有最近的已知位置时直接返回，否则请求一次定位。没有可用的定位方式时回调 null。
 */
public class LocationHelper {

    public interface LocationCallback {
        void gotLocation(Location location);
    }

    public void getLocation(Context context, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers, which is why a null result is
        // checked next.
        String provider = manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            callback.gotLocation(null);
            return;
        }
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            callback.gotLocation(last);
            return;
        }
        manager.requestSingleUpdate(provider, callback::gotLocation, Looper.getMainLooper());
    }
}

// Stand-in for the old AMap location manager (not served by any registry): there is no location
// service, so a request gets no fix: the listener is called back once with an error code, unless
// its updates were removed first.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class LocationManagerProxy {
    /** Error code of the answer every request gets: no location service in this build. */
    private static final int ERROR_NO_SERVICE = 1;
    private static LocationManagerProxy instance;
    private final Set<AMapLocationListener> listeners = new HashSet<>();


    private LocationManagerProxy() {
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        return instance;
    }

    public void requestLocationData(final String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        listeners.add(listener);
        post(new Runnable() {
            @Override
            public void run() {
                if (listeners.remove(listener)) listener.onLocationChanged(new AMapLocation(provider,
                        new AMapLocException(ERROR_NO_SERVICE, "no location service")));
            }
        });
    }

    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        listeners.clear();
        instance = null;
    }

    /** Callbacks run later on the main thread, as the service's answers would. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

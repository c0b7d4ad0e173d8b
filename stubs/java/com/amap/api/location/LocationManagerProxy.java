// Stand-in for the old Amap location SDK's com.amap.api.location.LocationManagerProxy (that SDK is
// not served by any registry reached here): a location device's stand-in. Only the members the app
// calls.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * requestLocationData delivers one fix to the listener, later, on the main looper, as a device
 * would. The fix comes from the system properties stub.location.lat and stub.location.lng (and
 * optionally stub.location.address); when they are not set, the device has no fix and the
 * delivered AMapLocation reports the non-zero error code ERROR_NO_FIX instead.
 */
public class LocationManagerProxy {

    /** Error code reported when no location is configured (any non-zero code means failure). */
    public static final int ERROR_NO_FIX = 12;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> mPending = new HashMap<>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        if (listener == null) {
            return;
        }
        removeUpdates(listener);
        final AMapLocation location = currentLocation(provider);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                mPending.remove(listener);
                listener.onLocationChanged(location);
            }
        };
        mPending.put(listener, delivery);
        mHandler.post(delivery);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable delivery = mPending.remove(listener);
        if (delivery != null) {
            mHandler.removeCallbacks(delivery);
        }
    }

    public void destroy() {
        for (Runnable delivery : mPending.values()) {
            mHandler.removeCallbacks(delivery);
        }
        mPending.clear();
    }

    private static AMapLocation currentLocation(String provider) {
        AMapLocation location = new AMapLocation(provider == null ? LocationProviderProxy.AMapNetwork : provider);
        String lat = System.getProperty("stub.location.lat");
        String lng = System.getProperty("stub.location.lng");
        try {
            if (lat != null && lng != null) {
                location.setLatitude(Double.parseDouble(lat.trim()));
                location.setLongitude(Double.parseDouble(lng.trim()));
                location.setAccuracy(30f);
                location.setTime(System.currentTimeMillis());
                location.setAddress(System.getProperty("stub.location.address", ""));
                return location;
            }
        } catch (NumberFormatException e) {
            // falls through to the no-fix answer below
        }
        location.setAMapException(new AMapLocation.AMapLocException(ERROR_NO_FIX, "no location fix"));
        return location;
    }
}

// Stand-in for the old Amap location SDK's com.amap.api.location.AMapLocationListener (that SDK
// is not served by any registry reached here). Like the real one it extends Android's
// LocationListener, whose callbacks the app also overrides.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}

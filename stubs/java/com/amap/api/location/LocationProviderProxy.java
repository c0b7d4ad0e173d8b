// Stand-in for the old Amap location SDK's com.amap.api.location.LocationProviderProxy (that SDK
// is not served by any registry reached here). Only the member the app calls.
package com.amap.api.location;

public class LocationProviderProxy {
    /** Amap's network ("lbs") location provider. */
    public static final String AMapNetwork = "lbs";

    private LocationProviderProxy() {
    }
}

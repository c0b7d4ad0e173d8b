// Stand-in for the old Amap location SDK's com.amap.api.location.AMapLocation (that SDK is not
// served by any registry reached here). Only the members the app calls. Like the real one it is an
// android.location.Location, so it can be handed on to a map's OnLocationChangedListener.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** The outcome of a fix: error code 0 means a good fix. */
    public static class AMapLocException {
        private final int mErrorCode;
        private final String mErrorMessage;

        public AMapLocException(int errorCode, String errorMessage) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }

    private AMapLocException mException = new AMapLocException(0, "success");
    private String mAddress;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocException getAMapException() {
        return mException;
    }

    public void setAMapException(AMapLocException exception) {
        mException = exception;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}

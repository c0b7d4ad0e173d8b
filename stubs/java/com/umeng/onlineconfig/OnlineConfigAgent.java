// Stand-in for Umeng's com.umeng.onlineconfig.OnlineConfigAgent (the online-config SDK is not
// served by any registry reached here). Only the members the app calls.
package com.umeng.onlineconfig;

import android.content.Context;

/** Online parameters come from a server that does not exist here, so an update fetches nothing. */
public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** Would fetch the online parameters; there is no config server, so nothing changes. */
    public void updateOnlineConfig(Context context) {
    }
}

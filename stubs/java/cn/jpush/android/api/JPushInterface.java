// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the push SDK is not served by
// any registry reached here). Only the members the app calls; nothing here needs a push server.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;

public class JPushInterface {

    /** The broadcast action of a custom (in-app) message, delivered to the app's own receiver. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    /** The custom message's text in that broadcast. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private JPushInterface() {
    }

    /** Reports success (code 0) back through the callback, as a device is told locally. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, Collections.<String>emptySet());
        }
    }

    /** Activity resumed: nothing to report without a push service. */
    public static void onResume(Context context) {
    }

    /** Activity paused: nothing to report without a push service. */
    public static void onPause(Context context) {
    }
}

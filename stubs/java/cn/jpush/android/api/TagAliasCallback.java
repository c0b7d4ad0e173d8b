// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (the push SDK is not served
// by any registry reached here). Only the member the app calls.
package cn.jpush.android.api;

import java.util.Set;

/** Told the outcome of JPushInterface.setAlias: responseCode 0 means the alias was set. */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

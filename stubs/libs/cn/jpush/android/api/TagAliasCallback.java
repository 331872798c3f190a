/*
 * Stand-in of the JPush SDK (cn.jpush.android, not served by any registry), written from the app's calls:
 * the answer to setAliasAndTags (code 0 = success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

/*
 * Stand-in for the push SDK's alias/tag callback (the push service can't be had here; see README).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

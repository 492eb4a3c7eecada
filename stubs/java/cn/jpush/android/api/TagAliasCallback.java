// Stand-in for the JPush client SDK (cn.jpush.android.api.TagAliasCallback), which no registry
// serves here. Written from the app's calls.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of JPushInterface.setAlias: responseCode 0 is success; alias and tags as set.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

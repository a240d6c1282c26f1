// Stand-in for JPush's TagAliasCallback (cn.jpush.android.api; the JPush SDK is not served and
// there is no push server here): the answer to setting tags or an alias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** responseCode 0 is success. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}

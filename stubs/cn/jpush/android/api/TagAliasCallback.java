// Stand-in for JPush (a push service, not served by any registry): the answer of setting tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}

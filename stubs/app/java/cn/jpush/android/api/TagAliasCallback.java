// Stands in for the push service client's callback interface (JPush SDK, cn.jpush.android.api.TagAliasCallback).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	public void gotResult(int code, String alias, Set<String> tags);
}

// Stand-in for the push SDK's tag and alias callback (the SDK is not served by a registry).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}

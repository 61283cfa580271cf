// Stand-in for the kinside multi-platform layer that loads PlatformRaltaTec (not the real host)
package com.dorvazo.kinside.callback;

import com.dorvazo.kinside.platform.bean.KUserInfo;

public interface KLoginCallback {
	void onSuccess(KUserInfo aUserInfo, Object aExtra, boolean aIsNew);

	void onFailed(String aMessage);
}

// Stand-in for the kinside multi-platform layer that loads PlatformRaltaTec (not the real host)
package com.dorvazo.kinside.callback;

import com.dorvazo.kinside.platform.bean.KOrderInfo;

public interface KPayCallback {
	void onUnknownResult(KOrderInfo aOrder);
}

// Stand-in for the kinside multi-platform layer that loads PlatformRaltaTec (not the real host)
package com.dorvazo.kinside.platform.bean;

public class KRoleInfo {
	private final int mRoleRank;

	public KRoleInfo(int aRoleRank) {
		mRoleRank = aRoleRank;
	}

	public int getRole_rank() {
		return mRoleRank;
	}
}

// Stand-in for the kinside multi-platform layer that loads PlatformRaltaTec (not the real host)
package com.dorvazo.kinside.platform.bean;

public class KUserInfo {
	public final String mUid, mUname, mNick, mToken, mSession, mExtra;

	public KUserInfo(String aUid, String aUname, String aNick, String aToken,
			String aSession, String aExtra) {
		mUid = aUid;
		mUname = aUname;
		mNick = aNick;
		mToken = aToken;
		mSession = aSession;
		mExtra = aExtra;
	}
}

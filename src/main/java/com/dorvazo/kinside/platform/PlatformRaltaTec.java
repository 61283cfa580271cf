/*
 * Bridges the game's platform interface to the Raltatec Android SDK, fetching the SDK instance
 * from the current Activity on each call to forward login, logout, top-up and analytics events.
 * mActivity is refreshed by init and by the start, restart and resume callbacks, so init must run
 * before login, logout, pay or the role methods use it. Login finishes on one of two paths: the
 * authenticate listener reports an existing session directly, or it opens the SDK's own login
 * screen, whose result arrives in onActivityResult. Both paths set isLogin and notify the callback
 * stored by login. roleRank, set by enterGame and roleUpgrade, decides the flag passed to the SDK
 * top-up call.
 */
package com.dorvazo.kinside.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dorvazo.kinside.callback.KExitCallback;
import com.dorvazo.kinside.callback.KLoginCallback;
import com.dorvazo.kinside.callback.KLogoutCallback;
import com.dorvazo.kinside.callback.KPayCallback;
import com.dorvazo.kinside.callback.KPlatformInitCallback;
import com.dorvazo.kinside.platform.bean.KOrderInfo;
import com.dorvazo.kinside.platform.bean.KPayInfo;
import com.dorvazo.kinside.platform.bean.KRoleInfo;
import com.dorvazo.kinside.platform.bean.KUserInfo;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

import org.json.JSONObject;

public class PlatformRaltaTec extends AbsPlatform {

	/**
	 * Set to true on either login path and reset to false only by logout.
	 */
	private boolean isLogin = false;
	private Activity mActivity = null;

	private boolean isLandscape = true;// 游戏画面是否横屏
	private boolean isDebug = true; // 游戏是否处于测试阶段

	private String appId = null;// 应用唯一标识
	private String packtId = null; // 应用包名
	private String signKey = null; // 订单签名密钥

	private String pcustom = null;
	private int roleRank = 0;

	/**
	 * Kept after login returns, because the SDK login screen delivers its result to
	 * onActivityResult rather than to login's caller.
	 */
	private KLoginCallback loginCallback;

	Handler mHandler = new Handler();

	/**
	 * Only the orientation and debug flags are kept; payConfig is ignored.
	 */
	@Override
	public void setParam(JSONObject payConfig, boolean isLandscape,
			boolean isDebug) {

		this.isLandscape = isLandscape;
		this.isDebug = isDebug;

	}

	@Override
	public int getInitLocation() {
		return 1;
	}

	@Override
	public String getPlatformVersion() {
		return "2.0.0";
	}

	@Override
	public String getPlatformID() {
		return "mgameandroid";
	}

	@Override
	public boolean isLogin() {
		return isLogin;
	}

	@Override
	public void onRestart(Activity activity) {
		mActivity = activity;

	}

	@Override
	public void onStart(Activity activity) {
		mActivity = activity;

	}

	@Override
	public void onResume(Activity activity) {
		// Besides refreshing mActivity, each resume reports app activation and an activity start
		// under the fixed name "Main Activity".
		mActivity = activity;
		RaltatecAndroidSdk.getInstance(activity).events()
				.onActivateApp(activity);
		RaltatecAndroidSdk.getInstance(activity).events()
				.onActivityStart(activity, "Main Activity");

	}

	@Override
	public void onPause(Activity activity) {
		// Reports activation and then deactivation to the SDK, in that order.
		RaltatecAndroidSdk.getInstance(activity).events()
				.onActivateApp(activity);
		RaltatecAndroidSdk.getInstance(activity).events()
				.onDeactivateApp(activity);
	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestory(Activity activity) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

		Log.e("renzhe", "onActivityResult requestCode:" + requestCode
				+ " Constants:1");
		// Dispatches on the request code: the login branch notifies loginCallback, while the
		// server-selection branch only logs.
		if (requestCode == Constants.KMgLoginRequestCode) {
			Log.e("renzhe", "KMgLoginRequestCode resultCode:" + resultCode
					+ "Activity.RESULT_OK:" + Activity.RESULT_OK);
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK, a result that converts to a null member still counts as a failed
				// login.
				SMember m = RaltatecAndroidSdk.IntentToMember(data);
				Log.e("renzhe", "======m" + m);
				if (m != null) {
					Log.e("renzhe", "登陆成功 id：" + m.getId() + " name:"
							+ m.getUsername());

					final String uid = String.valueOf(m.getId());
					final String token = m.getToken();
					final String uname = m.getUsername();
					// Builds the same user info as the authenticate path in login: id, username
					// and token, with the other string fields empty.
					isLogin = true;

					// 登陆回调
					loginCallback.onSuccess(new KUserInfo(uid, uname, "",
							token, "", ""), null, true);
				}

				if (m == null) {
					Log.e("renzhe", "=登陆失败=");
					loginCallback.onFailed("登陆失败");
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.e("renzhe", "登陆取消");
				loginCallback.onFailed("登陆取消");
			}

		} else if (requestCode == Constants.KMgServerSelectionRequestCode) {

			Log.d("renzhe", "Coming from displayServerSelection()");

			// A selected server is logged but never stored, so pay takes its server id from the
			// payment info instead.
			if (resultCode == Activity.RESULT_OK) {

				SGameServer gs = RaltatecAndroidSdk.IntentToServer(data);
				if (gs != null) {
					Log.d("renzhe", "server id: " + gs.getId());
					Log.d("renzhe", "server name: " + gs.getName());
					Log.d("renzhe", "server address: " + gs.getAddress());
					Log.d("renzhe",
							"server base address: " + gs.getBaseAddress());
				} else {
					Log.d("renzhe", "Server is null");
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.d("renzhe", "Operation is cancelled");
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	/**
	 * The Application overload does nothing and never calls the callback. Only the Activity
	 * overload below reports success.
	 */
	@Override
	public void init(Application application, final KPlatformInitCallback callback) {

	}

	@Override
	public void init(Activity activity, final KPlatformInitCallback callback) {

		Log.e("renzhe", "init");
		// The activity is stored before success is reported, so a login started from the init
		// callback already has mActivity.
		mActivity = activity;
		callback.initSuccess();
	}

	@Override
	public void login(final KLoginCallback callback) {
		loginCallback = callback;
		// Wraps the process-wide default handler on every login call: uncaught exceptions on
		// threads without their own handler are printed, then handed on to the previous handler.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				if (previous != null) previous.uncaughtException(thread, ex);
			}
		});
		// An exception thrown synchronously by the SDK is printed and swallowed, and the login
		// callback then hears neither success nor failure.
		try {

			Log.e("renzhe", "login");
			// 自动登陆，如果未登陆，弹出登陆界面
			RaltatecAndroidSdk.getInstance(mActivity).authenticate(
					new AuthenticationManagerListener() {
						@Override
						public void onAuthenticated(TError error, String message,
								SMember member) {
							// Any error other than KErrNone opens the SDK login screen. Nothing is
							// reported here in that case, and the login branch of onActivityResult
							// is the only other place that notifies loginCallback.
							if (error == TError.KErrNone) {
								String uid = String.valueOf(member.getId());
								String token = member.getToken();
								String uname = member.getUsername();
								Log.e("renzhe", "用户已经登录" + "  uid:" + uid
										+ " uname:" + uname);
								isLogin = true;
								// 登陆回调
								loginCallback
										.onSuccess(new KUserInfo(uid, uname,
												"", token, "", ""), null, true);
							} else {
								Log.e("renzhe", "用户未登录");
								RaltatecAndroidSdk.getInstance(
										PlatformRaltaTec.this.mActivity)
										.login();
							}
						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void logout(KLogoutCallback callback) {

		Log.e("renzhe", "登出");
		// Success is reported right after silentLogout returns, without waiting for any SDK
		// confirmation.
		RaltatecAndroidSdk.getInstance(mActivity).silentLogout();
		isLogin = false;
		callback.onSuccess();

	}

	@Override
	public void pay(final String innerOrderID, String notifyUrl,
			KPayInfo payInfo, KPayCallback callback) {

		// A server id that is not numeric throws NumberFormatException before any SDK call is
		// made.
		long sid = Long.parseLong(payInfo.getServer_ID());
		Log.e("renzhe", "支付 sid:" + sid);
		RaltatecAndroidSdk.getInstance(mActivity).setServerInfo(sid);
		// The flag is true only when roleRank is 16 or more. roleRank stays 0 until enterGame or
		// roleUpgrade has run.
		RaltatecAndroidSdk.getInstance(mActivity).topUp(roleRank > 15);

		// The product of count and price is cast to int, which drops any fraction; a product of
		// 29.97 becomes 29.
		int money = (int) (payInfo.getProduct_count() * payInfo
				.getProduct_price());
		RaltatecAndroidSdk.getInstance(mActivity).events()
				.onTopup(money, 250.0, "IDR");

		// innerOrderID fills both id fields of the order.
		final KOrderInfo order = new KOrderInfo(innerOrderID, innerOrderID,
				payInfo.getCustom_define(), "1");

		// The top-up result is not awaited, so the order goes back as an unknown result instead of
		// a success or a failure.
		callback.onUnknownResult(order);

	}

	/**
	 * Exit page, user center, BBS and feedback are all reported as absent, and their action
	 * methods do nothing.
	 */
	@Override
	public boolean hasExitPage() {

		return false;
	}

	@Override
	public void exitPage(KExitCallback callback) {

	}

	@Override
	public boolean hasUserCenter() {

		return false;
	}

	@Override
	public void userCenter() {

	}

	@Override
	public void antiAddiction() {

	}

	@Override
	public void realNameSignIn() {

	}

	@Override
	public void showPausePage() {

	}

	@Override
	public boolean hasBBS() {

		return false;
	}

	@Override
	public void enterBBS() {

	}

	@Override
	public boolean hasFeedBack() {

		return false;
	}

	@Override
	public void userFeedBack() {

	}

	@Override
	public void createRole(KRoleInfo roleInfo) {
		// The same fixed character label is sent whatever roleInfo holds.
		RaltatecAndroidSdk.getInstance(mActivity).events()
				.onCharacterCreation("male-human-paladin");
	}

	@Override
	public void roleUpgrade(KRoleInfo roleInfo) {

		// Stores the rank for pay's top-up flag, then reports the new level.
		roleRank = roleInfo.getRole_rank();
		RaltatecAndroidSdk.getInstance(mActivity).events()
				.onAchieveLevel(roleRank);
	}

	@Override
	public void enterGame(KRoleInfo roleInfo) {
		// Only records the rank; no SDK event is sent.
		roleRank = roleInfo.getRole_rank();
	}

	@Override
	public void submitExtendData(KRoleInfo roleInfo) {

	}

	@Override
	public void showBalance() {

	}

	/**
	 * This method and the two after it return null.
	 */
	@Override
	public String PakgeName() {
		return null;
	}

	@Override
	public String Pcustom() {
		return null;
	}

	@Override
	public String ProductVersion() {
		return null;
	}

}

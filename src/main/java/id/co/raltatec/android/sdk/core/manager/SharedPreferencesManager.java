/*
 * Stores and reads the SDK's per-user settings: last username and full name, token, last game
 * server, last action, VIP and guest flags, Click & Play data, and a per-SKU map of last Google
 * Wallet transaction IDs. getInstance returns one shared instance. initL rebuilds every key name
 * and reopens the preferences file whenever a different Context is passed in, so every save and
 * load method depends on a successful getInstance call first. Writes go through
 * SharedPreferences.Editor.apply, which updates memory at once and writes to disk in the
 * background. Several loaders swallow exceptions and return a fallback value.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

import java.util.HashMap;

/**
 * Process-wide singleton over one SharedPreferences file per product ID. Every key is prefixed
 * with the file name. For example, product ID 12 gives the file
 * "id.co.raltatec.android.sdk.shared_prefs.p12" and the token key
 * "id.co.raltatec.android.sdk.shared_prefs.p12.mg_token".
 */
public class SharedPreferencesManager {
	
	private static final String KTag = "SharedPreferencesManager";
	private static final String KName = "id.co.raltatec.android.sdk.shared_prefs";
	/**
	 * Shared across the process. It is set back to null whenever initialisation fails, so the next
	 * getInstance call starts again from a new object.
	 */
	private static SharedPreferencesManager mInstance = null;
	/**
	 * Compared by reference in initL so that passing the same Context again skips all key
	 * rebuilding.
	 */
	private Context mContext = null;
	private SharedPreferences mSharedPrefs = null;
	private String mName = null;
	
	/**
	 * Each of these fields holds a full key name built in initL from mName and a fixed suffix, for
	 * example mName plus ".last_server.id". They stay null until initL has run.
	 */
	private String mLastUsername;
	private String mLastFullname;
	private String mLastServerId;
	private String mLastServerServerId;
	private String mLastServerNumber;
	private String mLastServerName;
	private String mLastServerUnderMaintenance;
	private String mLastServerAddress;
	private String mLastServerVersionCode;
	private String mMgToken;
	private String mLastActionId;
	private String mLastActionDetail;
	private String mIsVip;
	private String mIsTemporaryGuest;
	private String mClickAndPlayToken;
	private String mClickAndPlayIsTemporaryGuest;
	private String mIsLoginFromClickAndPlay;
	private String mLastGWTxnId;
	
	/**
	 * Gson serialises the SKU-to-transaction-ID map wrapped in this object, so the stored JSON
	 * carries the map under a field named map.
	 */
	public class MapWrapper {
		private HashMap<String, String> map; 
	 
		public HashMap<String, String> getMap() {
			return this.map;
		}
		
		public void setMap(HashMap<String, String> aMap) {
			this.map = aMap;
		}
	}
	
	private SharedPreferencesManager() {
	
	}

	/**
	 * Does work only when aContext differs from the context already held. A null context, or a
	 * manifest without a product ID, throws NullPointerException, which getInstance catches.
	 */
	private void initL(Context aContext) {
		if (aContext == null) {
			Log.d(KTag, "Null context passed to preference manager.");
			
			throw new NullPointerException("Context is not ready.");
		}
		
		if (aContext != mContext) {
			mContext = aContext;
			
			String productId = ManifestData.getProductId(mContext);
			if (productId == null)
				throw new NullPointerException("Product ID is not specified.");
			
			mName = String.format("%s.p%s", KName, productId);
			
			mLastUsername = String.format("%s.%s", mName, "last_username");
			mLastFullname = String.format("%s.%s", mName, "last_fullname");
			mLastServerId = String.format("%s.%s", mName, "last_server.id");
			mLastServerServerId = String.format("%s.%s", mName, "last_server.server_id");
			mLastServerNumber = String.format("%s.%s", mName, "last_server.number");
			mLastServerName = String.format("%s.%s", mName, "last_server.name");
			mLastServerUnderMaintenance = String.format("%s.%s", mName, "last_server.under_maintenance");
			mLastServerAddress = String.format("%s.%s", mName, "last_server.address");
			mLastServerVersionCode = String.format("%s.%s", mName, "last_server.version_code");
			mMgToken = String.format("%s.%s", mName, "mg_token");
			mLastActionId = String.format("%s.%s", mName, "last_action.id");
			mLastActionDetail = String.format("%s.%s", mName, "last_action.detail");
			mIsVip = String.format("%s.%s", mName, "is_vip");
			mIsTemporaryGuest = String.format("%s.%s", mName, "is_temporary_guest");
			mClickAndPlayToken = String.format("%s.%s", mName, "click_and_play_token");
			mClickAndPlayIsTemporaryGuest = String.format("%s.%s", mName, "click_and_play_is_temporary_guest");
			mIsLoginFromClickAndPlay = String.format("%s.%s", mName, "login_from_click_and_play");
			mLastGWTxnId = String.format("%s.%s", mName, "last_gw_txn_id");
			
			// MODE_PRIVATE limits the file to this app's user ID.
			mSharedPrefs = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
		}
	}
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Returns null when aContext is null or when initL throws; in the second case any existing
	 * instance is also dropped.
	 */
	public static SharedPreferencesManager getInstance(Context aContext) {
		SharedPreferencesManager ret = null;
			
		if (aContext != null) {
			if (mInstance == null) {
				mInstance = new SharedPreferencesManager();
				try {
					mInstance.initL(aContext);
				} catch (Exception e) {
					Log.e(KTag, "Failed to instantiate preference manager.", e);
					mInstance = null;
				}
				
				ret = mInstance;
			} else {
				try {
					mInstance.initL(aContext);
				} catch (Exception e) {
					Log.e(KTag, "Failed to initialize preference manager.", e);
					mInstance = null;
				}
				
				ret = mInstance;
			}		
		}
		
		return ret;	
	}
	
	// Save and load last username
	public void saveLastUsername(String aUsername) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(mLastUsername, aUsername);
        editor.apply();
	}
	
	
	/**
	 * Returns the empty string, not null, when nothing has been saved. It returns null only if
	 * reading throws, for instance when the key holds a non-string value.
	 */
	public String loadLastUsername() {
		String ret = null;
		
		try {
			ret = mSharedPrefs.getString(mLastUsername, "");
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}
	
	// Save and load last fullname
	public void saveLastFullname(String aFullname) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(mLastFullname, aFullname);
        editor.apply();
	}
	
	public String loadLastFullname() {
		String ret = null;
		
		try {
			ret = mSharedPrefs.getString(mLastFullname, "");
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}
	
	/**
	 * Writes username, full name, token and both flags through a single editor, so they are
	 * applied together. aMember must not be null.
	 */
	public void saveMember(SMember aMember) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(mLastUsername, aMember.getUsername());
		editor.putString(mLastFullname, aMember.getFullname());
		editor.putString(mMgToken, aMember.getToken());
		editor.putBoolean(mIsVip, aMember.getIsVip());
		editor.putBoolean(mIsTemporaryGuest, aMember.getIsTemporaryGuest());
        editor.apply();
	}
	
	// Save and load last server
	public void saveLastServer(SGameServer aServer) {
		// A null server is stored as sentinel values with id -1, which loadLastServer reads back
		// as no server.
		if (aServer != null) {
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putLong(mLastServerId, aServer.getId());
			editor.putLong(mLastServerServerId, aServer.getServerId());
			editor.putInt(mLastServerNumber, aServer.getNumber());
			editor.putString(mLastServerName, aServer.getName());
			editor.putBoolean(mLastServerUnderMaintenance, aServer.isUnderMaintenance());
			editor.putString(mLastServerAddress, aServer.getAddress());
			editor.putInt(mLastServerVersionCode, aServer.getVersionCode());
	        editor.apply();
		} else {
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putLong(mLastServerId, -1);
			editor.putLong(mLastServerServerId, -1);
			editor.putInt(mLastServerNumber, -1);
			editor.putString(mLastServerName, "");
			editor.putBoolean(mLastServerUnderMaintenance, false);
			editor.putString(mLastServerAddress, "");
			editor.putInt(mLastServerVersionCode, -1);
	        editor.apply();
		}
	}
	
	/**
	 * Rebuilds the server from the seven stored fields. An id of -1, whether never saved or
	 * cleared by saveLastServer(null), yields null, as does any read failure.
	 */
	public SGameServer loadLastServer() {
		SGameServer ret = null;
		
		try {		
			long id = mSharedPrefs.getLong(mLastServerId, -1);
			long server_id = mSharedPrefs.getLong(mLastServerServerId, -1);
			int number = mSharedPrefs.getInt(mLastServerNumber, -1);
			String name = mSharedPrefs.getString(mLastServerName, "");
			boolean under_maintenance = mSharedPrefs.getBoolean(mLastServerUnderMaintenance, false);
			String address = mSharedPrefs.getString(mLastServerAddress, "");
			int version_code = mSharedPrefs.getInt(mLastServerVersionCode, -1);
			
			if (id == -1)
				ret = null;
			else
				ret = new SGameServer(id, server_id, number, name, under_maintenance, address, version_code);
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}
	
	// Save and load MG Token
	public void saveMgToken(String aMgToken) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(mMgToken, aMgToken);
        editor.apply();
	}
	
	/**
	 * Defaults to the empty string when no token is stored, which authenticateMgTokenL reports as
	 * KErrBadDescriptor rather than KErrNotFound.
	 */
	public String loadMgToken() {
		String ret = null;
		
		try {
			ret = mSharedPrefs.getString(mMgToken, "");
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}
	
	// Save and load last action ID
	public void saveLastAction(int aActionId) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt(mLastActionId, aActionId);
        editor.apply();
	}
	
	public void saveLastAction(int aActionId, int aActionDetail) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt(mLastActionId, aActionId);
		editor.putInt(mLastActionDetail, aActionDetail);
        editor.apply();
	}
	
	/**
	 * Returns -1 when nothing has been saved or the read fails.
	 */
	public Integer loadLastActionId() {
		Integer ret = -1;
		
		try {
			ret = mSharedPrefs.getInt(mLastActionId, -1);
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}
	
	public Integer loadLastActionDetail() {
		Integer ret = -1;
		
		try {
			ret = mSharedPrefs.getInt(mLastActionDetail, -1);
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}
	
	// Save and load IsVip
	public void saveIsVip(boolean isVip) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean(mIsVip, isVip);
        editor.apply();
	}
	
	/**
	 * Not wrapped in try/catch, so a read failure reaches the caller; among the boolean loaders
	 * only loadIsLoginFromClickAndPlay catches.
	 */
	public boolean loadIsVip() {
		return mSharedPrefs.getBoolean(mIsVip, false);
	}
	
	// Save and load IsTemporaryGuest
	public void saveIsTemporaryGuest(boolean isTemporaryGuest) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean(mIsTemporaryGuest, isTemporaryGuest);
        editor.apply();
	}
	
	public boolean loadIsTemporaryGuest() {
		return mSharedPrefs.getBoolean(mIsTemporaryGuest, false);
	}
	
	// Load/save token provided for Click & Play
	public void saveClickAndPlayToken(String aClickAndPlayToken) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(mClickAndPlayToken, aClickAndPlayToken);
        editor.apply();
	}
	
	public String loadClickAndPlayToken() {
		String ret = null;
		
		try {
			ret = mSharedPrefs.getString(mClickAndPlayToken, "");
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}

	// Load/save is_temporary_guest flag provided for Click & Play
	public boolean loadClickAndPlayIsTemporaryGuest() {
		return mSharedPrefs.getBoolean(mClickAndPlayIsTemporaryGuest, false);
	}
	
	public void saveClickAndPlayIsTemporaryGuest(boolean isClickAndPlayTemporaryGuest) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean(mClickAndPlayIsTemporaryGuest, isClickAndPlayTemporaryGuest);
        editor.apply();		
	}

	// Load/save bool value indicating login using Click&Play
	public void saveIsLoginFromClickAndPlay(boolean aIsLoginFromClickAndPlay) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean(mIsLoginFromClickAndPlay, aIsLoginFromClickAndPlay);
        editor.apply();		
	}
	
	public boolean loadIsLoginFromClickAndPlay() {
		boolean ret = false;
		
		try {
			ret = mSharedPrefs.getBoolean(mIsLoginFromClickAndPlay, false);
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}
	
	// Save and load the Google Wallet Last Transaction Id
	public void saveLastGoogleWalletTxnId(String aSku, String aLastGWTxnId) {
		Gson gson = new Gson();
		MapWrapper mw = new MapWrapper();
		HashMap<String, String> lastTxnMap = loadLastGoogleWalletTxnIdMap();
		if (lastTxnMap == null)
			lastTxnMap = new HashMap<String, String>();
		
		lastTxnMap.put(aSku, aLastGWTxnId);
		mw.setMap(lastTxnMap);
		
		String lastTxnStr = gson.toJson(mw);
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(mLastGWTxnId, lastTxnStr);
        editor.apply();
	}
	
	/**
	 * Stores an empty string for the SKU rather than removing it, so loadLastGoogleWalletTxnId
	 * then returns "" instead of null.
	 */
	public void clearLastGoogleWalletTxnId(String aSku) {
		saveLastGoogleWalletTxnId(aSku, "");
	}
		
	/**
	 * Returns null when the SKU was never saved, no map is stored yet, or parsing fails.
	 */
	public String loadLastGoogleWalletTxnId(String aSku) {
		String ret = null;
		
		try {
			HashMap<String, String> lastTxnMap = loadLastGoogleWalletTxnIdMap();
			if (lastTxnMap != null)
				ret = lastTxnMap.get(aSku);
		} catch (Exception anyError) {
			
		}
		
		return ret;
	}
	
	/**
	 * A malformed stored JSON string makes Gson throw here. saveLastGoogleWalletTxnId calls this
	 * method without catching, so such an error reaches its caller.
	 */
	private HashMap<String, String> loadLastGoogleWalletTxnIdMap() {
		Gson gson = new Gson();
		String lastTxnStr = mSharedPrefs.getString(mLastGWTxnId, "");
		MapWrapper mw = gson.fromJson(lastTxnStr, MapWrapper.class);
		HashMap<String, String> ret = null;
		
		// When parsing yields no wrapper, null is returned and saveLastGoogleWalletTxnId starts a
		// new map.
		if (mw != null) {
			ret = mw.getMap();
		}
		
		return ret;
	}
}

/*
 * Holds a fixed table of three platform descriptions, built once in a private singleton and looked
 * up by PlatformType. Each description gives a name, key, domain, API address, topup page URL,
 * account prefix and support contacts. getPlatform indexes the array with the enum's number, so
 * each enum value must equal the position of its Platform in the array.
 */
package id.co.raltatec.android.sdk.common;

public class SupportedPlatforms {
	/**
	 * Created eagerly when the class initializes, so the table is ready before the first
	 * getPlatform call.
	 */
	private static final SupportedPlatforms mInstance = new SupportedPlatforms();
	
	private Platform[] mSupportedPlatforms;
		
	private SupportedPlatforms() {
		// Order matters: positions 0, 1 and 2 must line up with PLATFORM_RALTATEC,
		// PLATFORM_OMOGAMES and PLATFORM_MOCHIGAMES. All three entries share the same API address.
		mSupportedPlatforms = new Platform[] {
			new Platform("PlatformA", "raltatec", "platform-a.example", "https://api.platform-a.example/v1", "https://platform-a.example/v1/billing/product/other", "MG", "platform_a_cs", "cs@platform-a.example", "+00 00 00000000"),
			new Platform("PlatformB", "omogames", "platform-b.example", "https://api.platform-a.example/v1", "https://platform-b.example/v1/billing/product/other", "OG", "cs_platform_b", "cs@platform-b.example", "+00 00 00000000"),
			new Platform("PlatformC", "mochi", "platform-c.example", "https://api.platform-a.example/v1",  "https://platform-c.example/v1/billing/product/other", "MC", "cs_platform_c", "cs@platform-c.example", "+00 00 00000000")
		};
	}
	
	public static Platform getPlatform(PlatformType platform) {
		// A null argument throws NullPointerException. ManifestData passes the result of
		// fromValue, which never returns null, so index 0, 1 or 2 is always in range there.
		return mInstance.mSupportedPlatforms[platform.value()];
	}
	
	public static class Platform {
		private String mName; 
		private String mKey; 
		private String mDomainName; 
		private String mApiAddress; 
		private String mTopupPageUrl; 
		private String mAccountPrefix;
		private String mSupportChatId;
		private String mSupportEmailAddress;
		private String mSupportPhoneNumber;
		
		
		public Platform(String name, String key, String domainName, String apiAddress, String topupPageUrl, String accountPrefix, String supportChatId, String supportEmailAddress, String supportPhoneNumber) {
			mName = name;
			mKey = key;
			mDomainName = domainName;
			mApiAddress = apiAddress;
			mTopupPageUrl = topupPageUrl;
			mAccountPrefix = accountPrefix;
			mSupportChatId = supportChatId;
			mSupportEmailAddress = supportEmailAddress;
			mSupportPhoneNumber = supportPhoneNumber;
		}

		public String getName() {
			return mName;
		}

		public String getKey() {
			return mKey;
		}

		public String getDomainName() {
			return mDomainName;
		}

		public String getApiAddress() {
			return mApiAddress;
		}

		public String getTopupPageUrl() {
			return mTopupPageUrl;
		}

		public String getAccountPrefix() {
			return mAccountPrefix;
		}

		public String getSupportChatId() {
			return mSupportChatId;
		}

		public String getSupportEmailAddress() {
			return mSupportEmailAddress;
		}

		public String getSupportPhoneNumber() {
			return mSupportPhoneNumber;
		}
	}
	
	public enum PlatformType {
		PLATFORM_RALTATEC(0),
		PLATFORM_OMOGAMES(1),
		PLATFORM_MOCHIGAMES(2);  

		private final int mIndex;   

		PlatformType(int index) {
			mIndex = index;
		}

		/**
		 * This number doubles as the array index in getPlatform.
		 */
		public int value() { return mIndex; }
		
		/**
		 * Null and any unknown number fall back to PLATFORM_RALTATEC. For example, 5 gives index
		 * 0.
		 */
		public static PlatformType fromValue(Integer aValue) {
			PlatformType oValue;	
			if (aValue == null) {
				oValue = PlatformType.PLATFORM_RALTATEC;
			} else {
				// The switch unboxes the Integer, which is why null has to be handled first.
				switch (aValue) {
				case 1:
					oValue = PlatformType.PLATFORM_OMOGAMES;
					break;
				case 2:
					oValue = PlatformType.PLATFORM_MOCHIGAMES;
					break;
				default:
					oValue = PlatformType.PLATFORM_RALTATEC;
					break;
				}
			}
			
			return oValue;
		}
	}
}

/*
 * Collects the SDK's shared constant values in one holder that cannot be instantiated. It holds
 * bit flags for enabled login methods, numeric HTTP method and request codes, and lowercase
 * category strings for social networks, achievements, items and in-game currencies. It also holds
 * string keys prefixed with the SDK package name. Nothing here is computed. Every value is a
 * compile-time constant, so classes that use these values inline them and see a change only after
 * they are recompiled.
 */
package id.co.raltatec.android.sdk.common;

/**
 * The class is final and its constructor is private, so it can be neither subclassed nor
 * instantiated; its members are reached only statically.
 */
public final class Constants {

    // declare constants
    //=================================================================
    public final static int KEnableLoginNone				= 0x00;
    /**
     * Login options are single bits, so they can be OR-ed together. For example, Raltatec plus
     * Facebook gives 0x01 | 0x02 = 0x03. KEnableLoginNone (0) sets no bit.
     */
    public final static int KEnableLoginRaltatec       	= 0x01;
    public final static int KEnableLoginFacebook        	= 0x02;
    public final static int KEnableLoginGooglePlus      	= 0x04;
    /**
     * ClickAndPlay holds the highest bit, 0x08, so all four options together give 0x0F, and a new
     * option would need the next free bit, 0x10.
     */
    public final static int KEnableLoginClickAndPlay    	= 0x08;

    /**
     * HTTP method codes are the consecutive integers 1 to 6, not bits, so each value names exactly
     * one method and cannot be OR-ed like the login flags; 0 is not assigned to any method.
     */
    public final static int KHttpMethodGet              	= 1;
    public final static int KHttpMethodPost             	= 2;
    public final static int KHttpMethodOptions          	= 3;
    public final static int KHttpMethodHead	            	= 4;
    public final static int KHttpMethodPut	            	= 5;
    public final static int KHttpMethodDelete           	= 6;

    /**
     * Key strings start with the SDK package name, the same scheme as the member and server keys
     * in MgSdkIntentFactory, which keeps them apart from keys with any other prefix.
     */
    public final static String KMgRequestCode 				= "id.co.raltatec.android.sdk.requestCode";

    /**
     * Request codes 1 to 9 are each used once across the constants below; a new code needs an
     * unused number, because two equal codes cannot be told apart by value.
     */
    public final static int KMgLoginRequestCode 			= 1;
    public final static String KMgLoginSource 				= "id.co.raltatec.android.sdk.login.source";
    public final static String KMgLoginEnabledFlags 		= "id.co.raltatec.android.sdk.login.enabledflags";

    public final static String KMgLoginFromClickAndPlay 	= "id.co.raltatec.android.sdk.login.from.click.and.play";

    public final static int KMgAuthenticationRequestCode = 2;

    public final static int KMgServerSelectionRequestCode 	= 3;

    public final static int KMgSwitchAccountRequestCode 	= 4;

    public final static int KMgVerifyGuestAccountRequestCode = 5;

    /**
     * Codes 6 to 9 are separate guest-verification codes for switch account, logout, login and
     * topup, apart from the general code 5.
     */
    public final static int KMgOnSwitchAccountVerifyGuestRequestCode 	= 6;
    public final static int KMgOnLogoutVerifyGuestRequestCode 			= 7;
    public final static int KMgOnLoginVerifyGuestRequestCode 			= 8;
    public final static int KMgOnTopupVerifyGuestRequestCode 			= 9;


    /**
     * Social network values are single lowercase words. The value "other" is shared with
     * KAchievementOther, KItemOther and KInGameCurrencyOther, so the bare string does not show
     * which group it came from.
     */
    public static final String KSocialFacebook = "facebook";
    public static final String KSocialGoogle = "google";
    public static final String KSocialTwitter = "twitter";
    public static final String KSocialInstagram = "instagram";
    public static final String KSocialOther = "other";

    /**
     * Some achievement values repeat item values: "pet" equals KItemPet and "rare" equals
     * KItemRare, so code that compares strings must also know which category it expects.
     */
    public static final String KAchievementTitle = "title";
    public static final String KAchievementLeaderboard = "leaderboard";
    public static final String KAchievementGuild = "guild";
    public static final String KAchievementDefeatBoss = "boss";
    public static final String KAchievementRareItem = "rare";
    public static final String KAchievementCompleteDungeon = "dungeon";
    public static final String KAchievementCompleteEvent = "event";
    public static final String KAchievementFriends = "friends";
    public static final String KAchievementPet = "pet";
    public static final String KAchievementVIP = "vip";
    public static final String KAchievementOther = "other";

    public static final String KItemWeapon = "weapon";
    public static final String KItemArmor = "armor";
    public static final String KItemGem = "gem";
    public static final String KItemJewel = "jewel";
    public static final String KItemSkill = "skill";
    public static final String KItemPet = "pet";
    public static final String KItemMountt = "mount";
    public static final String KItemConsumables = "consumables";
    public static final String KItemEnchantment = "enchantment";
    public static final String KItemMaterial = "material";
    public static final String KItemTool = "tool";
    public static final String KItemGiftPack = "giftpack";
    public static final String KItemRare = "rare";
    public static final String KItemConstume = "constume";
    public static final String KItemOther = "other";

    /**
     * The bound currencies use underscore-joined values such as bound_gold, while every other
     * currency value is a single word.
     */
    public static final String KInGameCurrencyGold = "gold";
    public static final String KInGameCurrencySilver = "silver";
    public static final String KInGameCurrencyBoundGold = "bound_gold";
    public static final String KInGameCurrencyBoundSilver = "bound_silver";
    public static final String KInGameCurrencyTicket = "ticket";
    public static final String KInGameCurrencyVoucher = "voucher";
    public static final String KInGameCurrencyOther = "other";

    // main fields
    public static final String KMgOperatorField             = "id.co.raltatec.android.sdk.topup.operator";
    public static final String KMgTransactionId             = "id.co.raltatec.android.sdk.topup.txnid";
    public static final String KMgTopupDenomination         = "id.co.raltatec.android.sdk.topup.denomination";
    public static final String KMgTransferDenomination      = "id.co.raltatec.android.sdk.topup.transferAmount";
    public static final String KMgTransferFromAccount       = "id.co.raltatec.android.sdk.topup.fromAccount";
    public static final String KMgTransferFromBank          = "id.co.raltatec.android.sdk.topup.fromBank";
    public static final String KMgTransferInstruction       = "id.co.raltatec.android.sdk.topup.transferInstruction";
    public static final String KMgVisibleView               = "id.co.raltatec.android.sdk.topup.view.visible";

    public static final String KMgShowGooglePaymentChannels = "id.co.raltatec.android.sdk.paymentchannels.google.visible";
    public static final String KMgShowOtherPaymentChannels  = "id.co.raltatec.android.sdk.paymentchannels.others.visible";
    public static final String KMgTopupOtherParam           = "id.co.raltatec.android.sdk.paymentchannels.other.param";

    public static final String KMgWebviewData               = "id.co.raltatec.android.sdk.webview.data";
    public static final String KMgWebviewEnableCache        = "id.co.raltatec.android.sdk.webview.enableCache";
    public static final String KMgWebviewHttpMethod         = "id.co.raltatec.android.sdk.webview.httpMethod";
    public static final String KMgWebviewReload             = "id.co.raltatec.android.sdk.webview.reload";
    public static final String KMgWebviewUrl                = "id.co.raltatec.android.sdk.webview.url";

    // main flags
    public static final String KMgSanitizePhoneNumber       = "id.co.raltatec.android.sdk.phone.sanitizeNumber";
    public static final String KMgModalMode                 = "id.co.raltatec.android.sdk.modalMode";
    public static final String KMgUpdateCredentialsMode     = "id.co.raltatec.android.sdk.registration.updateCredentialsMode";
    //=================================================================

    /**
     * Private constructor so no instance can be created.
     */
    private Constants() {
    }
}

/*
 * Enumerates the event kinds an EventLogger can record, each with a numeric code, and maps each
 * one to a wire name of the form "ms_..." through toString. fromString reverses that mapping by
 * scanning every constant and comparing case-insensitively against its toString. It therefore
 * accepts wire names, not Java constant names, and any change to a name in the switch changes what
 * fromString accepts.
 */
package id.co.raltatec.android.analytics;

/**
 * Typesafe enumeration for event types the can be logged with
 * the EventLogger class.
 */
public enum TEvent {
	KCustom					(0),
	KActivateApp			(1),
	KDeactivateApp			(2),
	KCompleteRegistration	(3),
	KSocialLogin			(4),
	KUpdate					(5),
	KAddPaymentInfo			(6),
	KAddToCart				(7),
	KAddToWishList			(8),
	KInitPaymentCheckout	(9),
	KCompletePayment		(10),
	KPurchase				(11),
	KConsumeCredits			(12),
	KCompleteTutorial		(13),
	KRate					(14),
	KLike					(15),
	KDislike				(16),
	KView					(17),
	KShare					(18),
	KSearch					(19),
	KUnlockAchievement		(20),
	KUseItem				(21),
	KAchieveLevel			(22),
	KCharacterCreation		(23),
	KInvite					(24),
	KLogin					(26),
	KLogout					(27),
	KBook					(28),
	KEngage					(29),
	KReengage				(30),
	KDisplay				(31),
	KNavigate				(32),
	KSelect					(33),

	// following event types are used in conjugate with TEventParam to augment KCustom event
	// with cases such as - customize activity start ...
	KActivityStart			(34),
	KActivityEnd			(35),

	// intended for button/link click
	KClick					(36),

	KActivityResume         (37),
	KActivityPause          (38)
	;
	

	/**
	 * Numeric representation of the enum instance
	 */
	private int eventCode = 0;

	TEvent(int eventCode) {
		this.eventCode = eventCode;
	}

	@Override
	public String toString() {
		// This starting value covers KCustom, which has no case below.
		String out = "ms_custom";
		
		switch (this) {
			case KActivateApp: 
				out = "ms_activate_app"; 
				break;
			case KDeactivateApp: 
				out = "ms_deactivate_app"; 
				break;
			case KCompleteRegistration: 
				out = "ms_complete_registration"; 
				break;
			case KSocialLogin: 
				out = "ms_social_network_login"; 
				break;
			case KUpdate: 
				out = "ms_update"; 
				break;
			case KAddPaymentInfo: 
				out = "ms_add_payment_info"; 
				break;
			case KAddToCart: 
				out = "ms_add_to_cart"; 
				break;
			case KAddToWishList: 
				out = "ms_add_to_wish_list"; 
				break;
			case KInitPaymentCheckout: 
				out = "ms_init_payment_checkout"; 
				break;
			case KCompletePayment: 
				out = "ms_complete_payment"; 
				break;
			case KPurchase: 
				out = "ms_purchase"; 
				break;
			case KConsumeCredits: 
				out = "ms_consume_credits"; 
				break;
			case KCompleteTutorial: 
				out = "ms_complete_tutorial"; 
				break;
			case KRate: 
				out = "ms_rate"; 
				break;
			case KLike: 
				out = "ms_like"; 
				break;
			case KDislike: 
				out = "ms_dislike"; 
				break;
			case KView: 
				out = "ms_view"; 
				break;
			case KShare: 
				out = "ms_share"; 
				break;
			case KSearch: 
				out = "ms_search"; 
				break;
			case KUnlockAchievement: 
				out = "ms_unlock_achievement"; 
				break;
			case KUseItem: 
				// The wire name for KUseItem is "ms_use", not "ms_use_item", so
				// fromString("ms_use_item") returns null.
				out = "ms_use"; 
				break;
			case KAchieveLevel: 
				out = "ms_achieve_level"; 
				break;
			case KCharacterCreation: 
				out = "ms_character_creation"; 
				break;
			case KInvite: 
				out = "ms_invite"; 
				break;	
			case KLogin:
				out = "ms_login";
				break;
			case KLogout:
				out = "ms_logout";
				break;
			case KBook:
				out = "ms_book";
				break;	
			case KEngage:
				out = "ms_engage";
				break;	
			case KReengage:
				// KReengage is written with an underscore, as "ms_re_engage".
				out = "ms_re_engage";
				break;
			case KDisplay:
				out = "ms_display";
				break;
			case KNavigate:
				out = "ms_navigate";
				break;
			case KSelect:
				out = "ms_select";
				break;
			case KActivityStart:
				out = "ms_activity_start";
				break;
			case KActivityEnd:
				out = "ms_activity_end";
				break;	
			case KClick:
				out = "ms_click";
				break;
			case KActivityResume:
				out = "ms_activity_resume"; break;

			case KActivityPause:
				out = "ms_activity_pause"; break;
		}

		return out;
	}
	
	/**
	 * Returns null for a null argument or when no constant's toString matches. Matching ignores
	 * case, so "MS_PURCHASE" yields KPurchase. The constant name "KPurchase" yields null, because
	 * comparison uses toString rather than name(). The scan visits constants in declaration order
	 * and stops at the first match.
	 */
	public static TEvent fromString(String typeName) {
		TEvent out = null;

		if (typeName != null) {
			TEvent[] all = TEvent.values();

			for (TEvent i : all) {
				// compareToIgnoreCase returns 0 only for strings that are equal apart from letter
				// case.
				if (typeName.compareToIgnoreCase(i.toString()) == 0) {
					out = i;
					break;
				}
			}
		}

		return out;
	}
}

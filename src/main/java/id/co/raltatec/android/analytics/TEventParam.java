/*
 * Enumerates parameter keys for logged events, each with a numeric code and an "ms_..." wire name
 * from toString. fromString searches all constants for a case-insensitive match on that wire name,
 * so it accepts wire names rather than Java constant names.
 */
package id.co.raltatec.android.analytics;

/**
 * Typesafe enumeration for parameter types the can be used with
 * the EventLogger class.
 */
public enum TEventParam {
	KUnknown				(0),
	KId						(1),
	KType					(2),
	KDescription			(3),
	KNumItems				(4),
	KNumMaxItems			(5),
	KPrice 					(6),
	KCurrency 				(7),
	KLevel 					(8),
	KMaxRating 				(9),
	KPaymentInfoAvailable 	(10),
	KRegistrationMethod 	(11),
	KSearchString			(12),
	KSuccess 				(13),
	KMedium 				(14),
	KCategory 				(15),
	KPosition				(16),
	KChannel				(17),

	// user id
	KUserId 				(18),

	// user name
	KUserName 				(19),

	KEvent					(20),

	// intended for tracking page name
	KPage                   (21),

	// intended for tabs
	KTab                    (22),

	// numerical category like attendance
	KValue                  (23),

	// string category like country name
	KLabel                  (24),

	KLocation               (25),

	// intended for multiple ids
	KMultiIds               (26)

	;
	
	private int paramCode = 0;
	
	TEventParam(int paramCode) {
		this.paramCode = paramCode;
	}

	@Override
	public String toString() {
		// This default covers KUnknown, which has no case, so KUnknown becomes "ms_unknown".
		String out = "ms_unknown";
		
		switch (this) {
			case KId: 
				out = "ms_id"; 
				break;
			case KType: 
				out = "ms_type"; 
				break;
			case KDescription: 
				out = "ms_description"; 
				break;
			case KNumItems: 
				out = "ms_num_items"; 
				break;
			case KNumMaxItems: 
				// KNumMaxItems is written as "ms_max_items", so fromString("ms_num_max_items")
				// finds nothing.
				out = "ms_max_items"; 
				break;
			case KPrice: 
				out = "ms_price"; 
				break;
			case KCurrency: 
				out = "ms_currency"; 
				break;
			case KLevel: 
				out = "ms_level"; 
				break;
			case KMaxRating: 
				out = "ms_max_rating"; 
				break;
			case KPaymentInfoAvailable: 
				out = "ms_payment_info_available"; 
				break;
			case KRegistrationMethod: 
				out = "ms_registration_method"; 
				break;
			case KSearchString: 
				out = "ms_search_string"; 
				break;
			case KSuccess: 
				out = "ms_success"; 
				break;
			case KMedium: 
				out = "ms_medium"; 
				break;
			case KCategory: 
				out = "ms_category"; 
				break;
			case KPosition: 
				out = "ms_position"; 
				break;
			case KChannel: 
				out = "ms_channel"; 
				break;
			case KUserId:
				out = "ms_user_id";break;
			case KUserName:
				out = "ms_user_name"; break;
			case KEvent:
				out = "ms_event"; break;

			case KPage:
				out = "ms_page"; break;

			case KTab:
				out = "ms_tab"; break;

			case KValue:
				out = "ms_value"; break;

			case KLabel:
				out = "ms_label"; break;

			case KLocation:
				out = "ms_location";break;
			case KMultiIds:
				out = "ms_multi_ids";break;
		}

		return out;
	}

	/**
	 * Returns null for null input or an unmatched name; for example "Ms_Price" returns KPrice and
	 * "KPrice" returns null. Each constant has its own wire name in the switch above, so at most
	 * one constant can match.
	 */
	public static TEventParam fromString(String paramName) {
		TEventParam out = null;
		
		if (paramName != null) {
			TEventParam[] all= TEventParam.values();
			
			for (TEventParam i : all) {
				if (paramName.compareToIgnoreCase(i.toString()) == 0) {
					out = i;
					break;
				}
			}
		}
		
		return out;
	}
}

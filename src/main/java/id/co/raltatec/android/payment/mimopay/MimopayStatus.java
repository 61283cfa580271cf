package id.co.raltatec.android.payment.mimopay;

import id.co.raltatec.android.common.TError;

/**
 * Reads the status words and error names that Mimopay hands to MimopayInterface.onReturn.
 */
public class MimopayStatus {

	public static final String KSuccess = "SUCCESS";
	public static final String KError = "ERROR";
	public static final String KFatalError = "FATAL ERROR";

	private MimopayStatus() {}

	public static boolean IsSuccess(String aStatus) {
		return KSuccess.equalsIgnoreCase(trim(aStatus));
	}

	public static boolean IsError(String aStatus) {
		return KError.equalsIgnoreCase(trim(aStatus));
	}

	public static boolean IsFatalError(String aStatus) {
		return KFatalError.equalsIgnoreCase(trim(aStatus));
	}

	/**
	 * Maps a Mimopay error name to the common error; a user's cancel becomes KErrAbort and an
	 * unknown name KErrGeneral.
	 */
	public static TError ToCommonError(String aError) {
		String error = trim(aError);
		if ("UserCancelled".equals(error)) return TError.KErrAbort;
		if ("ErrorConnectingToMimopayServer".equals(error) || "ErrorInternetConnectionProblem".equals(error)) return TError.KErrCouldNotConnect;
		if ("ErrorHTTP404NotFound".equals(error)) return TError.KErrNotFound;
		if ("ErrorUnderMaintenance".equals(error)) return TError.KErrNotReady;
		if ("UnsupportedPaymentMethod".equals(error) || "UnspecifiedChannelRequest".equals(error)) return TError.KErrNotSupported;
		if (error != null && error.startsWith("ErrorInvalid")) return TError.KErrArgument;
		return TError.KErrGeneral;
	}

	private static String trim(String aText) {
		return aText == null ? null : aText.trim();
	}
}

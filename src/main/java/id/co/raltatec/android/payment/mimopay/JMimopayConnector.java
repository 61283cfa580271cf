package id.co.raltatec.android.payment.mimopay;

import android.content.Context;
import android.util.Log;

import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;

import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.payment.IPaymentResult;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Singleton that starts Mimopay payments and, as their MimopayInterface callback, converts each
 * result into one onTransactionComplete call on the stored IPaymentResult.
 */
public class JMimopayConnector implements MimopayInterface {

	// ======== attribute ========
	private static final String KTag = "JMimopayConnector";
	public static final String KRaltatecStagingEncryptedKey = "1/zw0T/wYs3bFTFmKPaYIA==";
	public static final String KRaltatecGatewayEncryptedKey = "ljmNEEG9cnO2Ucyuq5ElsA==";
	public static final String KRaltatecMerchantCode = "YOUR_MERCHANT_CODE";
	
	// product name: "merchant code" + "-" + "product code"
	private static final String KRaltatecProductNameFormat = KRaltatecMerchantCode + "-" + "%s";
	// instance
	private static JMimopayConnector mInstance = null; 
	// secretkey
	private String mStagingSecretKey = null;
	private String mGatewaySecretKey = null;
	// context
	private Context mContext = null;
	// gateway
	private boolean mEnableGateway = false;
	// result
    protected IPaymentResult mPaymentResult = null;
	
	// ======== method ========
	// constructor
	private JMimopayConnector() {}
	
	// initialize
	private void initL(Context aContext, boolean aEnableGateway, final IPaymentResult aPaymentResult) throws NullPointerException {
		// Context is mandatory
		if(aContext == null) {
			throw new NullPointerException("Context is not ready.");
		}
		
		// Cleared first so that a failed re-initialization cannot keep keys from an earlier call;
		// the null checks below then reject it.
		mStagingSecretKey = null;
		mGatewaySecretKey = null;
		
		try {
			// The first argument is true for the staging key and false for the gateway key; any
			// exception is only logged and shows up as a null key below.
			mStagingSecretKey = Merchant.get(true, KRaltatecStagingEncryptedKey);
			mGatewaySecretKey = Merchant.get(false, KRaltatecGatewayEncryptedKey);
		} catch (Exception e) {
			Log.d(KTag, "initL - e: " + e.toString());
		}
		
		// Secret keys are mandatory
		if(mStagingSecretKey == null) {
			Log.d(KTag, "initL - secretKey staging problem!");
			throw new NullPointerException("Unable to obtain staging secret key.");
		}

		if(mGatewaySecretKey == null) {
			Log.d(KTag, "initL - secretKey gateway problem!");
			throw new NullPointerException("Unable to obtain gateway secret key.");
		}
		
		// Save context
		mContext = aContext;
		
		// Save gateway
		mEnableGateway = aEnableGateway;
		
		// Save payment result object
		mPaymentResult = aPaymentResult;
	}
	
	// get context
	public Context getContext() {
		return mContext;
	}

	// get the singleton instance, (re)initialized with the given parameters
	public static JMimopayConnector getInstance(Context aContext, boolean aEnableGateway, final IPaymentResult aPaymentResult) {
		// Returns null when the context is null, leaving any existing instance untouched.
		JMimopayConnector toReturn = null;
		// Context must be specified or we will return null
		if(aContext != null) {
			if(mInstance == null) {
				mInstance = new JMimopayConnector();
				try {
					mInstance.initL(aContext, aEnableGateway, aPaymentResult);
				} catch (Exception e) {
					// A failed initialization drops the singleton, so the caller gets null and the
					// next call builds a fresh instance.
					mInstance = null;
				}
				toReturn = mInstance;
			} else {
				try {
					// Each call replaces the context, gateway flag and listener, so only the most
					// recent caller's IPaymentResult receives results.
					mInstance.initL(aContext, aEnableGateway, aPaymentResult);
				} catch (Exception e) {
					// A failed re-initialization also discards the existing instance.
					mInstance = null;
				}
				toReturn = mInstance;
			}
		}
		return toReturn;
	}

	// pay using UPoint/Telkomsel/XL
	public void payUsingCreditL(String aEmailOrUserId, String aTransactionId, String aProductCode, short aProcedure) throws InvalidParameterException {
		// Check the involved parameter (9: Telkomsel, 10: XL)
		if(aProcedure != 9 && aProcedure != 10) {
			// Only 9 (UPoint airtime) and 10 (XL airtime) are accepted; the check runs before any
			// encoding or Mimopay object is created.
			throw new InvalidParameterException("The acceptable values are only EOperatorTelkomsel and EOperatorXl");
		}
		
		// Encoding
		String emailOrUserId = NNetUtils.EncodeUrlUtf8(aEmailOrUserId);
		String trxId = NNetUtils.EncodeUrlUtf8(aTransactionId);
		// The encoded code is passed as a format argument, not as the format, so a '%' produced by
		// URL encoding stays literal; "ABC" becomes KRaltatecMerchantCode + "-ABC".
		String productCode = NNetUtils.EncodeUrlUtf8(aProductCode);
		
		// Product name
		String productName = String.format(KRaltatecProductNameFormat, productCode);
		
		// Merchant Code
		String merchantCode = KRaltatecMerchantCode;
		
		String currencyCode = "IDR";

		Mimopay mimopay = new Mimopay(
				mContext, 
				emailOrUserId,
				merchantCode, 
				productName, 
				trxId, 
				mStagingSecretKey, 
				mGatewaySecretKey, 
				currencyCode, 
				this);
		
		// Enable gateway
		mimopay.enableGateway(mEnableGateway);

		// Turn on logging
		mimopay.enableLog(true);

		// Send request based on type of the procedure
		if(aProcedure == 9) {
			mimopay.executeUPointAirtime();
		} else if(aProcedure == 10) {
			mimopay.executeXLAirtime();
		} else {
			throw new InvalidParameterException("The acceptable values are only EMimopayTelkomsel and EMimopayXl");
		}
	}

	/**
	 * Same as payUsingCreditL, but sends the amount and phone number directly; phoneNumber must
	 * not be null because it is trimmed.
	 */
	public void payUsingCreditLSilentMode(String aEmailOrUserId, String aTransactionId, String aProductCode, short aProcedure, String amount, String phoneNumber) throws InvalidParameterException {
		// Check the involved parameter (9: Telkomsel, 10: XL)
		if(aProcedure != 9 && aProcedure != 10) {
			throw new InvalidParameterException("The acceptable values are only EOperatorTelkomsel and EOperatorXl");
		}
		
		// Encoding
		String emailOrUserId = NNetUtils.EncodeUrlUtf8(aEmailOrUserId);
		String trxId = NNetUtils.EncodeUrlUtf8(aTransactionId);
		String productCode = NNetUtils.EncodeUrlUtf8(aProductCode);
		
		// Product name
		String productName = String.format(KRaltatecProductNameFormat, productCode);
		
		// Merchant Code
		String merchantCode = KRaltatecMerchantCode;
		
		Log.d(KTag, "emailOrUserId: " + emailOrUserId);
		Log.d(KTag, "merchantCode: " + merchantCode);
		Log.d(KTag, "productName: " + productName);
		Log.d(KTag, "trxId: " + trxId);
		
		String currencyCode = "IDR";

		Mimopay mimopay = new Mimopay(
				mContext, 
				emailOrUserId,
				merchantCode, 
				productName, 
				trxId, 
				mStagingSecretKey, 
				mGatewaySecretKey, 
				currencyCode, 
				this);
		
		// Enable gateway
		mimopay.enableGateway(mEnableGateway);

		// Turn on logging
		mimopay.enableLog(true);

		Log.d(KTag, "payUsingCreditLSilentMode - gateway enabled: " + String.valueOf(mEnableGateway));
		Log.d(KTag, "payUsingCreditLSilentMode - amount: " + amount);
		// Send request based on type of the procedure
		if(aProcedure == 9) {
			mimopay.executeUPointAirtime(amount, phoneNumber.trim(), false);
		} else if(aProcedure == 10) {
			mimopay.executeXLAirtime(amount, phoneNumber.trim(), false);
		} else {
			throw new InvalidParameterException("The acceptable values are only EMimopayTelkomsel and EMimopayXl");
		}
	}

	// pay using voucher
	public void payUsingVoucherL(String aEmailOrUserId, String aTransactionId, String aProductCode, short aProcedure, String aVoucherCode) throws InvalidParameterException {
		// Check the involved parameter (4: Sevelin, 2: Smartfren, 5: XL)
		if(aProcedure != 4 
				&& aProcedure != 2
				&& aProcedure != 5
				) {
			// Only 4 (sevelin top-up), 2 (smartfren top-up) and 5 (XL HRN) are accepted.
			throw new InvalidParameterException("The acceptable values are only EMimopaySevelin, EMimopaySmartfren, and EMimopayXl");
		}
		
		// Encoding
		String emailOrUserId = NNetUtils.EncodeUrlUtf8(aEmailOrUserId);
		String trxId = NNetUtils.EncodeUrlUtf8(aTransactionId);
		String productCode = NNetUtils.EncodeUrlUtf8(aProductCode);
		
		// Product name
		String productName = String.format(KRaltatecProductNameFormat, productCode);
		
		// Merchant Code
		String merchantCode = KRaltatecMerchantCode;
		
		Log.d(KTag, "emailOrUserId: " + emailOrUserId);
		Log.d(KTag, "merchantCode: " + merchantCode);
		Log.d(KTag, "productName: " + productName);
		Log.d(KTag, "trxId: " + trxId);
		Log.d(KTag, "aVoucherCode: " + aVoucherCode);

		String currencyCode = "IDR";

		Mimopay mimopay = new Mimopay(
				mContext, 
				emailOrUserId,
				merchantCode, 
				productName, 
				trxId, 
				mStagingSecretKey, 
				mGatewaySecretKey, 
				currencyCode, 
				this);
		
		// Enable gateway
		mimopay.enableGateway(mEnableGateway);

		// Turn on logging
		mimopay.enableLog(true);

		// Send request based on type of the procedure
		if(aProcedure == 4) {
			mimopay.executeTopup("sevelin", aVoucherCode);
		} else if(aProcedure == 5) {
			// The voucher code is passed as given, without the URL encoding applied to the other
			// values.
			mimopay.executeXLHrn(aVoucherCode);
		} else if(aProcedure == 2) {
			mimopay.executeTopup("smartfren", aVoucherCode);
		} else {
			throw new InvalidParameterException("The acceptable values are only EMimopaySevelin, EMimopaySmartfren, and EMimopayXl");
		}
	}

	@Override
	public void onReturn(String aInfo, ArrayList<String> aParams) {
		// Prepare for log
		Log.d(KTag, "onReturn is called - " + aInfo);
		// With no listener set, the result is only logged.
		if(mPaymentResult != null) {
			// Prepare the converted params
			String convertedParam = "";
			if(aParams != null) {
				for (String param : aParams) {
					Log.d(KTag, "Mimopay param: " + param);
					// Every parameter gets a trailing ';', so ["a", "b"] becomes "a;b;"; this
					// string is reported only on success.
					convertedParam += param;
					convertedParam += ";";
				}
			}

			// Error results are mapped from the first parameter; null or empty parameters are
			// reported as KErrUnknown.
			if(MimopayStatus.IsError(aInfo) || MimopayStatus.IsFatalError(aInfo)) {
				if(aParams != null) {
					if(aParams.size() == 0) {
						// Pass through - Nothing can be identified
						mPaymentResult.onTransactionComplete(TError.KErrUnknown, "Cannot get error - params size is 0");
					} else {
						// Convert to common error and pass it on based on the first parameter
						mPaymentResult.onTransactionComplete(MimopayStatus.ToCommonError(aParams.get(0)), aParams.get(0));
					}
				} else {
					// Pass through - Nothing can be identified
					mPaymentResult.onTransactionComplete(TError.KErrUnknown, "Cannot get error - params is null");
				}
			} else if(MimopayStatus.IsSuccess(aInfo)) {
				// A success result must carry at least two parameters, and three when the second
				// one is an error status, since indexes 1 and 2 are read without checks.
				Log.d(KTag, "onReturn is called - isSuccess but" + aParams.get(1));

				if(MimopayStatus.IsError(aParams.get(1))) {
					mPaymentResult.onTransactionComplete(MimopayStatus.ToCommonError(aParams.get(1)), aParams.get(2));
				}	else {
					mPaymentResult.onTransactionComplete(TError.KErrNone, convertedParam);
				}
			} else {
				// This is unidentified error
				mPaymentResult.onTransactionComplete(TError.KErrUnknown, "Error unidentified in the document");
			}
		}
	}	
	
}

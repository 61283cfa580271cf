/*
 * Checks that signed purchase data matches its signature under a Base64, X.509-encoded RSA public
 * key using SHA1withRSA. verify screens the inputs, builds the key with generatePublicKey, then
 * checks it with verifySignedData. The crypto exceptions caught in these methods are logged and
 * turned into a null key or a false result instead of being thrown.
 */
package id.co.raltatec.android.payment.google;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * The {@link GoogleWalletSignatureVerification} class provides facilities to verify a purchase signature
 * against a given Base64-encoded public key.
 */
public class GoogleWalletSignatureVerification {
	private static final String TAG = "GoogleWalletSignatureVerification";

	/** Verify signature */
	public static boolean verify(final String aBase64PublicKey, final String aSignedData, final String aSignature) {
		boolean lResult = false;
		
		// Null signed data skips every check and returns false without a log entry.
		if (aSignedData != null) {
			if(aSignature == null || aSignature.length() <= 0) {
				Log.d(TAG, "The signature is null or empty.");
				return lResult;
			} else {
				Log.d(TAG, String.format("Verifying signature %s for %s...", aSignature, aSignedData));
				// The key is rebuilt from its Base64 form on each call; a null result means
				// decoding or key parsing failed.
				final PublicKey lPublicKey = GoogleWalletSignatureVerification.generatePublicKey(aBase64PublicKey);
				if(lPublicKey == null) {
					Log.e(TAG, "The public key is invalid.");
					return lResult;
				} else if (!GoogleWalletSignatureVerification.verifySignedData(lPublicKey, aSignedData, aSignature)) {
					Log.d(TAG, "Signature verification failed.");
					return lResult;
				}
			}
			Log.d(TAG, "Signature verification succeeded");
			// Reached only when the key parsed and the signature verified.
			lResult = true;
		}
		
		return lResult;
	}
	
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	
	public static PublicKey generatePublicKey(final String aEncodedPublicKey) {
		PublicKey lKey = null;
	    try {
	        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, otherwise
	        // generatePublic throws InvalidKeySpecException and null is returned.
	        final byte[] lDecodedKey = Base64.decode(aEncodedPublicKey, Base64.DEFAULT);
	        final KeyFactory lKeyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
	        return lKeyFactory.generatePublic(new X509EncodedKeySpec(lDecodedKey));
	    } catch (NoSuchAlgorithmException e) {
	        Log.e(TAG, e.getMessage(), e);
	    } catch (InvalidKeySpecException e) {
	        Log.e(TAG, e.getMessage(), e);
	    }
	    return lKey;
	}
	
	public static boolean verifySignedData(final PublicKey aPublicKey, final String aSignedData, final String aSignature) {
		boolean lResult = false;
        try {
        	final Signature lSig = Signature.getInstance(SIGNATURE_ALGORITHM);
        	lSig.initVerify(aPublicKey);
		    // The data is hashed as the bytes of the platform default charset, so it must be the
		    // same string the signer used.
		    lSig.update(aSignedData.getBytes());
		    lResult = lSig.verify(Base64.decode(aSignature, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (SignatureException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // False both when the signature does not match and when a caught exception occurred.
        return lResult;
	}
	
}

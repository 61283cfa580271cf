package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Base class for Manifest configuration data retrieval by package.
 */
public class ManifestReader {
	
	/**
     * Retrieves the value of the control keys registered under <meta-data> tag inside <application> tag.
     * e.g. 
     *  <application>
     *      <meta-data 
     *			android:name="RALTATEC_PACKAGE.CUSTOM_DATA_NAME" 
     *			android:value="CUSTOM_DATA_VALUE" />
     *      
     *      ...
     *  </application>
     *
     * @param aFullKeyName
     *            The AndroidManifest key name. The name consists of the package name
     *            + the key name.
     * @return The retrieved value otherwise null is returned when no such
     *         meta key is found.
     */
    protected static Object readKey(Context aContext, String aFullKeyName) {
        Object value = null;

        try {
            // GET_META_DATA is required. Without it metaData comes back null and every key reads
            // as missing.
            ApplicationInfo info = aContext.getPackageManager().getApplicationInfo(
                    aContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    // Android parses android:value, so the result may be a String, Integer, Float
                    // or Boolean. For example, "123" comes back as Integer 123.
                    value = metaData.get(aFullKeyName);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Get a meta-data with specified key name.
     */
	public static Object get(Context aContext, String aFullKeyName) {
		
		return readKey(aContext, aFullKeyName);
		
	}
	
    /**
     * Get a meta-data in String format (calls String.valueOf).
     */
	public static String getString(Context aContext, String aFullKeyName) {
		
		Object value = readKey(aContext, aFullKeyName);
		// A missing key stays null rather than becoming the text "null".
		return value == null ? null : String.valueOf(value);
		
	}
	
    /**
     * Get a meta-data in Integer format, or null if it is missing or not a number.
     */
	public static Integer getInt(Context aContext, String aFullKeyName) {
		
		Integer value = null;
		String strValue = getString(aContext, aFullKeyName); 
		if (strValue != null) {
			try {
				// For example, "42" gives 42, while "4.2", "abc" or a value beyond int range gives
				// null.
				value = Integer.valueOf(strValue);
			}
			catch (NumberFormatException ex) {
				;
			}
		}
		return value;
		
	}
	
    /**
     * Get a meta-data in Boolean format. Perform same operation
     * as getString, then "converts" the string to Boolean via
     * Boolean.parseBoolean. 
     */
	public static boolean getBoolean(Context aContext, String aFullKeyName) {
		
		String strValue = getString(aContext, aFullKeyName);
		// Only "true", in any case, gives true; "yes", "1" or a missing key give false.
		return strValue == null ? false : Boolean.parseBoolean(strValue);
		
	}
	
}

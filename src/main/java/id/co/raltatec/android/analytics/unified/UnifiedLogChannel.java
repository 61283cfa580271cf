package id.co.raltatec.android.analytics.unified;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.file.JTimeBasedFileRotator;
import id.co.raltatec.android.tracker.JJsonFormat;
import id.co.raltatec.android.tracker.JRaltatecTracker;

import java.util.Map;

/**
 * Channel for Unified logging.
 */
public class UnifiedLogChannel extends BaseChannel {
	
	private static final String TAG = "UnifiedLogChannel";
	private String mAppID;
	private String mLogFilename;
	private String mServiceURL;
	private int mLogFileSize;
	private int mMaxSaveFile;
	private Context mContext;
	private JRaltatecTracker mTracker;
	
	/**
	 * Context parameter passed to initialization method
	 * for Unified log channel to set app_id for logging.
	 */
	public static final String APP_ID = 
			"id.co.raltatec.android.analytics.unified.APP_ID";
	
	/**
	 * Context parameter passed to initialization method
	 * for Unified log channel to set maximum log file size.
	 */
	public static final String LOG_FILE_SIZE = 
			"id.co.raltatec.android.analytics.unified.LOG_SIZE";
	
	/**
	 * Context parameter passed to initialization method
	 * for Unified log channel to set maximum number of log saves.
	 */
	public static final String MAX_SAVE_FILE = 
			"id.co.raltatec.android.analytics.unified.MAX_SAVE_FILE";
	
	/**
	 * Context parameter passed to initialization method
	 * for Unified log channel to set target URL.
	 */
	public static final String SERVICE_URL = 
			"id.co.raltatec.android.analytics.unified.SERVICE_URL";
	
	/**
	 * Constructor for UnifiedLogChannel object.
	 * 
	 * @param aContext
	 * 		Calling Context to refer to.
	 * @param aInitContext
	 * 		Context for parameter initialization required by the class.
	 */
	public UnifiedLogChannel(Context aContext, Bundle aInitContext) {
		
		super(aContext, aInitContext);
		
		// Must be assigned before initContext, which reads the package name from it for the
		// default app ID and log filename.
		mContext = aContext;
		
		// Set values based on passed parameters.
		initContext(aInitContext);
		
		// Create a tracker based on given context and parameters.
		mTracker = new JRaltatecTracker(
				aContext, 
				mLogFilename, 
				new JJsonFormat(), 
				mLogFileSize,
		        new JTimeBasedFileRotator(aContext, mMaxSaveFile),
		        mServiceURL);
		
	}
	
	/**
	 * Helper method to initialize class data.
	 * 
	 * @param aInitContext
	 * 		Context to get parameter values from.
	 * 
	 */
	private void initContext(Bundle aInitContext) {
		
        // Set default values.
        mMaxSaveFile = 1;
        // Defaults apply only when a key is absent from the init bundle. A present key always
        // overrides its default, even with a value the checks below reject.
        mLogFileSize = 10240;
        mAppID = mContext.getPackageName();
        // The filename is set from the package name here, before APP_ID is read, so an APP_ID
        // override changes only mAppID and the file keeps the package name.
        mLogFilename = mAppID;
        
		// Check initialization context.
		
		if (aInitContext.containsKey(APP_ID)) {
			// Bundle.getString returns null when the key holds a non-string value, and the app ID
			// check below then throws.
			mAppID = aInitContext.getString(APP_ID);
			Log.d(TAG, String.format(
				"Assigned APP_ID %s from init context.", 
				mAppID));
		}
		
		if (aInitContext.containsKey(LOG_FILE_SIZE)) {
			// Bundle.getInt returns 0 when the key holds a non-int value, so a mistyped entry
			// fails the size check instead of passing through.
			mLogFileSize = aInitContext.getInt(LOG_FILE_SIZE);
			Log.d(TAG, String.format(
				"Assigned LOG_FILE_SIZE %d from init context.", 
				mLogFileSize));
		}
		
		if (aInitContext.containsKey(MAX_SAVE_FILE)) {
			mMaxSaveFile = aInitContext.getInt(MAX_SAVE_FILE);
			Log.d(TAG, String.format(
				"Assigned MAX_SAVE_FILE %d from init context.", 
				mMaxSaveFile));
		}
		
		// There is no default service URL. Without this key the final check throws and the channel
		// cannot be constructed.
		if (aInitContext.containsKey(SERVICE_URL)) {
			mServiceURL = aInitContext.getString(SERVICE_URL);
			Log.d(TAG, String.format(
				"Assigned SERVICE_URL %s from init context.", 
				mServiceURL));
		}
		
		// Check parameter values' validity.
		
		if (mMaxSaveFile <= 0) {
			// Checks run only after every override has been read. The first failing check logs and
			// throws, so later problems go unreported.
			String msg = String.format(
				"Max save file value %d is invalid.", 
				mMaxSaveFile);
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		if (mLogFileSize <= 0) {
			String msg = String.format(
				"Log file size value %d is invalid.", 
				mLogFileSize);
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		
		if (mAppID == null || mAppID.isEmpty()) {
			String msg = "App ID is null or invalid.";
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		if (mLogFilename == null || mLogFilename.isEmpty()) {
			String msg = "Log filename is null or invalid.";
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		
		if (mServiceURL == null || mServiceURL.isEmpty()) {
			String msg = "Service URL is null or invalid.";
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Carry out activation response.
	 * 
	 * @param aContext
	 * 		Calling Context to refer to.
	 */
	@Override
	public void activate(Context aContext) {

		// Activation is recorded as an ordinary event through log, so it follows the same tracker
		// path as any other event.
		log(aContext, TEvent.KActivateApp.toString());
	}

	/**
	 * Carry out deactivation response.
	 * 
	 * @param aContext
	 * 		Calling Context to refer to.
	 */
	@Override
	public void deactivate(Context aContext) {

		log(aContext, TEvent.KDeactivateApp.toString());
		
	}

    /**
     * Save event to the unified tracker.
     *
     * @param aContext
     * 		Calling Context to refer to.
     * @param aEvent
     *     The event to log.
     */
    @Override
    public void log(Context aContext, String aEvent) {

        // The package name comes from the constructor context; aContext is not read by this
        // channel.
        Log.d(TAG, String.format("log - event: %s  package: %s",
        		aEvent, mContext.getPackageName()));
        
        mTracker.log(aEvent);
    }

    /**
     * Save event with its parameters to the unified tracker.
     * 
     * @param aContext
     * 		Calling Context to refer to.
     * @param aEvent
     *     The event to log.
     * @param aParameters
     *     The event parameters to log.
     */
    @Override
    public void log(Context aContext, String aEvent, Bundle aParameters) {
        Log.d(TAG, String.format("log - event: %s  package: %s",
        		aEvent, mContext.getPackageName()));
        
        // Convert parameters map to Map<string, string>
        Map<String, String> map = mapBundleToStringMap(aParameters);
        // Added after conversion, so the event name replaces any parameter that uses the same key.
        map.put(TEventParam.KEvent.toString(), aEvent);
        
        // Report event and parameters
        mTracker.log(aEvent, map);
    }

    /**
     * Save event to the unified tracker.
     *
     * @param aContext
     * 		Calling Context to refer to.
     * @param aEvent
     *     The event to log.
     * @param aValue
     *     Numeric value to represent the value of the event.
     */
    @Override
    public void log(Context aContext, String aEvent, double aValue) {

        Log.d(TAG, String.format("log - event: %s  value: %f package: %s", 
        		aEvent, aValue, mContext.getPackageName()));

        mTracker.log(aEvent, aValue);
    }

    /**
     * Save event with its parameters and numeric value to the unified tracker.
     * 
     * @param aContext
     * 		Calling Context to refer to.
     * @param aEvent
     *     The event to log.
     * @param aValue
     *     Numeric value to represent the value of the event.
     * @param aParameters
     *     The event parameters to log.
     */
    @Override
    public void log(Context aContext, String aEvent, double aValue, Bundle aParameters) {
        Log.d(TAG, String.format("log - event: %s  value: %f package: %s", 
        		aEvent, aValue, mContext.getPackageName()));

        // Convert parameters map to Map<string, string>
        Map<String, String> map = mapBundleToStringMap(aParameters);
        map.put(TEventParam.KEvent.toString(), aEvent);
        // The value is stored as text, e.g. 2.5 becomes "2.5" and 100 becomes "100.0". Like the
        // event name, it replaces any parameter with the same key.
        map.put(TEventParam.KValue.toString(), String.valueOf(aValue));

        // Report event and parameters.
        mTracker.log(aEvent, aValue, map);
    	
    }

    /**
     * Force all events to be immediately sent
     */
    @Override
    public void flush() {
        mTracker.flush();
    }
	
}

package id.co.raltatec.android.analytics.valuepotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.valuepotion.sdk.ValuePotion;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;

/**
 * Channel for ValuePotion logging.
 */
public class ValuePotionLogChannel extends BaseChannel {

    private static final String TAG = "ValuePotionLogChannel";

    private Context mAppContext;
    
    /**
     * Constructs a new channel for ValuePotion logging, initializes ValuePotion agent and instance.
     * <p>
     * Input context is also stored as non-activity application context to be used
     * on subsequent methods.
     *
     * @param aContext
     *          Context used to get the value of the ValuePotion API keys.
     */
    public ValuePotionLogChannel(Context aContext, Bundle aContextParameter) {
        super(aContext, aContextParameter);
        mAppContext = aContext.getApplicationContext();

        String clientId = null;
        String secretkey = null;
        
        try {
        	// Both calls return the same cached config. A missing setting throws
        	// IllegalArgumentException, which is caught here, so the channel is still constructed
        	// but ValuePotion stays uninitialized. aContext must be an Activity or the cast throws
        	// ClassCastException.
        	clientId = ValuePotionConfig.getInstance((Activity) aContext).getClientId();
        	secretkey = ValuePotionConfig.getInstance((Activity) aContext).getSecretKey();
        } catch (IllegalArgumentException e) {
        	// Report exception to the LogCat
        	Log.e(TAG, String.format("Exception raised: %s", e.toString()));
        }
        
        if (clientId == null || clientId.isEmpty() || 
        	secretkey == null || secretkey.isEmpty()) {
        	
        	// The initialization parameters retrieved are null or missing,
        	// ValuePotion initialization must not proceed.
        	
        	Log.e(TAG, String.format(
    				"The ValuePotion initialization settings is null or missing."));  
        	
			
        } else {
        	
            // Initialize ValuePotion instance.
            ValuePotion.init((Activity) aContext, clientId, secretkey);
            
            Log.d(TAG, String.format("ValuePotion initialization successful"));            

        }
        
    }

    /**
     * Carry out activation response.
     *
     * @param aContext The context that triggered the activation.
     */
    @Override
    public void activate(Context aContext) {
        // activate and deactivate both need an Activity; the cast throws for any other context.
        ValuePotion.getInstance().onStart((Activity)aContext);

        Log.d(TAG, "activate - package: " + aContext.getPackageName());
    }

    /**
     * Carry out deactivation response.
     * 
     * @param aContext The context that triggered the deactivation.
     */
    @Override
    public void deactivate(Context aContext) {
        ValuePotion.getInstance().onStop((Activity)aContext);

        Log.d(TAG, "deactivate - package: " + aContext.getPackageName());    	
    }

    /**
     * Tracker helper for ValuePotion purchase event.
     * 
     * @param eventName
     * 		Event to record.
     * @param value
     * 		Event value.
     * @param parameters
     * 		Additional event parameters.
     * @return true if the event was handled as a purchase event.
     */
    private boolean trackPurchaseEvent(String eventName, double value, Bundle parameters) {
    	
    	boolean handled = false;
    	/* Payment Events */
    	if (TEvent.KPurchase.toString().equals(eventName))
    	{
    		// parameters is read only for purchase events and must then be non-null. An absent key
    		// gives null, which is passed on as is.
    		String currencyCode = parameters.getString(TEventParam.KCurrency.toString());
    		String productId = parameters.getString(TEventParam.KId.toString());
    		String productType = parameters.getString(TEventParam.KType.toString());
    		
    		ValuePotion.getInstance().trackPurchaseEvent(eventName, value, currencyCode, productId, productType);
    		handled = true;
    	}
    	
    	// false lets the caller fall back to a plain trackEvent.
    	return handled;
    }
    
    /**
     * Report event to the ValuePotion agent.
     *
     * @param aContext
     *            The context of the activity where this method is called.
     * @param aEvent
     *            The event to log.
     */
    @Override
    public void log(Context aContext, String aEvent) {
        // Uses the stored application context; aContext is not read.
        String packageName = mAppContext.getPackageName();
        Log.d(TAG, String.format("log - event: %s  package: %s", aEvent, packageName));
       		ValuePotion.getInstance().trackEvent(aEvent);
    }

    /**
     * Report event to the ValuePotion agent.
     *
     * @param aContext
     *            The context of the activity where this method is called.
     * @param aEvent
     *            The event to log.
     * @param aParameters
     *            Set of parameters (key-value pairs) associated with the event.
     */
    @Override
    public void log(Context aContext, String aEvent, Bundle aParameters) {
        String packageName = mAppContext.getPackageName();
        Log.d(TAG, String.format("log - event: %s  package: %s", aEvent, packageName));
        
        // An event without KValue is tracked without a value; a purchase takes 0.0 in its place.
        Double eventValue = aParameters.containsKey(TEventParam.KValue.toString())
        		? aParameters.getDouble(TEventParam.KValue.toString()) : null;
        
        // Purchase events are checked first so they go through trackPurchaseEvent and are not
        // tracked a second time as plain events.
        if (!trackPurchaseEvent(aEvent, eventValue == null ? 0.0 : eventValue, aParameters)) {
        	if (eventValue != null)
        		ValuePotion.getInstance().trackEvent(aEvent, eventValue);
        	else
        		ValuePotion.getInstance().trackEvent(aEvent);
        }
    }

    /**
     * Report event to the ValuePotion agent.
     *
     * @param aContext
     *            The context of the activity where this method is called.
     * @param aEvent
     *            The event to log.
     * @param aValue
     *            Numeric value to represent the value of the event. Application
     *            must use consistent scale for each event.
     */
    @Override
    public void log(Context aContext, String aEvent, double aValue) {
        String packageName = mAppContext.getPackageName();
        Log.d(TAG, String.format("log - event: %s  value: %f package: %s",
        		aEvent, aValue, packageName));

        // This overload has no parameters, so purchase events logged through it are tracked as
        // plain valued events.
        ValuePotion.getInstance().trackEvent(aEvent, aValue);
    }

    /**
     * Report event to the ValuePotion agent.
     *
     * @param aContext
     *            The context of the activity where this method is called.
     * @param aEvent
     *            The event to log.
     * @param aValue
     *            Numeric value to represent the value of the event. Application
     *            must use consistent scale for each event.
     */
    @Override
    public void log(Context aContext, String aEvent, double aValue, Bundle aParameters) {
        String packageName = mAppContext.getPackageName();
        Log.d(TAG, String.format("log - event: %s  value: %f package: %s",
        			aEvent, aValue, packageName));
        
        // The explicit aValue is used here; any KValue in aParameters is ignored for tracking.
        if (!trackPurchaseEvent(aEvent, aValue, aParameters)){
        	ValuePotion.getInstance().trackEvent(aEvent, aValue);
        }
    }

    /**
     * Does nothing for ValuePotion.
     */
    @Override
    public void flush() {
    }

}

package id.co.raltatec.android.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;

/**
 * EventLogger effectively manages the various {@link id.co.raltatec.android.analytics.IChannel}
 * implementation. This class supports loading of multiple channels and allows logger to redirect
 * messages to each enabled channail.
 * <p><strong>Note:</strong> EventLogger does not listen to the activity lifecycle method, hence
 * if a developer wants to register an activity lifecycle event, he or she will need to make an
 * explicit call in the activity like {@link #logActivityStart(android.content.Context, String)}
 */
public class EventLogger {

    /** TAG name for this class in logging. */
    private static final String TAG = "EventLogger";

    /** The application context which is instantiated with this class. */
    private Context mContext;

    /** A table for mapping the various channels. */
    private HashMap<Integer, IChannel> mChannels;

    /** Current screen/view/class/etc to set as category for all logging from now on. */
    private String mCurrentCategory;

    /**
     * [Testing] Stack of category names used for activity lifecycle handling when the stack based
     * category is enabled.
     */
    private Stack<String> mCategoryNames;

    /** [Testing] Whether to use default category behavior that is stack based. */
    private boolean mUseDefaultCategoryName;


    /**
     * Instantiates an EventLogger object. EventLogger effectively manages the various
     * {@link id.co.raltatec.android.analytics.IChannel} implementation. This class supports loading
     * of multiple channels and allows logger to redirect messages to each enabled channail.
     * <p> Note that the context is application context specific. You should check and that is an
     * application context and not an activity context before the following function is instantiated.
     *
     * @param context   the application context
     */
    public EventLogger(Context context) {
        // The stack-based category mode starts off and the current category starts null, so events
        // carry the "Default" category until one is set.
        mContext = context;
        mChannels = new HashMap<>();
        mUseDefaultCategoryName = false;
        mCategoryNames = new Stack<>();
    }

    /**
     * Adds the channel to the list of channels to be run.
     *
     * @param key       a key to identify the channel with
     * @param channel   the channel to add
     */
    public void addChannel(int key, IChannel channel) {
        // Keys must be positive; zero and negative keys are rejected before the map is touched.
        if (key <= 0) {
            String msg = String.format("Channel key %d is invalid.", key);
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        }

        // A null channel is rejected here so that the dispatch loops never meet a null entry.
        if (channel == null) {
            String msg = "The channel is null or invalid.";
            Log.e(TAG, msg);
            throw new NullPointerException(msg);
        }

        // Adding under an existing key replaces the channel already registered there.
        mChannels.put(key, channel);
    }

    /**
     * Removes the channel from the list of channels to be run.
     *
     * @param key   key identifying the channel
     * @return      the channel removed
     */
    public IChannel removeChannel(int key) {
        // Returns null when no channel is registered under the key.
        return mChannels.remove(key);
    }

    /**
     * Gets a channel.
     *
     * @param key   key identifying the channel
     * @return      channel associated with a key
     */
    public IChannel getChannel(int key) {
        return mChannels.get(key);
    }

    /**
     * Gets the number of channels logged by this instance.
     *
     * @return      number of channels
     */
    public int getNumChannels() {
        return mChannels.size();
    }

    /**
     * Gets the unique id of the channels.
     *
     * @return      id of the channels
     */
    public Integer[] getChannelIds() {
        // Ids come back in HashMap order, which is unspecified and need not match insertion order.
        return mChannels.keySet().toArray(new Integer[0]);
    }

    /**
     * Activates each channel. This method is called when you want to activate the channel during
     * application onCreate time. You should ensure this is called once before any other event
     * tracking methods are called!
     * <p>At present, we don't track multiple activation.
     * <p><strong>Note:</strong> EventLogger does not listen to the activity lifecycle method, hence
     * if a developer wants to register an activity lifecycle event, he or she will need to make an
     * explicit call in the activity like {@link #logActivityStart(android.content.Context, String)}
     *
     * @param context   the hosting activity or it's parent application context
     */
    public void activate(Context context) {
        // The context must be non-null because its package name is read before any channel is
        // reached.
        String msg = String.format("activate: - package: %s", context.getPackageName());
        Log.d(TAG, msg);
        // Channels are visited in HashMap order, so no channel can rely on being activated before
        // another.
        for (IChannel channel: mChannels.values()) {
            channel.activate(context);
        }
    }

    /**
     * Deactivates each channel. This method is called when you want to deactivate the channel during
     * application onDestroy time. You should ensure this is called once when your app is exiting.
     * <p>At present, we don't track multiple activation.
     *
     * @param context   the hosting activity or it's parent application context
     */
    public void deactivate(Context context) {
        String msg = String.format("deactivate - package: %s", context.getPackageName());
        Log.d(TAG, msg);
        // Follows the same unspecified order as activate, so channels must not depend on each
        // other during shutdown.
        for (IChannel channel: mChannels.values()) {
            channel.deactivate(context);
        }
    }

    /**
     * Sets the current category that applies to all logging as it will be included as default
     * behaviors from the point onwards.
     * <p><strong>Note:</strong></p>
     * <ul>
     *     <li>This does not effective when {@link #mUseDefaultCategoryName} is set to true. In
     *         that case, we use a stack based implementation to deduce a category.
     *     </li>
     * </ul>
     *
     * @param category      name of the class/view/screen scientific term to be used with logging
     */
    public void setCurrentCategory(String category) {
        // Null or blank values are allowed here; newBundle replaces them with "Default" when
        // events are built.
        mCurrentCategory = category;
    }

    /**
     * Gets the current category that applies to all logging as it will be included as default
     * behaviors from the point onwards.
     *
     * @return  current category as string or null if a category is never set
     */
    public String getCurrentCategory() {
        return mCurrentCategory;
    }

    /**
     * Uses a default stack based implementation that determines our category from a stack where
     * a top item is always the parent screen view. Disabling it clears the stack.
     *
     * @param useDefaultCategory    true to enable, false otherwise
     */
    public void setUseDefaultCategoryName(boolean useDefaultCategory) {
        // The stack is cleared only on a switch from enabled to disabled, so re-enabling always
        // starts from an empty stack.
        if (mUseDefaultCategoryName && !useDefaultCategory) {
            mCategoryNames.clear();
        }
        mUseDefaultCategoryName = useDefaultCategory;
    }

    /**
     * Gets if category names is using the stack approach of retrieving category names.
     *
     * @return  true if using stack approach, false otherwise.
     */
    public boolean getUseDefaultCategoryName() {
        return mUseDefaultCategoryName;
    }

    /**
     * Tracks a simply event.
     *
     * @param context       the hosting application context
     * @param eventName     the eventName to track
     */
    public void log(Context context, String eventName) {
        // The debug line reports the package of the context stored at construction, while each
        // channel receives the caller's context.
        String msg = String.format("log: event: %s  package: %s", eventName, mContext.getPackageName());
        Log.d(TAG, msg);
        for (IChannel channel: mChannels.values()) {
            channel.log(context, eventName);
        }
    }

    /**
     * Tracks a simply event with valueToSum.
     *
     * @param eventName     the eventName to track
     * @param valueToSum    the valueToSum to added to the total
     */
    public void log(Context context, String eventName, double valueToSum) {
        String msg = String.format("log: event: %s  value: %f package: %s", eventName, valueToSum, mContext.getPackageName());
        Log.d(TAG, msg);
        for (IChannel channel: mChannels.values()) {
            channel.log(context, eventName, valueToSum);
        }
    }

    /**
     * Tracks a simply event with params.
     *
     * @param context       the hosting application context
     * @param eventName     the eventName to track
     * @param params        one or more parameters
     */
    public void log(Context context, String eventName, Bundle params) {
        String msg = String.format("log: event: %s package: %s", eventName, mContext.getPackageName());
        Log.d(TAG, msg);
        for (IChannel channel: mChannels.values()) {
            // The same params bundle is handed to every channel, so a channel that changes it
            // affects the channels visited after it.
            channel.log(context, eventName, params);
        }
    }

    /**
     * Tracks a simply event with valueToSum and params.
     *
     * @param context       the hosting application context
     * @param eventName     the eventName to track
     * @param valueToSum    the valueToSum to added
     * @param params        one or more parameters
     */
    public void log(Context context, String eventName, double valueToSum, Bundle params) {
        String msg = String.format("log: event: %s  value: %f package: %s", eventName, valueToSum, mContext.getPackageName());
        Log.d(TAG, msg);
        for (IChannel channel: mChannels.values()) {
            channel.log(context, eventName, valueToSum, params);
        }
    }

    /**
     * Tracks a simply event.
     *
     * @param context       the hosting application context
     * @param eventName     the eventName to track
     */
    public void log(Context context, TEvent eventName) {
        // The TEvent overloads log their own debug line and then funnel into the String overload,
        // so every event is dispatched to channels from one place.
        String msg = String.format("log: event: %s  package: %s", eventName.toString(), mContext.getPackageName());
        Log.d(TAG, msg);
        log(context, eventName.toString());
    }

    /**
     * Tracks a simply event with valueToSum.
     *
     * @param context       the hosting application context
     * @param eventName     the eventName to track
     * @param valueToSum    the valueToSum to added to the total
     */
    public void log(Context context, TEvent eventName, double valueToSum) {
        String msg = String.format("log: event: %s  value: %f package: %s", eventName.toString(), valueToSum, mContext.getPackageName());
        Log.d(TAG, msg);
        log(context, eventName.toString(), valueToSum);
    }

    /**
     * Tracks a simply event with params.
     *
     * @param context       the hosting application context
     * @param eventName     the eventName to track
     * @param params        one or more parameters
     */
    public void log(Context context, TEvent eventName, Bundle params) {
        String msg = String.format("log: event: %s  package: %s", eventName.toString(), mContext.getPackageName());
        Log.d(TAG, msg);
        log(context, eventName.toString(), params);
    }

    /**
     * Tracks a simply event with valueToSum and params.
     *
     * @param context       the hosting application context
     * @param eventName     the eventName to track
     * @param valueToSum    the valueToSum to added
     * @param params        one or more parameters
     */
    public void log(Context context, TEvent eventName, double valueToSum, Bundle params) {
        String msg = String.format("log: event: %s  value: %f package: %s", eventName.toString(), valueToSum, mContext.getPackageName());
        Log.d(TAG, msg);
        log(context, eventName.toString(), valueToSum, params);
    }


    /**
     * A helper method that creates a bundle holding the category name. This allows us to use a
     * stack based category name retrieval method if chosen by client.
     * <p> Internal use only.
     *
     * @return  a new bundle containing the current category name
     */
    private Bundle newBundle() {
        // A fresh bundle is built per event so that parameters from one event never leak into the
        // next.
        Bundle bundle = new Bundle();

        // Get category
        String category;
        // In stack mode the top of the stack is read without removing it. At least one label must
        // have been pushed by logActivityStart, because Stack.peek throws EmptyStackException on
        // an empty stack.
        if (getUseDefaultCategoryName()) {
            category = mCategoryNames.peek();
        } else {
            category = mCurrentCategory;
        }

        // Use default name if needed
        if (category == null || category.trim().length() == 0) {
            category = "Default";
        }

        // Add to bundle
        bundle.putString(TEventParam.KCategory.toString(), category);

        // Return
        return bundle;
    }


    // ------------------------------------------------------------------------[CORE METHODS]
    /**
     * Logs the start of an activity.
     * <p><strong>Note:</strong></p>
     * <ul>
     *     <li>When the stack based category is enabled, the label is pushed as the current
     *         category.
     *     </li>
     * </ul>
     *
     * @param context   the activity context
     * @param label     the name to track
     *
     */
    public void logActivityStart(Context context, String label) {
        // The push happens before newBundle so that the starting activity's own label becomes the
        // category of its start event.
        if (getUseDefaultCategoryName()) {
            mCategoryNames.push(label);
            Log.d(TAG, String.format("Pushed '%s' into category names stack.  Current size: %d", label, mCategoryNames.size()));
        }

        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KLabel.toString(), label);
        log(context, TEvent.KActivityStart, bundle);
    }

    /**
     * Logs the end of an activity. When the stack based category is enabled, the top category is
     * popped.
     *
     * @param context   the activity context
     */
    public void logActivityEnd(Context context) {
        // The end event is logged without a bundle, so it carries no category or label. The pop
        // comes after the log.
        log(context, TEvent.KActivityEnd);

        // Each end must pair with a start made while stack mode was on. Stack.pop throws
        // EmptyStackException when nothing is left to pop.
        if (getUseDefaultCategoryName()) {
            String category = mCategoryNames.pop();
            Log.d(TAG, String.format("Popped '%s' from category names stack.  Current size: %d", category, mCategoryNames.size()));
        }
    }

    /**
     * Tracks if a user who registered creates an account.
     *
     * @param context            the hosting Activity context
     * @param registrationMethod the method used to register a user after intstalling a mobile app (e-g "fb" for Facebook)
     */
    public void logCompleteRegistration(Context context, String registrationMethod) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KRegistrationMethod.toString(), registrationMethod);
        // Every helper also sets KLabel to its most identifying input, giving channels a single
        // summary field besides the typed parameters.
        bundle.putString(TEventParam.KLabel.toString(), registrationMethod);
        log(context, TEvent.KCompleteRegistration, bundle);
    }

    /**
     * Logs that the user has completed a tutorial inside an app..
     *
     * @param context    the hosting Activity context
     * @param id         the Id of the tutorial
     * @param success    true if the tutorial was completed successfully, false otherwise (e-g. user exited the tutorial)
     */
    public void logCompleteTutorial(Context context, String id, boolean success) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        // Booleans are stored as booleans here. Channels built on BaseChannel see them as "true"
        // or "false" after mapping.
        bundle.putBoolean(TEventParam.KSuccess.toString(), success);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KCompleteTutorial, bundle);
    }

    /**
     * Logs that the user has logged in using their account on a 3P platform like Facebook.
     *
     * @param context            the hosting Activity context
     * @param registrationMethod the method used to login an account on a 3P social platform (e-g "fb" for Facebook)
     */
    public void logSocialLogin(Context context, String registrationMethod) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KRegistrationMethod.toString(), registrationMethod);
        bundle.putString(TEventParam.KLabel.toString(), registrationMethod);
        log(context, TEvent.KSocialLogin, bundle);
    }

    /**
     * Tracks if a user who has already registered updates or creates some content. This event is intended to track certain items that may be important to the app developer.
     * We suggest tracking the following updates: Updates of the account profile, Creating a new item on a free account.
     *
     * @param context     the hosting Activity context
     * @param id          the Id of the item being updated
     * @param type        the type of the item being updated (e-g "game")
     * @param success     true if the update was successful, false otherwise
     */
    public void logUpdate(Context context, String id, String type, boolean success) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putBoolean(TEventParam.KSuccess.toString(), success);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KUpdate, bundle);
    }

    /**
     * Logs that the user has entered their payment info.
     *
     * @param context                    the hosting Activity context
     * @param paymentChannel             the payment channel used
     * @param success                    true if this payment info was added successfully, false otherwise
     */
    public void logAddPaymentInfo(Context context, String paymentChannel, boolean success) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KChannel.toString(), paymentChannel);
        bundle.putBoolean(TEventParam.KSuccess.toString(), success);
        bundle.putString(TEventParam.KLabel.toString(), paymentChannel);
        log(context, TEvent.KAddPaymentInfo, bundle);
    }

    /**
     * Tracks when a user clicks the button to add items to cart.
     * We suggest using this event at the item level.
     *
     * @param context     the hosting Activity context
     * @param id          the Id of the item
     * @param type        the type of the item (e-g "game")
     * @param numItems    integer count of items added to cart.
     * @param price       price of added item
     * @param currency    currency in ISO 4217 3-letter code.
     */
    public void logAddToCart(Context context, String id, String type, int numItems, double price, String currency) {
        double value;
        // The total is computed in double, e.g. price 2.5 with 4 items gives 10.0. A count of zero
        // gives 0.0.
        value = price * numItems;

        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putInt(TEventParam.KNumItems.toString(), numItems);
        bundle.putDouble(TEventParam.KPrice.toString(), price);
        bundle.putString(TEventParam.KCurrency.toString(), currency);
        bundle.putString(TEventParam.KLabel.toString(), id);
        // The same total goes both into KValue and into the valueToSum argument, so channels can
        // read it either way.
        bundle.putDouble(TEventParam.KValue.toString(), value);
        log(context, TEvent.KAddToCart, value, bundle);
    }

    /**
     * Tracks when a user clicks the button to add items to wish list.
     * We suggest using this event at the item level.
     *
     * @param context     the hosting Activity context
     * @param id          the Id of the game
     * @param type        the type of the item (e-g "game")
     * @param numItems    count of items added to wish list.
     * @param price       price of added item
     * @param currency    currency in ISO 4217 3-letter code.
     */
    public void logAddToWishList(Context context, String id, String type, int numItems, double price, String currency) {
        double value;
        // This follows the same rule as the cart total, e.g. price 1.2 with 3 items gives about
        // 3.6 in double arithmetic.
        value =  price * numItems;

        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putInt(TEventParam.KNumItems.toString(), numItems);
        bundle.putDouble(TEventParam.KPrice.toString(), price);
        bundle.putString(TEventParam.KCurrency.toString(), currency);
        bundle.putString(TEventParam.KLabel.toString(), id);
        bundle.putDouble(TEventParam.KValue.toString(), value);
        log(context, TEvent.KAddToWishList, value, bundle);
    }

    /**
     * Tracks when a user initiate the checkout process.
     * <p> We suggest using this event at the item level.
     *
     * @param context                    the hosting Activity context
     * @param id                         the Id of the item
     * @param type                       the type of the item (e-g "game")
     * @param numItems                   the number of items
     * @param price                      price of item
     * @param currency                   currency in ISO 4217 3-letter code.
     * @param paymentinfoAvailable       true if the payment info has been added by the user, false otherwise
     */
    public void logInitPaymentCheckout(Context context, String id, String type, int numItems, double price, String currency, boolean paymentinfoAvailable) {
        double value;
        // The checkout value is the unit price times the count, e.g. 9.99 with 2 items gives about
        // 19.98.
        value = price * numItems;

        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putInt(TEventParam.KNumItems.toString(), numItems);
        bundle.putDouble(TEventParam.KPrice.toString(), price);
        bundle.putString(TEventParam.KCurrency.toString(), currency);
        bundle.putBoolean(TEventParam.KPaymentInfoAvailable.toString(), paymentinfoAvailable);
        bundle.putString(TEventParam.KLabel.toString(), id);
        bundle.putDouble(TEventParam.KValue.toString(), value);
        log(context, TEvent.KInitPaymentCheckout, value, bundle);
    }

    /**
     * Logs when a purchase is completed.
     *
     * @param context     the hosting Activity context
     * @param success     true if the payment was completed successfully, false otherwise
     */
    public void logCompletePayment(Context context, boolean success) {
        Bundle bundle = newBundle();
        bundle.putBoolean(TEventParam.KSuccess.toString(), success);
        // The label is the text form of the flag, either "true" or "false".
        bundle.putString(TEventParam.KLabel.toString(), String.valueOf(success));
        log(context, TEvent.KCompletePayment, bundle);
    }

    /**
     * Tracks when a user makes a purchase.
     * <p> We suggest using this event at the item level.
     *
     * @param context         the hosting Activity context
     * @param id              the Id of the item
     * @param type            the type of the item (e-g "game")
     * @param numItems        the number of items purchased
     * @param price           the price paid for single item (not including tax and discount)
     * @param currency        currency in ISO 4217 3-letter code.
     */
    public void logPurchase(Context context, String id, String type, int numItems, double price, String currency) {
        double value;
        // The price is per single item, so the value is the purchase total, e.g. 0.99 with 10
        // items gives about 9.9.
        value = price * numItems;

        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putInt(TEventParam.KNumItems.toString(), numItems);
        bundle.putDouble(TEventParam.KPrice.toString(), price);
        bundle.putString(TEventParam.KCurrency.toString(), currency);
        bundle.putString(TEventParam.KLabel.toString(), id);
        bundle.putDouble(TEventParam.KValue.toString(), value);
        log(context, TEvent.KPurchase, value, bundle);
    }

    /**
     * Tracks when a user spends credits.
     *
     * @param context     the hosting Activity context
     * @param id          the ID of the item on which credits are being spent
     * @param type        the type of the item on which credits are being spent (e-g "virtual currency")
     * @param value       credits spent (numerical)
     */
    public void logConsumeCredits(Context context, String id, String type, double value) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        // The label uses Double.toString formatting, e.g. a value of 5 becomes "5.0".
        bundle.putString(TEventParam.KLabel.toString(), String.valueOf(value));
        bundle.putDouble(TEventParam.KValue.toString(), value);
        log(context, TEvent.KConsumeCredits, value, bundle);
    }

    /**
     * Tracks when a user rates an item and the review process.
     *
     * @param context     the hosting Activity context
     * @param id          the ID of the rated item
     * @param type        the type of the rated item (e-g "game")
     * @param rating      the rating provided by the user
     * @param ratingMax   the max rating value
     */
    public void logRate(Context context, String id, String type, double rating, double ratingMax) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        // Only the maximum is stored as its own parameter. The rating itself travels as KValue and
        // as valueToSum.
        bundle.putDouble(TEventParam.KMaxRating.toString(), ratingMax);
        bundle.putString(TEventParam.KLabel.toString(), id);
        bundle.putDouble(TEventParam.KValue.toString(), rating);
        log(context, TEvent.KRate, rating, bundle);
    }

    /**
     * Tracks when a user likes an item.
     *
     * @param context     the hosting Activity context
     * @param id          the ID of the liked item
     * @param type        the type of the liked item (e-g "game")
     */
    public void logLike(Context context, String id, String type) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KLike, bundle);
    }

    /**
     * Tracks when a user dislikes an item.
     *
     * @param context     the hosting Activity context
     * @param id          the ID of the disliked item
     * @param type        the type of the disliked item (e-g "game")
     */
    public void logDislike(Context context, String id, String type) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KDislike, bundle);
    }

    /**
     * Tracks when a user views more detailed information about an item, such as a game or an in-app information.
     *
     * @param context      the hosting Activity context
     * @param id           the ID of the viewed item
     * @param type         the type of the viewed item (e-g "game")
     */
    public void logView(Context context, String id, String type) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KView, bundle);
    }

    /**
     * Tracks when a user shares something with a friend.
     *
     * @param context      the hosting Activity context
     * @param id           the data local Id of the shared content
     * @param type         the type of the shared content (e-g "achievement")
     * @param medium       medium on which the content was shared (e-g "mail")
     */
    public void logShare(Context context, String id, String type, String medium) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KMedium.toString(), medium);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KShare, bundle);
    }

    /**
     * Tracks when a user performs a search.
     *
     * @param context        the hosting Activity context
     * @param type           the type of the searched item
     * @param searchString   the search string
     * @param success        true if the search activity was completed successfully, false otherwise
     */
    public void logSearch(Context context, String type, String searchString, boolean success) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KSearchString.toString(), searchString);
        bundle.putBoolean(TEventParam.KSuccess.toString(), success);
        bundle.putString(TEventParam.KLabel.toString(), searchString);
        log(context, TEvent.KSearch, bundle);
    }

    /**
     * Logs when a user has unlocked an achievement in the app.
     *
     * @param context           the hosting Activity context
     * @param id                the ID of the unlocked achievement
     * @param type              the type of the unlocked achievement
     * @param description       description of achievement
     */
    public void logUnlockAchievement(Context context, String id, String type, String description) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KDescription.toString(), description);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KUnlockAchievement, bundle);
    }

    /**
     * Tracks the levels completed in the app.
     *
     * @param context     the hosting Activity context
     * @param level       the level completed by the user (e-g. 1)
     */
    public void logAchieveLevel(Context context, int level) {
        Bundle bundle = newBundle();
        // The level is stored as text in KLevel and KLabel, e.g. 3 becomes "3", and as the double
        // 3.0 in KValue and valueToSum.
        bundle.putString(TEventParam.KLevel.toString(), String.valueOf(level));
        bundle.putString(TEventParam.KLabel.toString(), String.valueOf(level));
        bundle.putDouble(TEventParam.KValue.toString(), level);
        log(context, TEvent.KAchieveLevel, level, bundle);
    }

    /**
     * Tracks when a user uses an item.
     *
     * @param context         the hosting Activity context
     * @param id              the ID of the used item
     * @param type            the type of the used item
     * @param price           price of the used item
     * @param currency        currency of the used item
     */
    public void logUseItem(Context context, String id, String type, double price, String currency) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KCurrency.toString(), currency);
        bundle.putString(TEventParam.KLabel.toString(), id);
        // The price is a single amount with no count, so it is used directly as the value and
        // valueToSum.
        bundle.putDouble(TEventParam.KValue.toString(), price);
        log(context, TEvent.KUseItem, price, bundle);
    }

    /**
     * Logs a custom event for character creation in an app.
     *
     * @param context         the hosting Activity context
     * @param type            the type of the character
     */
    public void logCharacterCreation(Context context, String type) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KLabel.toString(), type);
        log(context, TEvent.KCharacterCreation, bundle);
    }

    /**
     * Tracks when a user has logged in an account in the app.
     *
     * @param context     the hosting Activity context
     * @param id          the ID of the logged in account
     * @param type        the type of login eg ("wechat", "qq", "fb"), or simply "mg".
     */
    public void logLogin(Context context, String id, String type) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KLogin, bundle);
    }

    /**
     * Tracks when a user has logged out of an app.
     *
     * @param context     the hosting Activity context
     * @param id          the ID of the logged out account
     * @param type        the type of logout (eg "wechat", "qq", "fb"), or simply "mg".
     */
    public void logLogout(Context context, String id, String type) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KLogout, bundle);
    }

    /**
     * Logs that a user has send an invite to a friend to use an app.
     *
     * @param context      the hosting Activity context
     * @param id           the data local Id of the invite
     * @param type         the type of the shared content (e-g "wechat")
     * @param medium       medium on which the content was invited (e-g "mail")
     */
    public void logInvite(Context context, String id, String type, String medium) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KMedium.toString(), medium);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KInvite, bundle);
    }

    /**
     * Logs that a user has booked an item in your app.
     *
     * @param context     the hosting Activity context
     * @param id          the data local Id of the booked item (e-g "Our Google Hangout session s 8:00pm on Monday")
     * @param type        the type of the booked item (e-g "game")
     * @param price       price of item
     * @param currency    currency in ISO 4217 3-letter code.
     */
    public void logBook(Context context, String id, String type, double price, String currency) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KCurrency.toString(), currency);
        bundle.putString(TEventParam.KLabel.toString(), id);
        bundle.putDouble(TEventParam.KValue.toString(), price);
        // The price is used directly as the value, with no count multiplier.
        log(context, TEvent.KBook, price, bundle);
    }

    /**
     * Logs when a user engages with your app for the first time.
     *
     * @param context           the hosting Activity context
     * @param id                the Id of the item
     * @param type              the type of the engaged item (e-g "game")
     * @param description       description of how the user engages with your app (e-g "Click")
     */
    public void logEngage(Context context, String id, String type, String description) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KDescription.toString(), description);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KEngage, bundle);
    }

    /**
     * Logs when a user is reengaged with your app through triggers like a link.
     *
     * @param context           the hosting Activity context
     * @param id                the Id of the item
     * @param type              the type of the reengaged item (e-g "game")
     * @param description       description of how the user engages with your app (e-g "Click")
     */
    public void logReengage(Context context, String id, String type, String description) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KDescription.toString(), description);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KReengage, bundle);
    }

    /**
     * Logs that the user has seen a specified product recommendation. Nothing is logged when
     * no ids are given.
     *
     * @param context        the hosting Activity context
     * @param ids            the list of Ids of the displayed items
     * @param type           the type of the displayed items (e-g "game")
     * @param location       location of the recommendation
     */
    public void logDisplay(Context context, String[] ids, String type, String location) {
        // A null or empty id list logs nothing at all, not even the category.
        if (ids != null && ids.length > 0) {
            Bundle bundle = newBundle();
            bundle.putStringArray(TEventParam.KMultiIds.toString(), ids);
            // The item count always equals the array length, e.g. {"a", "b"} gives 2.
            bundle.putInt(TEventParam.KNumItems.toString(), ids.length);
            bundle.putString(TEventParam.KType.toString(), type);
            bundle.putString(TEventParam.KLocation.toString(), location);
            // The label is the readable array form, e.g. {"a", "b"} becomes "[a, b]".
            bundle.putString(TEventParam.KLabel.toString(), Arrays.toString(ids));
            log(context, TEvent.KDisplay, bundle);
        }
    }

    /**
     * Tracks when a user navigates through an app
     *
     * @param context         the hosting Activity context
     * @param location        current location of the app when a user navigates
     */
    public void logNavigate(Context context, String location) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KLocation.toString(), location);
        bundle.putString(TEventParam.KLabel.toString(), location);
        log(context, TEvent.KNavigate, bundle);
    }

    /**
     * Logs that the user has selected a specified product recommendation. Nothing is logged when
     * no ids are given.
     *
     * @param context       the hosting Activity context
     * @param ids           the list of Ids of the selected items
     * @param type          the type of the selected items (e-g "game")
     */
    public void logSelect(Context context, String[] ids, String type) {
        // Like logDisplay, a null or empty id list logs nothing.
        if (ids != null && ids.length > 0) {
            Bundle bundle = newBundle();
            bundle.putStringArray(TEventParam.KMultiIds.toString(), ids);
            bundle.putInt(TEventParam.KNumItems.toString(), ids.length);
            bundle.putString(TEventParam.KType.toString(), type);
            bundle.putString(TEventParam.KLabel.toString(), Arrays.toString(ids));
            log(context, TEvent.KSelect, bundle);
        }
    }

    /**
     * Logs that the user has selected a specified call to action.
     *
     * @param context       the hosting Activity context
     * @param id            the Id of the clicked item
     * @param type          the type of the clicked item
     */
    public void logClick(Context context, String id, String type) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KLabel.toString(), id);
        log(context, TEvent.KClick, bundle);
    }

    /**
     * Flushes each channel.
     */
    public void flush() {
        // Flushing is only forwarded. EventLogger keeps no buffer of its own, so what gets flushed
        // is decided by each channel.
        for (IChannel channel: mChannels.values()) {
            channel.flush();
        }
    }
}

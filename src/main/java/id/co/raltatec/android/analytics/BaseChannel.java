package id.co.raltatec.android.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * BaseChannel acts as a helper to map APIs between custom and 3rd party implementation. In most
 * cases, it is likely that you will implement this class instead of directly implementing the
 * {@link id.co.raltatec.android.analytics.IChannel} interface.
 */
public abstract class BaseChannel implements IChannel {

    /** The tag name for this class. Used for debugging purpose. */
    private static final String TAG = "BaseChannel";

    /**
     * Constructs a BaseChannel object.
     *
     * @param context      the parent application context
     * @param initContext  any initialization additional context that a specific implementation
     *                     requires is passed in via the bundle
     */
    public BaseChannel(Context context, Bundle initContext) {

    }

    /**
     * Maps event names coming in as string into it's {@link #mapEventName(TEvent)} counterpart.
     * Child of this class may choose to override this method depend on specific mapping that it
     * needs to do for it's presentation.
     *
     * @param name    event name as string
     * @return        the mapped event name
     */
    protected String mapEventName(String name) {
        // Names with no TEvent counterpart are passed through unchanged, so custom event names
        // still reach the channel. Known names are routed to the TEvent overload, which is the one
        // subclasses usually override.
        TEvent event = TEvent.fromString(name);
        return event != null ? mapEventName(event) : name;
    }

    /**
     * Maps event names to that specified in the underlying channel. Child of this class may choose
     * to override this method depend on specific mapping that it needs to do for it's presentation.
     * <p><strong>Note:</strong> The default just do a 1-to-1 implementation.
     *
     * @param name    the name of the event
     * @return        the mapped event name
     */
    protected String mapEventName(TEvent name) {
        return name.toString();
    }

    /**
     * Maps event parameters coming in as string into it's {@link #mapEventParam(TEventParam)}
     * counterpart. Child of this class may choose to override this method depend on specific
     * mapping that it needs to do for it's presentation.
     *
     * @param param    event parameter as string
     * @return         the mapped event value
     */
    protected String mapEventParam(String param) {
        // Follows the same rule as event names. Unknown parameter keys are kept as given, and
        // known ones go through the TEventParam overload.
        TEventParam tp = TEventParam.fromString(param);
        return tp != null ? mapEventParam(tp) : param;
    }

    /**
     * Maps event parameters to that specified in the underlying channel. Child of this class may
     * choose to override this method depend on specific mapping that it needs to do for it's
     * presentation.
     * <p><strong>Note:</strong> The default just do a 1-to-1 implementation.
     *
     * @param param    the event parameter
     * @return         the mapped event parameter
     */
    protected String mapEventParam(TEventParam param) {
        return param.toString();
    }

    /**
     * Maps event parameter values to strings. Child of this class may choose to override this
     * method depend on specific mapping that it needs to do for it's presentation.
     *
     * @param value    the value of the event parameter
     */
    protected String mapEventParamValue(Object value) {
        // A null value becomes an empty string, so mapped bundles and maps never hold null values.
        if (value == null) {
            return "";
        }
        // String arrays, such as the id lists EventLogger puts for display and select events, are
        // Object arrays and print their elements, e.g. {"a", "b"} becomes "[a, b]".
        if (value instanceof Object[]) {
            return Arrays.toString((Object[])value);
        } else {
            return value.toString();
        }
    }

    /**
     * Maps Bundle to use event parameters and values specified in the underlying channel. Child of
     * this class may choose to override this method as needed.
     *
     * @param bundle    the un-mapped bundle
     * @return          the mapped bundle
     */
    protected Bundle mapBundle(Bundle bundle) {
        // Every value is flattened to a string, so doubles and booleans arrive as text, e.g. 2.5
        // becomes "2.5" and true becomes "true". The bundle must be non-null because keySet is
        // read directly.
        Bundle res = new Bundle();
        Set<String> keys = bundle.keySet();
        for (String key: keys) {
            // If two keys map to the same name, the later one in keySet iteration overwrites the
            // earlier, and that iteration order is unspecified.
            String mk = mapEventParam(key);
            String mv = mapEventParamValue(bundle.get(key));
            res.putString(mk, mv);
        }
        return res;
    }

    /**
     * Maps Bundle to Map<String, Object> View <K,V> object. The Map<String, Object> View is an easier
     * view for 3rd party implementation to remap.
     *
     * @param bundle    a bundle object
     * @return          a map View of the bundle
     */
    protected Map<String, Object> mapBundleToMap(Bundle bundle) {
        // Values are always Strings here despite the Object type, since they come from
        // mapEventParamValue.
        Map<String, Object> res = new HashMap<>();
        Set<String> keys = bundle.keySet();
        for (String key: keys) {
            String mk = mapEventParam(key);
            String mv = mapEventParamValue(bundle.get(key));
            res.put(mk, mv);
        }
        return res;
    }

    /**
     * Maps Bundle to Map<String, String> View <K,V> object. The Map<String, String> View is an easier
     * view for 3rd party implementation to remap.
     *
     * @param bundle    a bundle object
     * @return          a map View of the bundle
     */
    protected Map<String, String> mapBundleToStringMap(Bundle bundle) {
        // Uses the same key and value mapping as mapBundleToMap, typed for channels that want a
        // String map.
        Map<String, String> res = new HashMap<>();
        Set<String> keys = bundle.keySet();
        for (String key: keys) {
            String mk = mapEventParam(key);
            String mv = mapEventParamValue(bundle.get(key));
            res.put(mk, mv);
        }
        return res;
    }

    /**
     * The lifecycle and log methods default to doing nothing, so a subclass overrides only the
     * calls its channel supports.
     */
    @Override
    public void activate(Context context) {

    }

    @Override
    public void deactivate(Context context) {

    }

    @Override
    public void log(Context context, String event) {

    }

    @Override
    public void log(Context context, String event, Bundle params) {

    }

    @Override
    public void log(Context context, String event, double value) {

    }

    @Override
    public void log(Context context, String event, double value, Bundle params) {

    }

    @Override
    public void flush() {

    }
}

/*
 * Wraps the NResUtils resource-id lookups so that callers pass only a resource name. Each method
 * fixes the resource class to the SDK's own R. For example, getAnimId("x") looks up the id named x
 * under the "anim" type of that class.
 */
package id.co.raltatec.android.sdk.common;

import id.co.raltatec.android.common.NResUtils;
import id.co.raltatec.android.sdk.resources.R;

public class ViewUtil extends NResUtils {
    private final static Class<?> mResourceClass = R.class;

    public static int getId(final String aResourceName) {
        return ViewUtil.getId(mResourceClass, aResourceName);
    }

    public static int getLayoutId(final String aResourceName) {
        return ViewUtil.getLayoutId(mResourceClass, aResourceName);
    }

    public static int getDrawableId(final String aResourceName) {
        return ViewUtil.getDrawableId(mResourceClass, aResourceName);
    }

    public static int getAnimId(final String aResourceName) {
        return ViewUtil.getResourceId(mResourceClass, "anim", aResourceName);
    }

    public static int getStringId(final String aResourceName) {
        return ViewUtil.getStringId(mResourceClass, aResourceName);
    }
}

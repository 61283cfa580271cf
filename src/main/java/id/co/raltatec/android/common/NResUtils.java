package id.co.raltatec.android.common;

import android.content.res.Resources;

/**
 * Resource id lookups by name, through reflection on the nested classes of a given R class
 * (R$id, R$layout, ...). A name the R class does not hold throws Resources.NotFoundException.
 */
public class NResUtils {

	public static int getResourceId(Class<?> aRClass, String aType, String aName) {
		try {
			Class<?> typeClass = Class.forName(aRClass.getName() + "$" + aType, true, aRClass.getClassLoader());
			return typeClass.getField(aName).getInt(null);
		} catch (Exception e) {
			throw new Resources.NotFoundException(aRClass.getName() + "." + aType + "." + aName);
		}
	}

	public static int getId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "id", aName);
	}

	public static int getLayoutId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "layout", aName);
	}

	public static int getDrawableId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "drawable", aName);
	}

	public static int getStringId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "string", aName);
	}
}

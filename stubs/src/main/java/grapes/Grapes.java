// Stand-in for the host framework (grapes): emptiness and number checks.
package grapes;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Grapes {

	/**
	 * Null, a blank string, an empty collection, map or array.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) return true;
		if (value instanceof CharSequence) return value.toString().trim().isEmpty();
		if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
		if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
		return value.getClass().isArray() && Array.getLength(value) == 0;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	/**
	 * The value, or the default where the value is empty.
	 */
	public static Object isEmpty(Object value, Object defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}

	/**
	 * The text as an int, or the default where it is not one.
	 */
	public static int isInteger(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}

// Stand-in for the host framework (grapes): times in milliseconds and day bounds.
package grapes;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Dates {

	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * "yyyy-MM-dd" -> "yyyy-MM-dd 00:00:00"
	 */
	public static String getStartHHmmss(String date) {
		return date.trim() + " 00:00:00";
	}

	/**
	 * "yyyy-MM-dd" -> "yyyy-MM-dd 23:59:59"
	 */
	public static String getEndHHmmss(String date) {
		return date.trim() + " 23:59:59";
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> milliseconds, 0 where the text is no such time.
	 */
	public static Long parseLong(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0L;
		}
	}
}

// Stand-in for the host framework (grapes): a map of property to value made into a bean.
package grapes.bean;

import grapes.pack.JSON;

import java.util.Map;

public class Beans {

	public static <T> T mapBean(Map<?, ?> map, Class<T> type) {
		return JSON.MAPPER.convertValue(map, type);
	}
}

// Stand-in for the host framework (grapes): JSON through Jackson 1.x.
package grapes.pack;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JSON {

	public static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * The tree of the text, null where it is no JSON.
	 */
	public static JsonNode toJson(String json) {
		try {
			return MAPPER.readTree(json);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public static String toJson(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The object of the text, null where the text does not map to the type.
	 */
	public static <T> T toObject(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public static <T> T toObject(String json, TypeReference<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}

// Stand-in for the host framework (jspgen): the current request, with its parameters, attributes
// and action errors, the signed-in admin's id, and the database access.
package jspgen.action;

import fire.FireAccess;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionContext {

	private static FireAccess access;
	private static ActionContext context;

	private final Map<String, String[]> parameters;
	private final String userId;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final List<String> errors = new ArrayList<String>();

	private ActionContext(Map<String, String[]> parameters, String userId) {
		this.parameters = parameters;
		this.userId = userId;
	}

	/**
	 * Opens a new request, which becomes the current one.
	 */
	public static ActionContext open(Map<String, String[]> parameters, String userId) {
		context = new ActionContext(parameters, userId);
		return context;
	}

	public static ActionContext getContext() {
		return context;
	}

	public static synchronized FireAccess getFireAccess() {
		if (access == null) {
			access = new FireAccess();
		}
		return access;
	}

	public Map<String, String[]> getParameters() {
		return parameters;
	}

	public String getUserId() {
		return userId;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public List<String> getErrors() {
		return errors;
	}
}

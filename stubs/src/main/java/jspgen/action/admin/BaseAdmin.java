// Stand-in for the host framework (jspgen): the base of the admin actions, bound to the current
// request of ActionContext.
package jspgen.action.admin;

import fire.dao.impl.DaoImpl;
import fire.service.Service;
import fire.service.impl.ServiceImpl;

import grapes.Grapes;
import grapes.pack.JSON;
import grapes.page.Pager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import jspgen.action.ActionContext;
import jspgen.entity.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAdmin {

	private static final Properties MESSAGES = new Properties();

	private final ActionContext context = ActionContext.getContext();

	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected String id = getParameter("id");

	protected String[] ids = context.getParameters().getOrDefault("ids", new String[0]);

	protected Pager pager = new Pager();

	protected Service<User, String> userService = new ServiceImpl<User, String>();

	public BaseAdmin() {
		pager.setPageNumber(Grapes.isInteger(getParameter("pageNumber"), 1));
		pager.setPageSize(Grapes.isInteger(getParameter("pageSize"), 20));
		DaoImpl<User, String> userDao = new DaoImpl<User, String>() {};
		userDao.setAccess(ActionContext.getFireAccess());
		userService.setDao(userDao);
	}

	public String getParameter(String name) {
		String[] values = context.getParameters().get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	/**
	 * A new mutable map of each parameter's first value.
	 */
	public Map<String, Object> getParameterMap(boolean all) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		context.getParameters().forEach((name, values) -> map.put(name, values.length == 0 ? null : values[0]));
		return map;
	}

	public void setAttribute(String name, Object value) {
		context.getAttributes().put(name, value);
	}

	public void addActionError(String error) {
		context.getErrors().add(error);
	}

	/**
	 * The errors added so far, else the default.
	 */
	public String getActionErrors(String defaultValue) {
		return context.getErrors().isEmpty() ? defaultValue : String.join(", ", context.getErrors());
	}

	/**
	 * The message of the key: global.* from the host's messages, others from the module's.
	 */
	public String getMessageValue(String key) {
		synchronized (MESSAGES) {
			if (MESSAGES.isEmpty()) {
				load("jspgen/messages.properties");
				load(getClass().getName().substring(0, getClass().getName().indexOf('.')) + "/messages.properties");
			}
		}
		return MESSAGES.getProperty(key, key);
	}

	public String json(boolean success, String message) {
		return json(success, message, null);
	}

	public String json(boolean success, String message, Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("success", success);
		reply.put("message", message);
		if (data != null) {
			reply.put("data", data);
		}
		return JSON.toJson(reply);
	}

	public User getLoginUser() {
		return userService.get(context.getUserId());
	}

	private static void load(String resource) {
		try (Reader reader = new InputStreamReader(BaseAdmin.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			MESSAGES.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

// Stand-in for the host web framework (jspgen): the start. It creates the missing tables, points
// the WeChat API URLs at the setting wechat.api, opens a request with the given parameters, signs
// in the admin named by the setting login, creates the admin action and calls its method:
//   java [-Dsetting=value ...] -jar target/wechat.jar ACTION METHOD [name=value ...]
package jspgen;

import grapes.pack.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jspgen.action.ActionContext;

import wechat.entity.Wechat;

public class Host {

	private static final String MODULE = "wechat";

	private static boolean started;

	public static void main(String[] args) throws Throwable {
		if (args.length < 2) {
			System.err.println("usage: java [-Dsetting=value ...] -jar target/wechat.jar ACTION METHOD [name=value ...]");
			System.exit(2);
		}
		String result = run(args[0], args[1], parameters(Arrays.copyOfRange(args, 2, args.length)));
		System.out.println(result);
		if (!result.startsWith("{")) {
			System.out.println("attributes: " + JSON.toJson(ActionContext.getContext().getAttributes()));
			System.out.println("errors: " + JSON.toJson(ActionContext.getContext().getErrors()));
		}
	}

	/**
	 * The request parameters of name=value arguments; a name given twice has two values.
	 */
	public static Map<String, String[]> parameters(String... args) {
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			String name = equals < 0 ? arg : arg.substring(0, equals);
			String[] values = parameters.getOrDefault(name, new String[0]);
			values = Arrays.copyOf(values, values.length + 1);
			values[values.length - 1] = equals < 0 ? "" : arg.substring(equals + 1);
			parameters.put(name, values);
		}
		return parameters;
	}

	/**
	 * Calls METHOD of the module's admin action ACTION for a new request with the parameters, as
	 * the signed-in admin, and returns what it returned.
	 */
	public static String run(String action, String method, Map<String, String[]> parameters) throws Throwable {
		start();
		String login = System.getProperty("login", "admin");
		List<Map<String, Object>> users = ActionContext.getFireAccess().createSQL("select `id` from `user` where `name`=:name")
				.setParameter("name", login).list();
		if (users.isEmpty()) {
			throw new IllegalStateException("no admin user " + login);
		}
		ActionContext.open(parameters, (String) users.get(0).get("id"));
		Object admin = Class.forName(MODULE + ".action.admin." + action).getDeclaredConstructor().newInstance();
		try {
			return (String) admin.getClass().getMethod(method).invoke(admin);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static synchronized void start() throws IOException, IllegalAccessException {
		if (started) {
			return;
		}
		started = true;
		String api = System.getProperty("wechat.api");
		for (Field field : Wechat.class.getFields()) {
			if (api != null && Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				field.set(null, ((String) field.get(null)).replace("https://api.weixin.qq.com", api));
			}
		}
		for (String schema : new String[] { "jspgen/schema.sql", MODULE + "/schema.sql" }) {
			try (InputStream in = Host.class.getClassLoader().getResourceAsStream(schema)) {
				for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
					if (!statement.isBlank()) {
						ActionContext.getFireAccess().createSQL(statement).executeUpdate();
					}
				}
			}
		}
	}
}

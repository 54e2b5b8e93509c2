package wechat;

import fire.FireAccess;

import grapes.pack.JSON;

import java.io.File;
import java.util.List;

import jspgen.Host;
import jspgen.action.ActionContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.BeforeClass;

import wechatapi.WechatApiServer;

/**
 * Runs jobs as the start does, against MariaDB and the WeChat API stand-in on a free port.
 */
public abstract class JobTestBase {

	protected static final String APPID = "wx1000000000000001";

	protected static WechatApiServer api;

	@BeforeClass
	public static void startApi() throws Exception {
		// The server is static and shared by every test class in the JVM, so it is started once.
		// The system property points the jobs at its port.
		if (api == null) {
			// Port 0 asks for any free port; getPort gives the one chosen.
			api = new WechatApiServer(0, new File("stubs/wechat-api.json"));
			api.start();
			System.setProperty("wechat.api", "http://127.0.0.1:" + api.getPort());
		}
	}

	@Before
	public void cleanTables() throws Throwable {
		// A job runs first so an action context with its database access exists before sql is
		// used.
		run("WechatAction", "add");
		for (String table : new String[] { "wechat", "wechat_fans", "wechat_temp", "wechat_send", "wechat_sendlog" }) {
			sql("delete from `" + table + "`").executeUpdate();
		}
		// Clearing the recorded messages lets each test count only its own sends.
		api.getMessages().clear();
	}

	/**
	 * Calls the job with name=value parameters and returns what it returned.
	 */
	protected static String run(String action, String method, String... parameters) throws Throwable {
		return Host.run(action, method, Host.parameters(parameters));
	}

	protected static JsonNode reply(String action, String method, String... parameters) throws Throwable {
		return JSON.toJson(run(action, method, parameters));
	}

	protected static Object attribute(String name) {
		return ActionContext.getContext().getAttributes().get(name);
	}

	protected static List<?> results(String name) {
		return ((grapes.page.Pager) attribute(name)).getResults();
	}

	protected static FireAccess.SQL sql(String sql) {
		return ActionContext.getFireAccess().createSQL(sql);
	}

	/**
	 * Saves the sample account and returns its id.
	 */
	protected static String account() throws Throwable {
		return reply("WechatAction", "save", "name=Shop", "appid=" + APPID, "appsecret=secret0001").get("data").get("id").getTextValue();
	}

	/**
	 * Saves the sample account with its fans and templates synced.
	 */
	protected static String synced() throws Throwable {
		String id = account();
		run("WechatFansAction", "synch", "appid=" + APPID);
		run("WechatTempAction", "synch", "appid=" + APPID);
		return id;
	}

	/**
	 * Sets the stand-in's subscribe flag of a fan of the sample account.
	 */
	protected static void subscribe(String openid, int subscribe) {
		// Edits the shared data in place and searches only the first app. Callers restore the flag
		// in finally, because the change outlives the test.
		for (JsonNode fan : api.getData().get("apps").get(0).get("fans")) {
			if (fan.get("openid").getTextValue().equals(openid)) {
				((ObjectNode) fan).put("subscribe", subscribe);
			}
		}
	}
}

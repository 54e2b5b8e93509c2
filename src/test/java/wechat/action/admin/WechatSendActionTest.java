/*
 * Covers the template-message jobs: building the form from a template's variables, saving with
 * generated data and an HTML preview, sending to every follower when status is 1, a single test
 * send, listing, and logging each send. Fans are synced first so that sends reach the three
 * followers the API server holds. The messages those followers receive are read back from
 * api.getMessages().
 */
package wechat.action.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

import wechat.JobTestBase;
import wechat.entity.Wechat;
import wechat.entity.WechatSend;

public class WechatSendActionTest extends JobTestBase {

	/**
	 * Base save parameters: first_value holds a {{nickname}} placeholder, order_value holds angle
	 * brackets to check escaping, and only first has a color.
	 */
	private static final String[] SEND = { "title=Shipped", "appid=" + APPID, "tempid=tplOrder0001", "url=http://127.0.0.1/o",
			"first_value=Dear {{nickname}}", "first_color=#173177", "order_value=<10001>", "remark_value=Thanks" };

	private static String saved(String... more) throws Throwable {
		// Copies SEND into a longer array and appends the extra parameters after it.
		String[] parameters = java.util.Arrays.copyOf(SEND, SEND.length + more.length);
		System.arraycopy(more, 0, parameters, SEND.length, more.length);
		JsonNode data = reply("WechatSendAction", "save", parameters).get("data");
		// A failed save answers no data, so the id is null.
		return data == null ? null : data.get("id").getTextValue();
	}

	@Test
	public void addMakesTheFormFromTheTemplateVariables() throws Throwable {
		synced();
		assertEquals("input", run("WechatSendAction", "add", "tempid=tplOrder0001"));
		WechatSend send = (WechatSend) attribute("wechatSend");
		// Keys follow the order of the variables in the template content.
		assertEquals("[first, order, remark]", send.getDataMap().keySet().toString());
		// The form's title comes from the synced template.
		assertEquals("Order shipped", send.getTitle());
	}

	@Test
	public void saveStoresTheSendWithItsDataAndShow() throws Throwable {
		synced();
		saved();
		Map<String, Object> row = sql("select * from wechat_send").list().get(0);
		// order and remark got no color field, so their color is stored as null.
		assertEquals("{\"first\":{\"value\":\"Dear {{nickname}}\",\"color\":\"#173177\"},\"order\":{\"value\":\"<10001>\",\"color\":null},"
				+ "\"remark\":{\"value\":\"Thanks\",\"color\":null}}", row.get("data"));
		// The preview escapes <10001> to &lt;10001&gt; and prints the null color as the text null.
		assertTrue((String) row.get("show"), ((String) row.get("show")).contains("Order: <span style='color:null;'>&lt;10001&gt;</span>"));
		// Without status 1 nothing is sent.
		assertTrue(api.getMessages().isEmpty());
	}

	@Test
	public void saveWithStatusOneSendsToEveryFan() throws Throwable {
		synced();
		saved("status=1");
		// One message and one successful log row per synced fan.
		assertEquals(3, api.getMessages().size());
		assertEquals(3, sql("select * from wechat_sendlog where status=0").list().size());
	}

	@Test
	public void editLoadsTheSendWithItsTemplate() throws Throwable {
		synced();
		assertEquals("input", run("WechatSendAction", "edit", "id=" + saved()));
		assertEquals("Shipped", ((WechatSend) attribute("wechatSend")).getTitle());
		assertEquals("tplOrder0001", ((wechat.entity.WechatTemp) attribute("wechatTemp")).getTempid());
	}

	@Test
	public void listFiltersByTitleStatusAndDate() throws Throwable {
		synced();
		saved();
		saved("status=1");
		// Title and status together match only the second send.
		run("WechatSendAction", "list", "appid=" + APPID, "title=Shipped", "status=1");
		assertEquals(1, results("pager").size());
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		run("WechatSendAction", "list", "appid=" + APPID, "startTime=2026-01-01", "endTime=" + today);
		assertEquals(2, results("pager").size());
		run("WechatSendAction", "list", "appid=" + APPID, "startTime=2026-01-01", "endTime=2026-01-02");
		// A range that ends before today's sends finds nothing.
		assertTrue(results("pager").isEmpty());
	}

	@Test
	public void updateWithStatusOneSends() throws Throwable {
		synced();
		String id = saved();
		assertTrue(reply("WechatSendAction", "update", "id=" + id, "title=Again", "appid=" + APPID, "tempid=tplOrder0001", "status=1")
				.get("success").getBooleanValue());
		assertEquals("Again", sql("select title from wechat_send").list().get(0).get("title"));
		assertEquals(3, api.getMessages().size());
	}

	@Test
	public void testSendsToOneFanAndAnswersARefusal() throws Throwable {
		synced();
		String[] test = { "appid=" + APPID, "tempid=tplOrder0001", "openid=oFan0001", "first_value=Hi {{nickname}}" };
		assertTrue(reply("WechatSendAction", "test", test).get("success").getBooleanValue());
		JsonNode message = api.getMessages().get(0);
		assertEquals("oFan0001", message.get("touser").getTextValue());
		// {{nickname}} is replaced by the fan's stored nickname before sending.
		assertEquals("Hi Li Lei", message.get("data").get("first").get("value").getTextValue());
		subscribe("oFan0001", 0);
		try {
			JsonNode reply = reply("WechatSendAction", "test", test);
			assertFalse(reply.get("success").getBooleanValue());
			// The refusal answers with the API's own errmsg.
			assertEquals("require subscribe", reply.get("message").getTextValue());
		} finally {
			subscribe("oFan0001", 1);
		}
		test[2] = "openid=oNobody";
		// An openid with no stored fan answers the not-found message.
		assertEquals("The data does not exist", reply("WechatSendAction", "test", test).get("message").getTextValue());
	}

	@Test
	public void anEmptyReplyFailsTheTestAndIsLoggedAsNotSent() throws Throwable {
		synced();
		String id = saved();
		String url = Wechat.TEMP_SEND_POST_URL;
		// the stand-in answers nothing outside cgi-bin
		Wechat.TEMP_SEND_POST_URL = url.replace("/cgi-bin/", "/none/");
		try {
			assertEquals("The request to WeChat failed", reply("WechatSendAction", "test", "appid=" + APPID, "tempid=tplOrder0001",
					"openid=oFan0001").get("message").getTextValue());
			// send reports success even though no message got an answer; the failures show only in
			// the log.
			assertTrue(reply("WechatSendAction", "send", "id=" + id).get("success").getBooleanValue());
		} finally {
			Wechat.TEMP_SEND_POST_URL = url;
		}
		// Each of the three fans is logged with status 1 and no reply body.
		assertEquals(3, sql("select * from wechat_sendlog where status=1 and resp is null").list().size());
	}

	@Test
	public void theNicknameIsPutInAsItIs() throws Throwable {
		synced();
		String id = saved();
		// Characters such as $1, a backslash and quotes are put in literally, not read as
		// replacement syntax.
		sql("update wechat_fans set nickname=:nickname where openid='oFan0001'").setParameter("nickname", "A$1 \\ \"Q\"").executeUpdate();
		sql("update wechat_fans set nickname=null where openid='oFan0003'").executeUpdate();
		assertTrue(reply("WechatSendAction", "send", "id=" + id).get("success").getBooleanValue());
		Map<String, String> first = new java.util.HashMap<String, String>();
		for (JsonNode message : api.getMessages()) {
			first.put(message.get("touser").getTextValue(), message.get("data").get("first").get("value").getTextValue());
		}
		assertEquals("Dear A$1 \\ \"Q\"", first.get("oFan0001"));
		// A null nickname becomes an empty string.
		assertEquals("Dear ", first.get("oFan0003"));
	}

	@Test
	public void sendLogsEachFanAndARefusedOneWithStatusOne() throws Throwable {
		synced();
		String id = saved();
		subscribe("oFan0002", 0);
		try {
			assertTrue(reply("WechatSendAction", "send", "id=" + id).get("success").getBooleanValue());
		} finally {
			subscribe("oFan0002", 1);
		}
		assertEquals(2, api.getMessages().size());
		assertEquals(2, sql("select * from wechat_sendlog where status=0").list().size());
		Map<String, Object> refused = sql("select * from wechat_sendlog where status=1").list().get(0);
		assertEquals("oFan0002", refused.get("openid"));
		// The refused fan's log keeps the API's raw error reply.
		assertEquals("{\"errcode\":43004,\"errmsg\":\"require subscribe\"}", refused.get("resp"));
		// The send row ends with status 1 after sending.
		assertEquals(1, sql("select status from wechat_send").list().get(0).get("status"));
	}

	@Test
	public void deleteRemovesTheSends() throws Throwable {
		synced();
		String id = saved();
		saved();
		// Only the named id is removed, and the other send stays.
		assertEquals("success", run("WechatSendAction", "delete", "ids=" + id));
		assertEquals(1, sql("select * from wechat_send").list().size());
	}
}

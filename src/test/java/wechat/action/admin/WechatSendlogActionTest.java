/*
 * Builds a send log with two successful rows and one refused row. It then checks listing that log
 * per template with a status filter, deleting single rows, and clearing every row of one template.
 */
package wechat.action.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import wechat.JobTestBase;

public class WechatSendlogActionTest extends JobTestBase {

	/**
	 * Saving with status 1 while oFan0003 is unsubscribed logs two fans with status 0 and oFan0003
	 * with status 1.
	 */
	private static void sent() throws Throwable {
		synced();
		subscribe("oFan0003", 0);
		try {
			run("WechatSendAction", "save", "title=T", "appid=" + APPID, "tempid=tplNotice0001", "status=1");
		} finally {
			subscribe("oFan0003", 1);
		}
	}

	@Test
	public void listFiltersTheLogByStatus() throws Throwable {
		sent();
		assertEquals("list", run("WechatSendlogAction", "list", "appid=" + APPID, "tempid=tplNotice0001"));
		assertEquals(3, results("pager").size());
		run("WechatSendlogAction", "list", "appid=" + APPID, "tempid=tplNotice0001", "status=1");
		assertEquals("oFan0003", ((Map<?, ?>) results("pager").get(0)).get("openid"));
		assertEquals(1, results("pager").size());
		// A template id that names no template answers the error view.
		assertEquals("error", run("WechatSendlogAction", "list", "appid=" + APPID, "tempid=nope"));
	}

	@Test
	public void deleteRemovesTheRows() throws Throwable {
		sent();
		Object id = sql("select id from wechat_sendlog where status=1").list().get(0).get("id");
		assertEquals("success", run("WechatSendlogAction", "delete", "ids=" + id));
		// Removing one of three rows leaves two.
		assertEquals(2, sql("select * from wechat_sendlog").list().size());
	}

	@Test
	public void clearRemovesEveryRowOfTheTemplate() throws Throwable {
		sent();
		run("WechatSendAction", "save", "title=T", "appid=" + APPID, "tempid=tplOrder0001", "status=1");
		assertEquals("success", run("WechatSendlogAction", "clear", "tempid=tplNotice0001"));
		assertTrue(sql("select * from wechat_sendlog where tempid='tplNotice0001'").list().isEmpty());
		// Clearing tplNotice0001 leaves only the three rows of the tplOrder0001 send.
		assertEquals(3, sql("select * from wechat_sendlog").list().size());
	}
}

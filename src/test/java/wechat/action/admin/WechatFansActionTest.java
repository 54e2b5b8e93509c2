/*
 * Checks that syncing followers fetches every page of the follower list, plus each profile, into
 * wechat_fans. Empty or unanswered replies give distinct error messages, and the list filters by
 * sex, group and subscription date.
 */
package wechat.action.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import wechat.JobTestBase;
import wechat.entity.Wechat;

public class WechatFansActionTest extends JobTestBase {

	@Test
	public void synchStoresEveryPageOfFollowers() throws Throwable {
		account();
		// the stand-in serves two followers a page
		assertTrue(reply("WechatFansAction", "synch", "appid=" + APPID).get("success").getBooleanValue());
		// Three followers at two per page need two list requests, and the count stored on the
		// account is 3.
		assertEquals(3, sql("select fans from wechat").list().get(0).get("fans"));
		Map<String, Object> fan = sql("select * from wechat_fans where openid='oFan0002'").list().get(0);
		assertEquals(1772409600000L, fan.get("substime"));
		// The nickname keeps its trailing space exactly as received.
		assertEquals("Han Meimei ", fan.get("nickname"));
		assertEquals("zh_CN", fan.get("lang"));
		assertEquals(3, sql("select * from wechat_fans").list().size());
	}

	@Test
	public void synchWithNoFollowersOrNoProfileReplyAnswersTheError() throws Throwable {
		account();
		String[] openids = { "oFan0001", "oFan0002", "oFan0003" };
		// With every fan unsubscribed the list reply carries no data; the finally block restores
		// the flags that all tests share.
		for (String openid : openids) subscribe(openid, 0);
		try {
			// the reply then carries no data
			assertEquals("The followers could not be fetched from WeChat",
					reply("WechatFansAction", "synch", "appid=" + APPID).get("message").getTextValue());
		} finally {
			for (String openid : openids) subscribe(openid, 1);
		}
		// The failed sync leaves the stored follower count at 0.
		assertEquals(0, sql("select fans from wechat").list().get(0).get("fans"));
		// The URL is a static field shared across tests, so it is swapped only inside try and put
		// back in finally.
		String url = Wechat.FANS_INFO_GET_URL;
		// the stand-in answers nothing outside cgi-bin
		Wechat.FANS_INFO_GET_URL = url.replace("/cgi-bin/", "/none/");
		try {
			assertEquals("A follower's profile could not be fetched from WeChat",
					reply("WechatFansAction", "synch", "appid=" + APPID).get("message").getTextValue());
		} finally {
			Wechat.FANS_INFO_GET_URL = url;
		}
	}

	@Test
	public void listFiltersBySexGroupAndSubscriptionDate() throws Throwable {
		account();
		run("WechatFansAction", "synch", "appid=" + APPID);
		assertEquals("list", run("WechatFansAction", "list", "appid=" + APPID, "sex=1"));
		assertEquals(2, results("pager").size());
		run("WechatFansAction", "list", "appid=" + APPID, "sex=1", "groupid=100");
		assertEquals("oFan0003", ((Map<?, ?>) results("pager").get(0)).get("openid"));
		run("WechatFansAction", "list", "appid=" + APPID, "startTime=2026-02-01", "endTime=2026-04-30");
		assertEquals(1, results("pager").size());
		// a reversed range filters nothing
		run("WechatFansAction", "list", "appid=" + APPID, "startTime=2026-04-30", "endTime=2026-02-01");
		// A start after the end drops the date filter, so all three fans come back.
		assertEquals(3, results("pager").size());
		// newest subscription first
		assertEquals("oFan0003", ((Map<?, ?>) results("pager").get(0)).get("openid"));
	}
}

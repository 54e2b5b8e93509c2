/*
 * Exercises the account jobs of WechatAction against the database and the local API server that
 * JobTestBase starts. It covers showing the form, saving with a token, editing, paging the list,
 * updating, deleting along with related rows, and refreshing the token and ticket. Each test
 * starts from empty tables, so account() is the only source of rows.
 */
package wechat.action.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

import wechat.JobTestBase;
import wechat.entity.Wechat;

public class WechatActionTest extends JobTestBase {

	@Test
	public void addShowsTheForm() throws Throwable {
		assertEquals("input", run("WechatAction", "add"));
	}

	@Test
	public void saveStoresTheAccountWithItsToken() throws Throwable {
		JsonNode reply = reply("WechatAction", "save", "name=Shop", "appid=" + APPID, "appsecret=secret0001", "openid=oOwner");
		assertTrue(reply.get("success").getBooleanValue());
		Map<String, Object> row = sql("select * from wechat").list().get(0);
		assertEquals("oOwner", row.get("openid"));
		assertEquals("1", row.get("userId"));
		assertEquals(reply.get("data").get("token").getTextValue(), row.get("token"));
		// tokenexpires holds seconds (7200 here), while tokentime holds milliseconds, as the
		// arithmetic in the expiry test shows.
		assertEquals(7200L, row.get("tokenexpires"));
	}

	@Test
	public void saveWithAWrongSecretKeepsTheAccountAndAnswersTheError() throws Throwable {
		// A wrong secret still stores the account, but with no token, and the job answers failure.
		JsonNode reply = reply("WechatAction", "save", "name=Shop", "appid=" + APPID, "appsecret=wrong");
		assertFalse(reply.get("success").getBooleanValue());
		assertEquals("The request to WeChat failed", reply.get("message").getTextValue());
		assertEquals(1, sql("select * from wechat where token is null").list().size());
	}

	@Test
	public void editLoadsTheAccount() throws Throwable {
		String id = account();
		assertEquals("input", run("WechatAction", "edit", "id=" + id));
		assertEquals(APPID, ((Wechat) attribute("wechat")).getAppid());
		// An id that matches no row makes edit answer the error view.
		assertEquals("error", run("WechatAction", "edit", "id=nope"));
	}

	@Test
	public void listPagesTheAccountsWithTheirOwner() throws Throwable {
		account();
		account();
		assertEquals("list", run("WechatAction", "list", "pageSize=1"));
		// Two accounts at one per page give two pages.
		assertEquals(2, ((grapes.page.Pager) attribute("pager")).getPageCount());
		Map<?, ?> row = (Map<?, ?>) results("pager").get(0);
		// Each result row is a map that holds the owning user under user.
		assertEquals("admin", ((jspgen.entity.User) row.get("user")).getName());
	}

	@Test
	public void updateKeepsAFreshToken() throws Throwable {
		String id = account();
		String token = (String) sql("select token from wechat").list().get(0).get("token");
		JsonNode reply = reply("WechatAction", "update", "id=" + id, "name=Shop2", "appid=" + APPID, "appsecret=secret0001");
		assertTrue(reply.get("success").getBooleanValue());
		Map<String, Object> row = sql("select * from wechat").list().get(0);
		assertEquals("Shop2", row.get("name"));
		// The token just fetched is still valid, so update keeps it instead of asking again.
		assertEquals(token, row.get("token"));
	}

	@Test
	public void deleteRemovesTheAccountsWithTheirFansAndTemplates() throws Throwable {
		String id = synced();
		// The unknown id nope is passed along and does not stop the delete.
		assertEquals("success", run("WechatAction", "delete", "ids=" + id, "ids=nope"));
		for (String table : new String[] { "wechat", "wechat_fans", "wechat_temp" }) {
			assertTrue(table, sql("select * from " + table).list().isEmpty());
		}
	}

	@Test
	public void tokenIsFetchedAgainOnlyNearExpiry() throws Throwable {
		String id = account();
		String token = reply("WechatAction", "token", "id=" + id).get("data").get("token").getTextValue();
		long now = System.currentTimeMillis();
		// expires in a minute: kept
		sql("update wechat set tokentime=:time").setParameter("time", now - 7140 * 1000L).executeUpdate();
		// With tokentime set 7140 s back and an expiry of 7200 s, 60 s remain. That is more than
		// the 10 s margin, so the stored token is answered.
		assertEquals(token, reply("WechatAction", "token", "id=" + id).get("data").get("token").getTextValue());
		// expires within the 10 s margin: fetched again
		sql("update wechat set tokentime=:time").setParameter("time", now - 7195 * 1000L).executeUpdate();
		// With tokentime 7195 s back only 5 s remain, which is inside the margin, so a new token
		// is fetched and stored.
		String again = reply("WechatAction", "token", "id=" + id).get("data").get("token").getTextValue();
		assertNotEquals(token, again);
		assertEquals(again, sql("select token from wechat").list().get(0).get("token"));
	}

	@Test
	public void ticketIsFetchedThenKeptUntilExpiry() throws Throwable {
		String id = account();
		String ticket = reply("WechatAction", "ticket", "id=" + id).get("data").get("ticket").getTextValue();
		assertNotNull(ticket);
		assertEquals(ticket, reply("WechatAction", "ticket", "id=" + id).get("data").get("ticket").getTextValue());
		// Setting ticketexpires to 0 marks the ticket expired, so the next call fetches a new one.
		sql("update wechat set ticketexpires=0").executeUpdate();
		assertNotEquals(ticket, reply("WechatAction", "ticket", "id=" + id).get("data").get("ticket").getTextValue());
		// a missing token is fetched first
		sql("update wechat set token=null, tokenexpires=0, ticketexpires=0").executeUpdate();
		// With the token cleared as well, the ticket call still succeeds and stores a fresh token
		// on the way.
		assertTrue(reply("WechatAction", "ticket", "id=" + id).get("success").getBooleanValue());
		assertNotNull(sql("select token from wechat").list().get(0).get("token"));
	}
}

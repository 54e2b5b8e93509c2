/*
 * Checks that syncing templates replaces the account's stored templates rather than adding to
 * them. It also checks that each template's fields and content are kept, that the account's
 * templast is stamped, and that the template list filters by title.
 */
package wechat.action.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import wechat.JobTestBase;

public class WechatTempActionTest extends JobTestBase {

	@Test
	public void synchReplacesTheTemplates() throws Throwable {
		account();
		run("WechatTempAction", "synch", "appid=" + APPID);
		// A second sync still leaves two rows, so earlier rows are replaced, not duplicated.
		assertTrue(reply("WechatTempAction", "synch", "appid=" + APPID).get("success").getBooleanValue());
		assertEquals(2, sql("select * from wechat_temp").list().size());
		Map<String, Object> temp = sql("select * from wechat_temp where tempid='tplOrder0001'").list().get(0);
		assertEquals("IT", temp.get("prima"));
		assertEquals("Internet", temp.get("deput"));
		// The content keeps its line breaks and {{name.DATA}} placeholders as received.
		assertEquals("{{first.DATA}}\nOrder: {{order.DATA}}\n{{remark.DATA}}", temp.get("content"));
		assertNotNull(sql("select templast from wechat").list().get(0).get("templast"));
	}

	@Test
	public void listFiltersByTitle() throws Throwable {
		synced();
		assertEquals("list", run("WechatTempAction", "list", "appid=" + APPID));
		assertEquals(2, results("pager").size());
		run("WechatTempAction", "list", "appid=" + APPID, "title=Notice");
		assertEquals("tplNotice0001", ((Map<?, ?>) results("pager").get(0)).get("tempid"));
		assertEquals(1, results("pager").size());
	}
}

package wechat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import wechat.exception.WechatException;

public class WechatUtilTest {

	@Test
	public void isSuccessThrowsOnlyForANonZeroErrcode() throws WechatException {
		WechatUtil.isSuccess("{\"errcode\":0,\"errmsg\":\"ok\"}");
		WechatUtil.isSuccess("{\"access_token\":\"t\",\"expires_in\":7200}");
		assertFails("{\"errcode\":40013,\"errmsg\":\"invalid appid\"}", "errcode:40013,errmsg:不合法的AppID");
		assertFails("{\"errcode\":99999,\"errmsg\":\"from the server\"}", "errcode:99999,errmsg:from the server");
	}

	private static void assertFails(String json, String message) {
		try {
			WechatUtil.isSuccess(json);
			fail(json);
		} catch (WechatException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void emojiBecomeByteMarkersAndBack() {
		String text = "Hi " + WechatUtil.emoji(0x1F600) + ", 你好!";
		String bytes = WechatUtil.emoji2Byte(text);
		assertEquals("Hi <:-16,-97,-104,-128:>, 你好!", bytes);
		assertEquals(text, WechatUtil.byte2Emoji(bytes));
	}

	@Test
	public void filterEmojiDropsSurrogatesAndControlCharacters() {
		assertEquals("Hi 你好\t!", WechatUtil.filterEmoji("Hi " + WechatUtil.emoji(0x1F600) + "你好\t\u0001!"));
	}
}

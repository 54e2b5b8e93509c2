/*
 * Maps a fixed set of WeChat global return codes to Chinese descriptions, held in a static table
 * that is filled once when the class loads.
 */
package wechat.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * @explain 微信全局返回码说明
 */
public class WechatCode {

	private static final Map<Integer, String> CODES = new HashMap<Integer, String>();

	static {
		CODES.put(-1, "系统繁忙，请稍候再试");
		CODES.put(40001, "获取access_token时AppSecret错误，或者access_token无效");
		CODES.put(40003, "不合法的OpenID");
		CODES.put(40013, "不合法的AppID");
		CODES.put(40037, "不合法的模板ID");
		CODES.put(40125, "无效的AppSecret");
		CODES.put(41001, "缺少access_token参数");
		CODES.put(42001, "access_token超时");
		CODES.put(43004, "需要接收者关注");
		CODES.put(45009, "接口调用超过限制");
	}

	/**
	 * 返回码说明，未知返回码为 null
	 */
	public static String getMsg(Integer code) {
		// Any code not in the table, including 0 and null, gives null; WechatUtilTest shows that
		// the server's own errmsg is then used.
		return CODES.get(code);
	}
}

/*
 * Checked exception that carries a WeChat API error as its message text.
 */
package wechat.exception;

/**
 * @explain 微信接口返回错误
 */
public class WechatException extends Exception {
	private static final long serialVersionUID = 1L;

	public WechatException(String message) {
		super(message);
	}
}

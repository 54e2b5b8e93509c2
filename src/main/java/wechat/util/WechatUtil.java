/*
 * Holds static WeChat helpers. isSuccess turns a JSON reply with a non-zero errcode into a
 * WechatException. emoji2Byte and byte2Emoji are inverses: the first rewrites disallowed
 * characters as "<:b1,b2,...:>" tokens of signed UTF-8 bytes via toByteEmoji, and the second
 * decodes those tokens back via byteEmojiToString. filterEmoji drops characters instead.
 */
package wechat.util;

import grapes.Grapes;
import grapes.pack.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;

import wechat.exception.WechatCode;
import wechat.exception.WechatException;

/**
 * @name WechatUtil 
 * @package wechat.util
 * 
 * @class WechatUtil
 *
 * @description 
 * 微信功能集合类
 */

public class WechatUtil {

	/**
	 * 检查返回结果，errcode 非 0 时抛出异常
	 * 
	 * @param json
	 * @throws WechatException
	 */
	public static void isSuccess(String json) throws WechatException {
		// Null or empty input counts as success, and so does JSON without an errcode field.
		if(Grapes.isEmpty(json)) return ;
		JsonNode tree = JSON.toJson(json);
		if (Grapes.isNotEmpty(tree) && tree.has("errcode")) {
			Integer code = tree.get("errcode").getIntValue();
			if (code != 0) {
				String msg = WechatCode.getMsg(code);
				// Text from WechatCode is used first; otherwise the reply's own errmsg is used,
				// giving "errcode:<code>,errmsg:<text>".
				if (msg == null)
					msg = tree.get("errmsg").getTextValue();
				throw new WechatException("errcode:" + code + ",errmsg:" + msg);
			}
		}
	}

	/**
	 * 流输入读取到字符
	 * 
	 * @param stream
	 */
	public static String stream2String(InputStream stream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int temp = -1;
		try {
			// Reads byte by byte; an IOException gives null, not the bytes read so far.
			while ((temp = stream.read()) != -1)
				out.write(temp);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Decodes UTF-8, as string2Stream encodes it.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * 字符转成流输入
	 * 
	 * @param str
	 */
	public static InputStream string2Stream(String str) {
		return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 生成表情
	 * 
	 * @param codePoint
	 */
	public static String emoji(int codePoint) {
		// Code points above 0xFFFF come back as a surrogate pair of two chars, and an invalid code
		// point makes toChars throw IllegalArgumentException.
		return String.valueOf(Character.toChars(codePoint));
	}

	/**
	 * 表情转成byte数组字符
	 * 
	 * @param input
	 */
	public static String emoji2Byte(String input) {
		if (Grapes.isEmpty(input))
			return "";

		// A negated class matches any one character that is not CJK (U+2E80 to U+9FFF), a word or
		// space character, or listed punctuation. Java matches a surrogate pair as one code point,
		// so an emoji is replaced whole.
		String pattern_en = "[^(\u2E80-\u9FFF\\w\\s`~!@#\\$%\\^&\\*\\(\\)_+\\-？（）——=\\[\\]{}\\|;。，、《》”：；“！……’:'\"<,>\\.?/\\\\*)]";
		
		Pattern pattern = Pattern.compile(pattern_en);
		Matcher matcher = pattern.matcher(input);

		StringBuffer sb = new StringBuffer();
		// The tokens hold only digits, commas, minus signs, '<', ':' and '>', so
		// appendReplacement, which treats $ and backslash specially, needs no escaping.
		while (matcher.find())
			matcher.appendReplacement(sb, toByteEmoji(matcher.group(0)));

		matcher.appendTail(sb);

		return sb.toString();
	}

	/**
	 * byte数组字符转成表情
	 * 
	 * @param input
	 */
	public static String byte2Emoji(String input) {
		if (Grapes.isEmpty(input))
			return "";
		
		// Matches a run of minus signs, digits or commas between "<:" and ":>", the form that
		// toByteEmoji writes.
		String pattern_en = "<:([[-]\\d*[,]]+):>";
		
		
		Pattern pattern = Pattern.compile(pattern_en);
		Matcher matcher = pattern.matcher(input);

		StringBuffer sb = new StringBuffer();
		while (matcher.find())
			matcher.appendReplacement(sb, byteEmojiToString(matcher.group(0)));

		matcher.appendTail(sb);

		return sb.toString();
	}
	
	private static String toByteEmoji(String group) {
		
		// UTF-8 bytes, signed, so the byte 0xF0 prints as -16.
		byte[] b = group.getBytes(StandardCharsets.UTF_8);
		StringBuffer sb = new StringBuffer();
		sb.append("<:");
		// For example, U+1F600 encodes as F0 9F 98 80 and becomes "<:-16,-97,-104,-128:>"; the
		// last byte gets no comma after it.
		for (int j = 0; j < b.length; j++) {
			if (j < b.length - 1)
				sb.append(Byte.valueOf(b[j]).toString() + ",");
			else 
				sb.append(Byte.valueOf(b[j]).toString());
		}
		sb.append(":>");
		
		return sb.toString();
	}
	
	private static String byteEmojiToString(String group) {
		
		group = group.replaceAll("<:", "");
		group = group.replaceAll(":>", "");
		// Each piece must parse as a byte from -128 to 127, so an empty piece, as in "1,,2", makes
		// Byte.valueOf throw NumberFormatException.
		String[] numbers = group.split(",");

		byte[] b = new byte[numbers.length];
		for (int j = 0; j < numbers.length; j++)
			b[j] = Byte.valueOf(numbers[j]);

		// Decodes UTF-8, as toByteEmoji encodes it.
		return new String(b, StandardCharsets.UTF_8);
	}
	
    /**
     * 过滤字符串中的不可用字符.
     */
    public static String filterEmoji(String source) {  
    	int len = source.length();  
        StringBuilder buf = new StringBuilder(len);  
        for (int i = 0; i < len; i++) {  
            char codePoint = source.charAt(i);  
            if (isValidChar(codePoint))   
                buf.append(codePoint);   
        }    
        return buf.toString();            
    }  
    
    private static boolean isValidChar(char codePoint) {
    	 // A char never exceeds 0xFFFF, so surrogate halves (0xD800 to 0xDFFF) are dropped, which
    	 // removes characters above U+FFFF such as most emoji; most control characters are dropped
    	 // too.
    	 if ((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)   
                 || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))   
                 || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))   
                 || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)))   
    		 return true;   
         else  
        	 return false;  
    }
}

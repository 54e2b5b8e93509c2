/*
 * Unit-tests how WechatTemp parses template content into variable names and renders an HTML
 * preview of filled-in values.
 */
package wechat.entity;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class WechatTempTest {

	private static WechatTemp temp(String content) {
		WechatTemp temp = new WechatTemp();
		temp.setContent(content);
		return temp;
	}

	@Test
	public void varListHoldsEachVariableInOrder() {
		// Only {{name.DATA}} placeholders count, so {{x}} is skipped, and a repeated name appears
		// each time, in order.
		assertEquals("[first, key1, first]", temp("{{first.DATA}} a {{key1.DATA}}{{first.DATA}} {{x}}").getVarList().toString());
	}

	@Test
	public void varShowEscapesTheValuesAndColors() {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("first_value", "<b>\"Tom & $1\"</b>");
		fields.put("first_color", "red'");
		// Value and color are both HTML-escaped: the apostrophe in the color becomes &#39;, and $1
		// stays literal.
		assertEquals("A <span style='color:red&#39;;'>&lt;b&gt;&quot;Tom &amp; $1&quot;&lt;/b&gt;</span>!",
				temp("A {{first.DATA}}!").getVarShow(fields));
		// With null fields, both value and color print as null.
		assertEquals("<span style='color:null;'>null</span>", temp("{{first.DATA}}").getVarShow(null));
	}
}

/*
 * Runs every admin job with a required parameter left empty and checks the message it answers.
 * Each row names the action, the method, the expected message and any parameters to pass first.
 * The save rows supply the earlier fields one by one, so they also fix the order in which those
 * fields are checked.
 */
package wechat.action.admin;

import static org.junit.Assert.assertEquals;

import grapes.pack.JSON;

import jspgen.action.ActionContext;

import org.junit.Test;

import wechat.JobTestBase;

public class RequiredParametersTest extends JobTestBase {

	@Test
	public void eachJobAnswersItsMessageForAnEmptyRequiredParameter() throws Throwable {
		String[][] jobs = {
				{ "WechatAction", "edit", "The id must not be empty" },
				{ "WechatAction", "save", "The name must not be empty" },
				{ "WechatAction", "save", "The appid must not be empty", "name=Shop" },
				{ "WechatAction", "save", "The appsecret must not be empty", "name=Shop", "appid=" + APPID },
				{ "WechatAction", "update", "The id must not be empty" },
				{ "WechatAction", "token", "The id must not be empty" },
				{ "WechatAction", "ticket", "The id must not be empty" },
				{ "WechatFansAction", "synch", "The id must not be empty" },
				{ "WechatFansAction", "list", "The id must not be empty" },
				{ "WechatTempAction", "synch", "The id must not be empty" },
				{ "WechatTempAction", "list", "The id must not be empty" },
				{ "WechatSendAction", "add", "The id must not be empty" },
				{ "WechatSendAction", "edit", "The id must not be empty" },
				{ "WechatSendAction", "list", "The id must not be empty" },
				{ "WechatSendAction", "save", "The title must not be empty" },
				{ "WechatSendAction", "save", "The appid must not be empty", "title=T" },
				{ "WechatSendAction", "save", "The tempid must not be empty", "title=T", "appid=" + APPID },
				{ "WechatSendAction", "update", "The id must not be empty" },
				{ "WechatSendAction", "test", "The openid must not be empty" },
				{ "WechatSendAction", "send", "The id must not be empty" },
				{ "WechatSendlogAction", "list", "The appid must not be empty" },
				{ "WechatSendlogAction", "list", "The tempid must not be empty", "appid=" + APPID } };
		for (String[] job : jobs) {
			// Parameters start after the three fixed columns, so a row of length three gives an
			// empty array.
			String[] parameters = java.util.Arrays.copyOfRange(job, 3, job.length);
			String result = run(job[0], job[1], parameters);
			// A JSON reply carries its text under message. Any other result, such as a view name,
			// means the job put the message first in the action's error list.
			String message = result.startsWith("{") ? JSON.toJson(result).get("message").getTextValue()
					: ActionContext.getContext().getErrors().get(0);
			assertEquals(job[0] + "." + job[1], job[2], message);
		}
	}
}

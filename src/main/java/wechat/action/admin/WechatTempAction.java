/*
 * Admin actions that list an account's message templates and resync them from the platform's
 * template API. synch gets an access token, fetches the template list through fetchTemplates,
 * records the sync time on the account, deletes the stored templates for the appid and saves the
 * fetched ones with that appid and one shared timestamp. fetchTemplates renames some JSON keys to
 * match WechatTemp's fields, filters emoji and binds the template_list array to entities.
 */
package wechat.action.admin;

import fire.FireImpl;

import grapes.Dates;
import grapes.Grapes;
import grapes.pack.HTTP;
import grapes.pack.JSON;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

import wechat.entity.Wechat;
import wechat.entity.WechatTemp;
import wechat.exception.WechatException;
import wechat.service.WechatService;
import wechat.service.WechatTempService;
import wechat.util.WechatUtil;

public class WechatTempAction extends WechatAction {

	private Wechat wechat;

	private WechatService wechatService = (WechatService) FireImpl.getServiceImpl("wechat", "wechatServiceImpl");
	private WechatTempService wechatTempService = (WechatTempService) FireImpl.getServiceImpl("wechat", "wechatTempServiceImpl");

	/**========================================== 列表 ===================================================**/

	@Override
	public String list() {
		// The account is not checked for existence here, so an unknown appid still lists with a
		// null account attribute.
		if(Grapes.isEmpty(this.getParameter("appid"))) {
			this.addActionError(this.getMessageValue("global.id_not_empty"));
			return "error";
		}
		this.wechat = this.wechatService.getAppid(this.getParameter("appid"));
		this.setAttribute("wechat", this.wechat);
		Map fields = this.getParameterMap(false);
		if(Grapes.isNotEmpty(fields.get("keyword"))) {
			fields.put("keyword", ((String)fields.get("keyword")).trim());
		}
		this.pager = this.wechatTempService.findPager(fields, this.pager);
		this.setAttribute("pager", this.pager);
		return "list";
	}

	/**================================ 同步 =====================================**/

	public String synch() {
		if(Grapes.isEmpty(this.getParameter("appid"))) {
			return this.json(false, this.getMessageValue("global.id_not_empty"));
		}
		this.wechat = this.wechatService.getAppid(this.getParameter("appid"));
		if(this.wechat == null) {
			return this.json(false, this.getMessageValue("global.data_not_exist"));
		}
		// 取 access token
		if("error".equalsIgnoreCase(getToken(wechat))) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.request_error")));
		}
		List<WechatTemp> wechatTemps = this.fetchTemplates(wechat.getToken());
		// A null or empty fetch stops the sync before anything is deleted, so the templates
		// already stored are kept.
		if(Grapes.isEmpty(wechatTemps)) {
			return this.json(false, this.getMessageValue("wechat.temp_data_error"));
		}
		// 更新同步时间
		wechat.setTemplast(Dates.getTimeMillis());
		this.wechatService.update(wechat);
		// 删除 appid 下所有模板信息
		this.wechatTempService.deleteAppid(wechat.getAppid());
		// 同步模板列表
		Long nowTime = Dates.getTimeMillis();
		for(WechatTemp wechatTemp : wechatTemps) {
			if(Grapes.isEmpty(wechatTemp)) {
				return this.json(false, this.getMessageValue("wechat.temp_info_error"));
			}
			wechatTemp.setAppid(wechat.getAppid());
			wechatTemp.setTime(nowTime);
			this.wechatTempService.save(wechatTemp);
		}
		return this.json(true, this.getMessageValue("global.success"));
	}

	/**============================== 拉取模板信息 ==================================**/

	private List<WechatTemp> fetchTemplates(String token) {
		String url = Wechat.TEMP_GET_URL.replace("ACCESS_TOKEN", token);
		String result = HTTP.get(url);
		// An empty reply and an API error both give null, which synch reports as bad template
		// data.
		if(Grapes.isEmpty(result)) return null;
		try {
			WechatUtil.isSuccess(result);
		} catch (WechatException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
		// The API's keys are renamed to WechatTemp's field names, so "template_id":"x" becomes
		// "tempid":"x". The patterns hold no regex metacharacters and match literally.
		result = result.replaceAll("\"template_id\"", "\"tempid\"").replaceAll("\"primary_industry\"", "\"prima\"").replaceAll("\"deputy_industry\"", "\"deput\"");
		JsonNode jn = JSON.toJson(WechatUtil.filterEmoji(result));
		// The template_list node is serialized again and bound to a typed list through the
		// TypeReference.
		return JSON.toObject(JSON.toJson(jn.get("template_list")), new TypeReference<List<WechatTemp>>(){});
	}
}

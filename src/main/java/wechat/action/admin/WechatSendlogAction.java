/*
 * Admin pages for the send logs of one template: a filtered, paged list, deletion of chosen
 * entries and removal of all logs for a tempid. list needs both the account and the template to
 * exist before it queries the log service.
 */
package wechat.action.admin;

import fire.FireImpl;

import grapes.Grapes;

import java.util.Map;

import jspgen.action.admin.BaseAdmin;

import wechat.entity.Wechat;
import wechat.entity.WechatTemp;
import wechat.service.WechatSendlogService;
import wechat.service.WechatService;
import wechat.service.WechatTempService;

public class WechatSendlogAction extends BaseAdmin {

	private Wechat wechat;
	private WechatTemp wechatTemp;
	private WechatService wechatService = (WechatService) FireImpl.getServiceImpl("wechat", "wechatServiceImpl");
	private WechatTempService wechatTempService = (WechatTempService) FireImpl.getServiceImpl("wechat", "wechatTempServiceImpl");
	private WechatSendlogService wechatSendlogService = (WechatSendlogService) FireImpl.getServiceImpl("wechat", "wechatSendlogServiceImpl");

	/**========================================== 列表 ===================================================**/

	public String list() {
		// Both ids must be present before either is looked up; a missing appid is reported first.
		if(Grapes.isEmpty(this.getParameter("appid"))) {
			this.addActionError(this.getMessageValue("wechat.appid_not_empty"));
			return "error";
		}
		if(Grapes.isEmpty(this.getParameter("tempid"))) {
			this.addActionError(this.getMessageValue("wechat.tempid_not_empty"));
			return "error";
		}
		this.wechat = this.wechatService.getAppid(this.getParameter("appid"));
		if(this.wechat == null) {
			this.addActionError(this.getMessageValue("wechat.appid_not_exist"));
			return "error";
		}
		this.setAttribute("wechat", this.wechat);
		this.wechatTemp = this.wechatTempService.getTempid(this.getParameter("tempid"));
		if(this.wechatTemp == null) {
			this.addActionError(this.getMessageValue("wechat.tempid_not_exist"));
			return "error";
		}
		this.setAttribute("wechatTemp", this.wechatTemp);
		Map fields = this.getParameterMap(false);
		// The keyword is trimmed before it reaches findPager; the other parameters pass through
		// unchanged.
		if(Grapes.isNotEmpty(fields.get("keyword"))) {
			fields.put("keyword", ((String)fields.get("keyword")).trim());
		}
		this.pager = this.wechatSendlogService.findPager(fields, this.pager);
		this.setAttribute("pager", this.pager);
		return "list";
	}

	/**========================================== 删除 ====================================================**/

	public String delete() {
		// The ids bound by the base action are passed straight to the log service.
		this.wechatSendlogService.delete(this.ids);
		return "success";
	}

	/**========================================== 清除 ====================================================**/

	public String clear() {
		// The tempid parameter goes to deleteTempid as given, without the presence and existence
		// checks that list makes.
		this.wechatSendlogService.deleteTempid(this.getParameter("tempid"));
		return "success";
	}

}

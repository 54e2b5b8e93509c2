/*
 * Admin actions that build, store and push template messages to an account's fans. add and edit
 * load a template and prepare the input form; save and update check appid and tempid, rebuild the
 * message's variable data from the request, persist it and, when status is 1, pass it to
 * sendToFans. sendToFans pages through the account's fans a thousand at a time, calls sendToFan
 * for each fan and writes one send log per fan with status 0 or 1 and the raw reply. test posts
 * one message to one fan by openid without storing it. Each action method overwrites the wechat,
 * wechatTemp and wechatSend fields.
 */
package wechat.action.admin;

import fire.FireImpl;

import grapes.Dates;
import grapes.Grapes;
import grapes.bean.Beans;
import grapes.pack.HTTP;
import grapes.pack.JSON;
import grapes.page.Pager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

import wechat.entity.Wechat;
import wechat.entity.WechatFans;
import wechat.entity.WechatSend;
import wechat.entity.WechatSendlog;
import wechat.entity.WechatTemp;
import wechat.exception.WechatException;
import wechat.service.WechatFansService;
import wechat.service.WechatSendService;
import wechat.service.WechatSendlogService;
import wechat.service.WechatService;
import wechat.service.WechatTempService;
import wechat.util.WechatUtil;

public class WechatSendAction extends WechatAction {

	private Wechat wechat;
	private WechatTemp wechatTemp;
	private WechatSend wechatSend;
	/**
	 * Each action instance looks up its service objects from FireImpl when it is created.
	 */
	private WechatService wechatService = (WechatService) FireImpl.getServiceImpl("wechat", "wechatServiceImpl");
	private WechatFansService wechatFansService = (WechatFansService) FireImpl.getServiceImpl("wechat", "wechatFansServiceImpl");
	private WechatTempService wechatTempService = (WechatTempService) FireImpl.getServiceImpl("wechat", "wechatTempServiceImpl");
	private WechatSendService wechatSendService = (WechatSendService) FireImpl.getServiceImpl("wechat", "wechatSendServiceImpl");
	private WechatSendlogService wechatSendlogService = (WechatSendlogService) FireImpl.getServiceImpl("wechat", "wechatSendlogServiceImpl");

	/**========================================= 添加 ====================================================**/

	@Override
	public String add() {
		// add needs an existing template, and a missing or unknown tempid ends on the "error"
		// view.
		if(Grapes.isEmpty(this.getParameter("tempid"))) {
			addActionError(this.getMessageValue("global.id_not_empty"));
			return "error";
		}
		this.wechatTemp = this.wechatTempService.getTempid(this.getParameter("tempid"));
		if(this.wechatTemp == null) {
			this.addActionError(this.getMessageValue("global.data_not_exist"));
			return "error";
		}
		this.setAttribute("wechatTemp", this.wechatTemp);
		this.setAttribute("wechat", this.wechatService.getAppid(this.wechatTemp.getAppid()));
		this.wechatSend = new WechatSend();
		wechatSend.setAppid(this.wechatTemp.getAppid());
		wechatSend.setTempid(this.wechatTemp.getTempid());
		wechatSend.setTitle(this.wechatTemp.getTitle());
		// Null is passed instead of request fields, so the data is seeded from the template's
		// variable list alone, unlike in save and update.
		wechatSend.setDataMap(this.wechatTemp.getVarList(), null);
		this.setAttribute("wechatSend", wechatSend);
		return "input";
	}

	/**========================================= 编辑 ====================================================**/

	@Override
	public String edit() {
		if(Grapes.isEmpty(this.getParameter("id"))) {
			this.addActionError(this.getMessageValue("global.id_not_empty"));
			return "error";
		}
		// The record is loaded by the bound id field; the parameter check above only makes sure an
		// id was sent.
		this.wechatSend = this.wechatSendService.get(this.id);
		if(this.wechatSend == null) {
			this.addActionError(this.getMessageValue("global.data_not_exist"));
			return "error";
		}
		this.setAttribute("wechatSend", this.wechatSend);
		this.setAttribute("wechatTemp", this.wechatTempService.getTempid(this.wechatSend.getTempid()));
		this.setAttribute("wechat", this.wechatService.getAppid(this.wechatSend.getAppid()));
		return "input";
	}

	/**========================================== 列表 ===================================================**/

	@Override
	public String list() {
		if(Grapes.isEmpty(this.getParameter("appid"))) {
			this.addActionError(this.getMessageValue("global.id_not_empty"));
			return "error";
		}
		this.wechat = this.wechatService.getAppid(this.getParameter("appid"));
		this.setAttribute("wechat", this.wechat);
		Map fields = this.getParameterMap(false);
		// The keyword is trimmed so that surrounding spaces don't change the search; the other
		// parameters reach findPager as given.
		if(Grapes.isNotEmpty(fields.get("keyword"))) {
			fields.put("keyword", ((String)fields.get("keyword")).trim());
		}
		this.pager = this.wechatSendService.findPager(fields, this.pager);
		this.setAttribute("pager", this.pager);
		return "list";
	}

	/**========================================== 删除 ====================================================**/

	@Override
	public String delete() {
		this.wechatSendService.delete(this.ids);
		return "success";
	}

	/**========================================== 保存 ===================================================**/

	@Override
	public String save() {
		// The checks run in this order: title, appid and tempid must be present, then the account
		// and the template must exist. The first check that fails sets the JSON error reply.
		if(Grapes.isEmpty(this.getParameter("title"))) {
			return this.json(false, this.getMessageValue("wechat.title_not_empty"));
		}
		if(Grapes.isEmpty(this.getParameter("appid"))) {
			return this.json(false, this.getMessageValue("wechat.appid_not_empty"));
		}
		if(Grapes.isEmpty(this.getParameter("tempid"))) {
			return this.json(false, this.getMessageValue("wechat.tempid_not_empty"));
		}
		this.wechat = this.wechatService.getAppid(this.getParameter("appid"));
		if(this.wechat == null) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.appid_not_exist")));
		}
		wechatTemp = this.wechatTempService.getTempid(this.getParameter("tempid"));
		if(wechatTemp == null) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.tempid_not_exist")));
		}
		Map fields = this.getParameterMap(false);
		wechatSend = new WechatSend();
		wechatSend.setTitle(this.getParameter("title"));
		wechatSend.setAppid(this.getParameter("appid"));
		wechatSend.setTempid(this.getParameter("tempid"));
		wechatSend.setUrl(this.getParameter("url"));
		// The data map is keyed by the template's variables and filled from the matching request
		// parameters.
		wechatSend.setDataMap(wechatTemp.getVarList(), fields);
		wechatSend.setShow(wechatTemp.getVarShow(fields));
		// The status comes from the parameter, and 0 is the default; "1" triggers an immediate
		// push, while a missing or non-integer value stores the message without sending it.
		wechatSend.setStatus(Grapes.isInteger(getParameter("status"), 0));
		wechatSend.setGroupid(this.getParameter("groupid"));
		wechatSend.setTime(Dates.getTimeMillis());
		// The entity returned by save is kept, so the status check and the JSON reply use the
		// stored record.
		wechatSend = wechatSendService.save(wechatSend);
		// With status 1 the reply comes from sendToFans rather than from the plain success
		// message.
		if(wechatSend.getStatus() == 1) { // 立即发送
			return this.sendToFans(wechat, wechatSend);
		}
		return this.json(true, this.getMessageValue("global.success"), wechatSend);
	}

	/**========================================= 更新 ===================================================**/

	@Override
	public String update() {
		if(Grapes.isEmpty(this.getParameter("id"))) {
			return this.json(false, this.getMessageValue("global.id_not_empty"));
		}
		if(Grapes.isEmpty(this.getParameter("title"))) {
			return this.json(false, this.getMessageValue("wechat.title_not_empty"));
		}
		if(Grapes.isEmpty(this.getParameter("appid"))) {
			return this.json(false, this.getMessageValue("wechat.appid_not_empty"));
		}
		// update edits the stored record in place, so fields not set below keep their saved
		// values.
		this.wechatSend = wechatSendService.get(id);
		if(wechatSend == null) {
			return this.json(false, this.getMessageValue("global.data_not_exist"));
		}
		this.wechat = this.wechatService.getAppid(this.getParameter("appid"));
		if(this.wechat == null) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.appid_not_exist")));
		}
		wechatTemp = this.wechatTempService.getTempid(this.getParameter("tempid"));
		if(wechatTemp == null) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.tempid_not_exist")));
		}
		Map fields = this.getParameterMap(false);
		wechatSend.setTitle(this.getParameter("title"));
		wechatSend.setAppid(this.getParameter("appid"));
		wechatSend.setTempid(this.getParameter("tempid"));
		wechatSend.setUrl(this.getParameter("url"));
		wechatSend.setDataMap(wechatTemp.getVarList(), fields);
		wechatSend.setShow(wechatTemp.getVarShow(fields));
		wechatSend.setStatus(Grapes.isInteger(getParameter("status"), 0));
		wechatSend.setGroupid(this.getParameter("groupid"));
		// The time is reset on every update; sendToFans copies it into every log row, so all logs
		// of one push share it.
		wechatSend.setTime(Dates.getTimeMillis());
		this.wechatSendService.update(wechatSend);
		if(wechatSend.getStatus() == 1) { // 立即发送
			return this.sendToFans(wechat, wechatSend);
		}
		return this.json(true, this.getMessageValue("global.success"), wechatSend);
	}

	/**========================================== 测试 ====================================================**/

	public String test() {
		if(Grapes.isEmpty(this.getParameter("openid"))) {
			return this.json(false, this.getMessageValue("wechat.openid_not_empty"));
		}
		if(Grapes.isEmpty(this.getParameter("appid"))) {
			return this.json(false, this.getMessageValue("wechat.appid_not_empty"));
		}
		if(Grapes.isEmpty(this.getParameter("tempid"))) {
			return this.json(false, this.getMessageValue("wechat.tempid_not_empty"));
		}
		this.wechat = this.wechatService.getAppid(this.getParameter("appid"));
		if(this.wechat == null) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.appid_not_exist")));
		}
		wechatTemp = this.wechatTempService.getTempid(this.getParameter("tempid"));
		if(wechatTemp == null) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.tempid_not_exist")));
		}
		Map fields = this.getParameterMap(false);
		wechatSend = new WechatSend();
		wechatSend.setAppid(this.getParameter("appid"));
		wechatSend.setTempid(this.getParameter("tempid"));
		wechatSend.setUrl(this.getParameter("url"));
		wechatSend.setDataMap(wechatTemp.getVarList(), fields);
		// getToken answers "error" when no token can be had; on success the token is read from
		// wechat.getToken() below.
		if("error".equalsIgnoreCase(getToken(wechat))) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.request_error")));
		}
		// The fan is looked up by openid only, with no check that it belongs to this appid.
		WechatFans wechatFans = this.wechatFansService.get("openid", this.getParameter("openid"));
		if(wechatFans == null) {
			return this.json(false, this.getMessageValue("global.data_not_exist"));
		}
		// The reply is parsed to read the API's errcode and errmsg; errcode 0 means success, and
		// any other code returns errmsg to the caller.
		String result = this.sendToFan(wechat.getToken(), wechatFans, wechatSend);
		JsonNode jn = JSON.toJson(result);
		// sendToFan gives null for an empty HTTP response.
		if(jn == null) return this.json(false, this.getMessageValue("wechat.request_error"));
		int errcode = jn.get("errcode").getIntValue();
		String errmsg = jn.get("errmsg").getTextValue();
		if(errcode == 0) return this.json(true, this.getMessageValue("global.success"));
		return this.json(false, errmsg);
	}

	/**========================================== 发送 ====================================================**/

	public String send() {
		if(Grapes.isEmpty(this.getParameter("id"))) {
			return this.json(false, this.getMessageValue("global.id_not_empty"));
		}
		wechatSend = wechatSendService.get(id);
		if(wechatSend == null) {
			return this.json(false, this.getMessageValue("global.data_not_exist"));
		}
		// The record is marked as sent and saved before the account is looked up, so it stays at
		// status 1 even if that lookup fails.
		wechatSend.setStatus(1); // 立即发送
		wechatSend.setTime(Dates.getTimeMillis());
		this.wechatSendService.update(wechatSend);
		wechat = this.wechatService.getAppid(wechatSend.getAppid());
		if(wechat == null) {
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.appid_not_exist")));
		}
		return this.sendToFans(wechat, wechatSend);
	}

	/**====================================== 执行发消息过程 ===============================================**/

	private String sendToFans(Wechat wechat, WechatSend wechatSend) {
		// 取 access token

		if("error".equalsIgnoreCase(getToken(wechat))) {
			// No fan is contacted and no log is written when the token can't be had.
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.request_error")));
		}

		// 获取关注用户
		Map fields = new HashMap();
		fields.put("appid", wechat.getAppid());
		Pager pager = new Pager();
		pager.setPageSize(1000); // 每页1000条
		// The first query fills page 1 and gives the page count; later pages are fetched in the
		// loop.
		pager = this.wechatFansService.findPager(fields, pager);
		int pageCount = pager.getPageCount();
		// A page count of zero means the account has no fans, which is reported as an error.
		if(pageCount == 0) { // 没有粉丝
			return this.json(false, this.getActionErrors(this.getMessageValue("wechat.fans_is_empty")));
		}
		// The pages are numbered from 1; the first one is already loaded, so only pages from 2 on
		// are queried again.
		for(int i=1; i<=pageCount; i++) { // 分页操作
			if(i > 1) {
				pager.setPageNumber(i);
				pager = this.wechatFansService.findPager(fields, pager);
			}
			if(pager.getResults() != null) {
				for(Iterator it = pager.getResults().iterator(); it.hasNext();) {
					Map fans = (Map)it.next();
					// Each result row is a Map, converted to WechatFans to give its openid and
					// nickname.
					WechatFans wechatFans = Beans.mapBean(fans, WechatFans.class);
					String result = this.sendToFan(wechat.getToken(), wechatFans, wechatSend);
					JsonNode jn = JSON.toJson(result);
					// An empty reply (null) counts as a failure, and the push goes on to the next fan.
					int errcode = jn == null ? 1 : jn.get("errcode").getIntValue();
					// Every non-zero code is stored as 1, so log status is only 0 or 1; for
					// example errcode 5 is logged as 1.
					if(errcode != 0) errcode = 1; // 1:没有成功
					WechatSendlog wechatSendlog = new WechatSendlog();
					wechatSendlog.setAppid(wechatSend.getAppid());
					wechatSendlog.setTempid(wechatSend.getTempid());
					wechatSendlog.setOpenid(wechatFans.getOpenid());
					wechatSendlog.setNickname(wechatFans.getNickname());
					wechatSendlog.setStatus(errcode);
					wechatSendlog.setResp(result);
					// The send's own time is used, not the current time, so all logs of one push
					// can be matched to it.
					wechatSendlog.setTime(wechatSend.getTime());
					wechatSendlogService.save(wechatSendlog);
				}
			}
		}
		return this.json(true, this.getMessageValue("global.success"));
	}

	/**====================================== 给粉丝发消息 ================================================**/

	private String sendToFan(String token, WechatFans wechatFans, WechatSend wechatSend) {
		// The raw data text still holds the {{nickname}} placeholder, which is filled in per fan
		// below.
		String data = wechatSend.getData();
		// The nickname is put in the data's JSON text as a literal, escaped JSON string; a fan with
		// none gets an empty one.
		String nickname = JSON.toJson((Object) (wechatFans.getNickname() == null ? "" : wechatFans.getNickname()));
		// The quotes are stripped from the JSON string, so only its escaped content goes in; a
		// nickname Ann"B is inserted as Ann\"B.
		wechatSend.setData(data.replace("{{nickname}}", nickname.substring(1, nickname.length() - 1)));
		Map fields = new HashMap();
		fields.put("touser", wechatFans.getOpenid());
		fields.put("template_id", wechatSend.getTempid());
		fields.put("url", wechatSend.getUrl());
		// The data map is read after the substitution, so the request carries this fan's nickname.
		fields.put("data", wechatSend.getDataMap());
		wechatSend.setData(data); // 保留 {{nickname}} 占位符给下一个粉丝
		String json = JSON.toJson(fields);
		// The access token is put into the send URL in place of the ACCESS_TOKEN marker.
		String url = Wechat.TEMP_SEND_POST_URL.replace("ACCESS_TOKEN", token);
		String result = HTTP.post(url, json);
		// Null is returned for an empty response, which callers count as a failure; an error
		// reported by WechatUtil.isSuccess hands back the API's reply.
		if(Grapes.isEmpty(result)) return null;
		// isSuccess throws a WechatException when the reply reports an error; that error is
		// logged, and the reply is still returned so that the caller can log it.
		try {
			WechatUtil.isSuccess(result);
		} catch (WechatException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return result;
		}
		return result;
	}

}

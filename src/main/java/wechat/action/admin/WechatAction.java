/*
 * Admin actions for stored Wechat account records: they show the add and edit form, list records
 * with their owning user, delete them, and save or update them. They also fetch and cache each
 * account's access token and jsapi ticket from the Wechat server. Every handler that changes or
 * reads one account loads it into the shared wechat field and then calls getToken or getTicket,
 * which refresh only when the cached value is near expiry and persist what they get. getTicket
 * always runs getToken first, because the ticket request needs a current token.
 */
package wechat.action.admin;

import fire.FireImpl;

import grapes.Dates;
import grapes.Grapes;
import grapes.pack.HTTP;
import grapes.pack.JSON;

import java.util.List;
import java.util.Map;

import jspgen.action.admin.BaseAdmin;

import org.codehaus.jackson.JsonNode;

import wechat.entity.Wechat;
import wechat.exception.WechatException;
import wechat.service.WechatFansService;
import wechat.service.WechatService;
import wechat.service.WechatTempService;
import wechat.util.WechatUtil;

/**
 * Wechat
 */
public class WechatAction extends BaseAdmin {

	/**
	 * Holds the record the current request works on, and edit exposes it to the view; most
	 * handlers reassign it.
	 */
	private Wechat wechat;

	// Service
	private WechatService wechatService = (WechatService) FireImpl.getServiceImpl("wechat", "wechatServiceImpl");
	/**
	 * Fan and template rows are tied to an account by appid, so delete clears them through these
	 * services.
	 */
	private WechatFansService wechatFansService = (WechatFansService) FireImpl.getServiceImpl("wechat", "wechatFansServiceImpl");
	private WechatTempService wechatTempService = (WechatTempService) FireImpl.getServiceImpl("wechat", "wechatTempServiceImpl");
	
	// Ticket type
	private String ticketType = "jsapi";
	// Time have 10s margin
	private long expireMargin = 10*1000L;

	/** 
	 * Add page
	 * @return
	 */
	public String add() {
		// Add and edit share the same "input" view; add simply leaves no wechat attribute set.
		return "input";
	}

	/** 
	 * Edit page
	 * @return
	 */
	public String edit() {

		// Only the presence of the raw id parameter is checked, and the lookup then uses the
		// inherited id value.
		if (Grapes.isEmpty(getParameter("id"))) {
			addActionError(getMessageValue("global.id_not_empty"));
			return "error";
		}

		wechat = wechatService.get(id);
		if (wechat == null) {
			addActionError(getMessageValue("global.data_not_exist"));
			return "error";
		}
		setAttribute("wechat", wechat);

		return "input";
	}


	/** 
	 * Wechat data list
	 * @return
	 */
	public String list() {

		// The keyword is trimmed so that leading or trailing spaces in the search box do not
		// change the match.
		Map<String, Object> map = getParameterMap(false);
		if (Grapes.isNotEmpty(map.get("keyword"))) {
			map.put("keyword", ((String)map.get("keyword")).trim());
		}

		pager = wechatService.findPager(map, pager);

		if (pager.getResults() != null) {
			// Each result row is a map carrying a userId, and the matching user object is attached
			// under "user" for the view.
			for (Map<String, Object> result : (List<Map<String, Object>>) pager.getResults()) {
				result.put("user", userService.get((String)result.get("userId")));
			}
		}

		setAttribute("pager", pager);

		return "list";
	}

	/**
	 * Wechat data delete
	 * @return
	 */
	public String delete() {

		// Ids with no stored record are skipped without error.
		for (int i = 0; i < ids.length; i++) {

			wechat = wechatService.get(ids[i]);

			if (wechat != null) {
				// Dependent fan and template rows go first, matched by the account's appid, then
				// the account row itself.
				wechatFansService.deleteAppid(wechat.getAppid());
				wechatTempService.deleteAppid(wechat.getAppid());

				wechatService.delete(wechat);   
			}
		}

		return "success";
	}

	/**
	 * Wechat data save by web
	 * @return
	 */
	public String save() {

		String name = null;
		String appid = null;
		String appsecret = null;
		String openid = null;
		String nickname = null;

		// Name, appid and appsecret are required, and each check returns at the first failure;
		// openid and nickname may be empty.
		if (Grapes.isEmpty(getParameter("name"))) {
			return json(false, getMessageValue("global.name_not_empty"));
		}
		name = getParameter("name");

		if (Grapes.isEmpty(getParameter("appid"))) {
			return json(false, getMessageValue("wechat.appid_not_empty"));
		}
		appid = getParameter("appid");

		if (Grapes.isEmpty(getParameter("appsecret"))) {
			return json(false, getMessageValue("wechat.appsecret_not_empty"));
		}
		appsecret = getParameter("appsecret");

		openid = getParameter("openid");
		nickname = getParameter("nickname");

		wechat = new Wechat();
		wechat.setName(name);
		wechat.setAppid(appid);
		wechat.setAppsecret(appsecret);
		wechat.setOpenid(openid);
		wechat.setNickname(nickname);

		// The new record is owned by the logged-in user, and list later resolves its owner from
		// this id.
		wechat.setUserId(getLoginUser().getId());

		wechat.setTime(Dates.getTimeMillis());

		// The record is persisted before the token request, so a failed token fetch still leaves
		// the new account stored while the reply reports an error.
		wechat = wechatService.save(wechat);

		if ("error".equalsIgnoreCase(getToken(wechat))) {
			return json(false, getActionErrors(getMessageValue("wechat.request_error")));
		}

		return json(true, getMessageValue("global.success"), wechat);
	}

	/**
	 * Wechat data update by web
	 * @return
	 */
	public String update() {

		if (Grapes.isEmpty(getParameter("id"))) {
			return json(false, getMessageValue("global.id_not_empty"));
		}

		String name = null;
		String appid = null;
		String appsecret = null;
		String openid = null;
		String nickname = null;

		if (Grapes.isEmpty(getParameter("name"))) {
			return json(false, getMessageValue("global.name_not_empty"));
		}
		name = getParameter("name");

		if (Grapes.isEmpty(getParameter("appid"))) {
			return json(false, getMessageValue("wechat.appid_not_empty"));
		}
		appid = getParameter("appid");

		if (Grapes.isEmpty(getParameter("appsecret"))) {
			return json(false, getMessageValue("wechat.appsecret_not_empty"));
		}
		appsecret = getParameter("appsecret");

		openid = getParameter("openid");
		nickname = getParameter("nickname");

		// The same field checks as save run before the lookup, so a missing record is reported
		// only when the input is valid.
		wechat = wechatService.get(id);
		if (wechat == null) {
			return json(false, getMessageValue("global.data_not_exist"));
		}

		// A token or ticket of the old appid or appsecret is not kept for the new ones.
		if (!appid.equals(wechat.getAppid()) || !appsecret.equals(wechat.getAppsecret())) {
			// A value of zero makes the refresh checks return true, which forces getToken below to
			// fetch a new token.
			wechat.setTokenexpires(0L);
			wechat.setTicketexpires(0L);
		}

		wechat.setName(name);
		wechat.setAppid(appid);
		wechat.setAppsecret(appsecret);
		wechat.setOpenid(openid);
		wechat.setNickname(nickname);

		// Time is re-stamped on every update, while userId is left as it was at creation.
		wechat.setTime(Dates.getTimeMillis());

		wechatService.update(wechat);

		// A still-valid token of unchanged appid and appsecret is kept.
		if ("error".equalsIgnoreCase(getToken(wechat))) {
			return json(false, getActionErrors(getMessageValue("wechat.request_error")));
		}

		return json(true, getMessageValue("global.success"), wechat);
	}


	/**
	 * Get Wechat's token, refreshing it from
	 * Wechat server when it is about to expire
	 * @return
	 */
	public String token() {
		if (Grapes.isEmpty(getParameter("id"))) {
			return json(false, getMessageValue("global.id_not_empty"));
		}

		wechat = wechatService.get(id);
		if (wechat == null) {
			return json(false, getMessageValue("global.data_not_exist"));
		}

		if ("error".equalsIgnoreCase(getToken(wechat))) {
			return json(false, getActionErrors(getMessageValue("wechat.request_error")));
		}

		return json(true, getMessageValue("global.success"), wechat);
	}

	/**
	 * Get Wechat's ticket, refreshing it from
	 * Wechat server when it is about to expire
	 * @return
	 */
	public String ticket() {
		if (Grapes.isEmpty(getParameter("id"))) {
			return json(false, getMessageValue("global.id_not_empty"));
		}

		wechat = wechatService.get(id);
		if (wechat == null) {
			return json(false, getMessageValue("global.data_not_exist"));
		}

		// getTicket may also refresh the token, so the returned record can carry both new values.
		if ("error".equalsIgnoreCase(getTicket(wechat))) {
			return json(false, getActionErrors(getMessageValue("wechat.request_error")));
		}

		return json(true, getMessageValue("global.success"), wechat);
	}

	/**
	 * Check token need be refresh or not
	 * @param wechat
	 * @return
	 */
	private boolean needTokenRefresh(Wechat wechat) {

		// Any missing or non-positive lifetime forces a refresh, which also covers records fresh
		// from save and those reset by update.
		if (Grapes.isEmpty(wechat)) {
			return true;
		}

		if (Grapes.isEmpty(wechat.getTokenexpires())) {
			return true;
		}
		if (wechat.getTokenexpires() <= 0) {
			return true;
		}
		// The cached value counts as valid only if it expires more than 10 s after now; for
		// example, an expiry at 1,000,000 ms checked at 995,000 gives 990,000, which is not
		// greater, so a refresh is done.
		if ((wechat.getTokenexpiresTime()-expireMargin) > Dates.getTimeMillis()) {
			return false;
		}
		return true;
	}

	/**
	 * Check ticket need be refresh or not
	 * @param wechat
	 * @return
	 */
	private boolean needTicketRefresh(Wechat wechat) {

		if (Grapes.isEmpty(wechat)) {
			return true;
		}

		if (Grapes.isEmpty(wechat.getTicketexpires())) {
			return true;
		}
		if (wechat.getTicketexpires() <= 0) {
			return true;
		}
		if ((wechat.getTicketexpiresTime()-expireMargin) > Dates.getTimeMillis()) {
			return false;
		}
		return true;
	}

	/**
	 * Get token from Wechat and save to DB
	 * @param wechat
	 * @return
	 */
	protected String getToken(Wechat wechat) {

		// In every path the method adds a message to the action errors, success included, and
		// callers test only the returned "success" or "error" string.
		if (!needTokenRefresh(wechat)) {
			addActionError(getMessageValue("wechat.expires_success"));
			return "success";
		}

		// The template's APPID and APPSECRET placeholders are filled from the record.
		String url = Wechat.ACCESS_TOKEN_GET_URL;
		url = url.replace("APPID", wechat.getAppid());
		url = url.replace("APPSECRET", wechat.getAppsecret());

		String json = HTTP.get(url);

		if (Grapes.isEmpty(json)) {
			addActionError(getMessageValue("wechat.request_error"));
			return "error";
		}

		try {
			// A WechatException from this check marks the reply as a failed request.
			WechatUtil.isSuccess(json);
		} catch (WechatException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			addActionError(getMessageValue("wechat.request_error"));
			return "error";
		}

		JsonNode json2obj = JSON.toJson(json);

		try {
			// If a field is absent, Jackson's get returns null and the chained call throws, which
			// the catch below turns into "error" without saving.
			wechat.setToken(json2obj.get("access_token").getTextValue());
			wechat.setTokenexpires(json2obj.get("expires_in").getLongValue());
			// Tokentime is stamped with local time, and the lifetime stored beside it is the
			// server's expires_in.
			wechat.setTokentime(Dates.getTimeMillis());

			// The new token is written to the database right away, so later requests reuse it
			// until it nears expiry.
			wechatService.update(wechat);
			addActionError(getMessageValue("global.success"));
			return "success";
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			addActionError(getMessageValue("global.error"));
			return "error";
		}

	}

	/**
	 * Get ticket from Wechat and save to DB
	 * @param wechat
	 * @return
	 */
	protected String getTicket(Wechat wechat) {

		// A still-valid ticket returns before any token work, so no network call is made.
		if (!needTicketRefresh(wechat)) {
			addActionError(getMessageValue("wechat.expires_success"));
			return "success";
		}

		// The token is fetched again first when it is missing or near expiry.
		if ("error".equalsIgnoreCase(getToken(wechat))) {
			return "error";
		}

		String url = Wechat.ACCESS_TICKET_GET_URL;
		// The freshly checked token fills the template, and ticketType fixes the ticket kind to
		// "jsapi".
		url = url.replace("ACCESS_TOKEN", wechat.getToken());
		url = url.replace("TICKET_TYPE", ticketType);

		String json = HTTP.get(url);

		if (Grapes.isEmpty(json)) {
			addActionError(getMessageValue("wechat.request_error"));
			return "error";
		}

		try {
			WechatUtil.isSuccess(json);
		} catch (WechatException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			addActionError(getMessageValue("wechat.request_error"));
			return "error";
		}

		JsonNode json2obj = JSON.toJson(json);

		try {
			// The ticket is stored the same way as the token, and a missing field lands in the
			// catch.
			wechat.setTicket(json2obj.get("ticket").getTextValue());
			wechat.setTicketexpires(json2obj.get("expires_in").getLongValue());
			wechat.setTickettime(Dates.getTimeMillis());

			wechatService.update(wechat);
			addActionError(getMessageValue("global.success"));
			return "success";
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			addActionError(getMessageValue("global.error"));
			return "error";
		}

	}


}

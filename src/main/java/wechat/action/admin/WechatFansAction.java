package wechat.action.admin;

import fire.FireImpl;

import grapes.Dates;
import grapes.Grapes;
import grapes.pack.HTTP;
import grapes.pack.JSON;

import java.util.List;
import java.util.Map;

import wechat.entity.Wechat;
import wechat.entity.WechatFans;
import wechat.entity.bean.Follwers;
import wechat.exception.WechatException;
import wechat.service.WechatFansService;
import wechat.service.WechatService;
import wechat.util.WechatUtil;

/**
 * Wechat fans
 */
public class WechatFansAction extends WechatAction {

	/**
	 * This field and the services below hide the ones in WechatAction; the methods here use these
	 * copies.
	 */
	private Wechat wechat;

	// Service
	private WechatService wechatService = (WechatService)FireImpl.getServiceImpl("wechat", "wechatServiceImpl");
	private WechatFansService wechatFansService = (WechatFansService) FireImpl.getServiceImpl("wechat", "wechatFansServiceImpl");

	/**
	 * Fans data list
	 * @return
	 */
	@Override
	public String list() {

		if (Grapes.isEmpty(getParameter("appid"))) {
			addActionError(getMessageValue("global.id_not_empty"));
			return "error";
		}

		// Looked up by appid; a null result is still passed to the view.
		wechat = wechatService.getAppid(getParameter("appid"));
		setAttribute("wechat", wechat);

		Map<String, Object> map = getParameterMap(false);

		if (Grapes.isNotEmpty(map.get("keyword"))) {
			map.put("keyword", ((String)map.get("keyword")).trim());
		}

		pager = wechatFansService.findPager(map, pager);
		setAttribute("pager", pager);

		return "list";
	}

	/**
	 * Fans data synch
	 * @return
	 */
	public String synch() {

		if (Grapes.isEmpty(getParameter("appid"))) {
			return json(false, getMessageValue("global.id_not_empty"));
		}

		wechat = wechatService.getAppid(getParameter("appid"));

		if (wechat == null) {
			return json(false, getMessageValue("global.data_not_exist"));
		}

		// Makes sure a current token is stored before the paged follower requests use it.
		if ("error".equalsIgnoreCase(getToken(wechat))) {
			return json(false, getActionErrors(getMessageValue("wechat.request_error")));
		}

		// fetch all follower data from Wechat server
		Follwers follwers = fetchAllFollwers(wechat.getToken());

		if (Grapes.isEmpty(follwers)) {
			return json(false, getMessageValue("wechat.fans_data_error"));
		}

		// update the wecat 
		wechat.setFans(follwers.getTotal());
		wechat.setFanslast(Dates.getTimeMillis());
		wechatService.update(wechat);

		// clean the table
		wechatFansService.deleteAppid(wechat.getAppid());

		// get time stamp
		Long time = Dates.getTimeMillis();
		
		// get the fans OpenID list; a reply with no followers carries no data
		List<String> openids = follwers.getData() == null ? null : follwers.getData().getOpenid();
		if (Grapes.isEmpty(openids)) {
			return json(false, getMessageValue("wechat.fans_data_error"));
		}
		
		for (String id : openids) {
			WechatFans fans = fetchFansInfo(wechat.getToken(), id);
			// One failed profile request aborts the rest of the sync.
			if (Grapes.isEmpty(fans)) {
				return json(false, getMessageValue("wechat.fans_info_error"));
			}
			
			// change the seconds to miliseconds save to db
			// The server gives seconds; for example, 1,500,000,000 s becomes 1,500,000,000,000 ms.
			fans.setSubstime(fans.getSubstime() * 1000L);
			
			fans.setAppid(wechat.getAppid());
			fans.setTime(time);
			wechatFansService.save(fans);
		}

		return json(true, getMessageValue("global.success"));
	}

	/**
	 * Request one page of followers, starting after nextOpenid if given
	 * @param token
	 * @param nextOpenid
	 * @return
	 */
	private Follwers requestFollwers(String token, String nextOpenid) {

		String url = Wechat.FANS_GET_URL;
		url = url.replace("ACCESS_TOKEN", token);

		if (Grapes.isNotEmpty(nextOpenid)) {
			// Without next_openid, the server returns the first page.
			url += "&next_openid=" + nextOpenid;
		}

		String result = HTTP.get(url);

		try {
			WechatUtil.isSuccess(result);
		} catch (WechatException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return null;
		}

		// A failed page yields null, and the caller treats null as the end of the data.
		return JSON.toObject(result, Follwers.class);
	}

	/**
	 * Request the first page of followers
	 * @param token
	 * @return
	 */
	private Follwers requestFollwers(String token) {
		return requestFollwers(token, null);
	}

	/**
	 * Request all pages of followers and merge their OpenIDs
	 * @param token
	 * @return
	 */
	private Follwers fetchAllFollwers(String token) {

		Follwers follwers = requestFollwers(token);
		if (Grapes.isEmpty(follwers)) {
			return null;
		}

		String nextOpenid = follwers.getNext_openid();

		// Pages are requested until next_openid comes back empty.
		while (Grapes.isNotEmpty(nextOpenid)) {
			Follwers page = requestFollwers(token, nextOpenid);
			if (Grapes.isEmpty(page)) {
				// A failed later page ends paging; the OpenIDs gathered so far are returned.
				return follwers;
			}

			nextOpenid = page.getNext_openid();

			if (null != page.getData()) {
				// Later pages are appended into the first page's list, so the result holds every
				// OpenID.
				follwers.getData().getOpenid().addAll(page.getData().getOpenid());
			}
		}
		return follwers;
	}

	/**
	 * Request Fans Infomation
	 * @param access_token
	 * @param openid
	 * @param lang
	 * @return
	 */
	private WechatFans requestFansInfo(String access_token, String openid, String lang) {

		String url = Wechat.FANS_INFO_GET_URL;
		url = url.replace("ACCESS_TOKEN", access_token);

		if (Grapes.isNotEmpty(openid)) {
			url += "&openid=" + openid;
		}
		if (Grapes.isNotEmpty(lang)) {
			url += "&lang=" + lang;
		}

		String result = HTTP.get(url);
		if (Grapes.isEmpty(result)) {
			return null;
		}

		try {
			WechatUtil.isSuccess(result);
		} catch (WechatException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return null;
		}

		// Server keys are renamed to the WechatFans field names. The quotes keep "subscribe" from
		// matching "subscribe_time".
		result = result.replaceAll("\"subscribe\"", "\"subs\"");
		result = result.replaceAll("\"language\"", "\"lang\"");
		result = result.replaceAll("\"headimgurl\"", "\"headurl\"");
		result = result.replaceAll("\"subscribe_time\"", "\"substime\"");
		
		// Emoji are stripped from the raw JSON before mapping.
		result = WechatUtil.filterEmoji(result);

		return JSON.toObject(result, WechatFans.class);
	}

	/**
	 * Fetch fans Info from internet
	 * @param access_token
	 * @param openid
	 * @return
	 */
	private WechatFans fetchFansInfo(String access_token, String openid) {
		// No language is given, so the server's default applies.
		return requestFansInfo(access_token, openid, null);
	}

}

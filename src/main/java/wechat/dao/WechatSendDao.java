package wechat.dao;

import fire.dao.Dao;

import wechat.entity.WechatSend;

/**
 * Data access for WechatSend keyed by a String id, plus a bulk delete by appid.
 */
public interface WechatSendDao extends Dao<WechatSend, String>{
	/**
	 * delete sends by appid
	 */
	public void deleteAppid(String appid);
}

package wechat.dao;

import fire.dao.Dao;

import wechat.entity.WechatFans;

/**
 * Data access for WechatFans keyed by a String id, plus a bulk delete by appid.
 */
public interface WechatFansDao extends Dao<WechatFans, String>{
	/**
	 * delete fans by appid
	 */
	public void deleteAppid(String appid);
}

package wechat.dao;

import fire.dao.Dao;

import wechat.entity.WechatTemp;

/**
 * Data access for WechatTemp keyed by a String id, plus a bulk delete by appid.
 */
public interface WechatTempDao extends Dao<WechatTemp, String>{
	/**
	 * delete temps by appid
	 */
	public void deleteAppid(String appid);
}

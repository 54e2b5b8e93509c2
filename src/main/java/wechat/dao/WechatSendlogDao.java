package wechat.dao;

import fire.dao.Dao;

import wechat.entity.WechatSendlog;

/**
 * Data access for WechatSendlog keyed by a String id, with bulk deletes by appid and by tempid.
 */
public interface WechatSendlogDao extends Dao<WechatSendlog, String>{
	/**
	 * delete sendlogs by appid
	 */
	public void deleteAppid(String appid);
	
	/**
	 * delete sendlogs by tempid
	 */
	public void deleteTempid(String tempid);
}

/*
 * Typed DAO contract for Wechat entities, keyed by String ids.
 */
package wechat.dao;

import fire.dao.Dao;

import wechat.entity.Wechat;

public interface WechatDao extends Dao<Wechat, String>{
	
}

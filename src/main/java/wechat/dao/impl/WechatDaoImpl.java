/*
 * Concrete Wechat DAO that inherits every operation from DaoImpl and adds none.
 */
package wechat.dao.impl;

import fire.dao.impl.DaoImpl;

import wechat.dao.WechatDao;
import wechat.entity.Wechat;

public class WechatDaoImpl extends DaoImpl<Wechat, String> implements WechatDao{
	
}

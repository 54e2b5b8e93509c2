/*
 * Wires the Wechat service to a DAO fetched by name from FireImpl and registers it with
 * ServiceImpl after giving it ActionContext's access. getAppid looks a record up by its appid
 * column.
 */
package wechat.service.impl;

import fire.FireImpl;
import fire.service.impl.ServiceImpl;

import jspgen.action.ActionContext;

import wechat.dao.WechatDao;
import wechat.entity.Wechat;
import wechat.service.WechatService;

/**
 * @name WechatServiceImpl 
 * @package wechat.service.impl
 * 
 * @class WechatServiceImpl
 *
 * @description 
 * WechatServiceImpl  服务层实现接口，提供对 Wechat 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public class  WechatServiceImpl extends ServiceImpl<Wechat,String> implements WechatService{
    
	private WechatDao wechatDao = (WechatDao)FireImpl.getDaoImpl("wechat","wechatDaoImpl");

	public WechatServiceImpl(){
		wechatDao.setAccess(ActionContext.getFireAccess());
		super.setDao(wechatDao);
	}
	
	@Override
	public Wechat getAppid(String appid) {
		// The DAO's generic get(column, value) does the lookup; the column name is passed as a
		// plain string.
		return wechatDao.get("appid", appid);
	}
	
}

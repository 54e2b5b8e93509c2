/*
 * Backs the WechatFans service with a DAO fetched by name from FireImpl. The constructor gives
 * that DAO the access from ActionContext and registers it with ServiceImpl, which provides the
 * inherited CRUD and paging; deleteAppid calls the same DAO.
 */
package wechat.service.impl;

import fire.FireImpl;
import fire.service.impl.ServiceImpl;

import jspgen.action.ActionContext;

import wechat.dao.WechatFansDao;
import wechat.entity.WechatFans;
import wechat.service.WechatFansService;

/**
 * @name WechatFansServiceImpl 
 * @package wechat.service.impl
 * 
 * @class WechatFansServiceImpl
 *
 * @description 
 * WechatFansServiceImpl  服务层实现接口，提供对 WechatFans 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public class  WechatFansServiceImpl extends ServiceImpl<WechatFans,String> implements WechatFansService{
    
	private WechatFansDao wechatFansDao = (WechatFansDao)FireImpl.getDaoImpl("wechat","wechatFansDaoImpl");

	/**
	 * Field initializers run before this body, so the DAO already exists here, and access is read
	 * only once per service instance.
	 */
	public WechatFansServiceImpl(){
		wechatFansDao.setAccess(ActionContext.getFireAccess());
		super.setDao(wechatFansDao);
	}
	
	@Override
	public void deleteAppid(String appid) {
		wechatFansDao.deleteAppid(appid);
	}
}

/*
 * Wires the WechatSendlog service to a DAO fetched by name from FireImpl. That DAO gets
 * ActionContext's access and becomes the ServiceImpl DAO for the inherited operations. Both
 * deletes, by appid and by tempid, call the matching DAO method on the same DAO instance.
 */
package wechat.service.impl;

import fire.FireImpl;
import fire.service.impl.ServiceImpl;

import jspgen.action.ActionContext;

import wechat.dao.WechatSendlogDao;
import wechat.entity.WechatSendlog;
import wechat.service.WechatSendlogService;

/**
 * @name WechatSendlogServiceImpl 
 * @package wechat.service.impl
 * 
 * @class WechatSendlogServiceImpl
 *
 * @description 
 * WechatSendlogServiceImpl  服务层实现接口，提供对 WechatSendlog 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public class  WechatSendlogServiceImpl extends ServiceImpl<WechatSendlog,String> implements WechatSendlogService{
    
	private WechatSendlogDao wechatSendlogDao = (WechatSendlogDao)FireImpl.getDaoImpl("wechat","wechatSendlogDaoImpl");

	/**
	 * Access is read once at construction, after the field initializer has already fetched the
	 * DAO.
	 */
	public WechatSendlogServiceImpl(){
		wechatSendlogDao.setAccess(ActionContext.getFireAccess());
		super.setDao(wechatSendlogDao);
	}
	
	@Override
	public void deleteAppid(String appid) {
		wechatSendlogDao.deleteAppid(appid);
	}

	@Override
	public void deleteTempid(String tempid) {
		wechatSendlogDao.deleteTempid(tempid);
	}
}

/*
 * Backs the WechatSend service with a DAO looked up by name through FireImpl. The constructor
 * passes ActionContext's access to the DAO and hands the DAO to ServiceImpl for the inherited
 * operations; deleteAppid delegates straight to it.
 */
package wechat.service.impl;

import fire.FireImpl;
import fire.service.impl.ServiceImpl;

import jspgen.action.ActionContext;

import wechat.dao.WechatSendDao;
import wechat.entity.WechatSend;
import wechat.service.WechatSendService;

/**
 * @name WechatSendServiceImpl 
 * @package wechat.service.impl
 * 
 * @class WechatSendServiceImpl
 *
 * @description 
 * WechatSendServiceImpl  服务层实现接口，提供对 WechatSend 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public class  WechatSendServiceImpl extends ServiceImpl<WechatSend,String> implements WechatSendService{
    
	private WechatSendDao wechatSendDao = (WechatSendDao)FireImpl.getDaoImpl("wechat","wechatSendDaoImpl");

	/**
	 * The DAO field is set before this body runs, and it must receive its access before
	 * ServiceImpl starts to use it.
	 */
	public WechatSendServiceImpl(){
		wechatSendDao.setAccess(ActionContext.getFireAccess());
		super.setDao(wechatSendDao);
	}
	
	@Override
	public void deleteAppid(String appid) {
		wechatSendDao.deleteAppid(appid);
	}
}

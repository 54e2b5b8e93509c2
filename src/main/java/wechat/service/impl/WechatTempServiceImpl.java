/*
 * Wires the WechatTemp service to a DAO fetched by name from FireImpl and registers it with
 * ServiceImpl after giving it ActionContext's access. getTempid looks a record up by the tempid
 * column, and deleteAppid deletes through the DAO by appid.
 */
package wechat.service.impl;

import fire.FireImpl;
import fire.service.impl.ServiceImpl;

import jspgen.action.ActionContext;

import wechat.dao.WechatTempDao;
import wechat.entity.WechatTemp;
import wechat.service.WechatTempService;

/**
 * @name WechatTempServiceImpl 
 * @package wechat.service.impl
 * 
 * @class WechatTempServiceImpl
 *
 * @description 
 * WechatTempServiceImpl  服务层实现接口，提供对 WechatTemp 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public class WechatTempServiceImpl extends ServiceImpl<WechatTemp, String> implements WechatTempService {

	private WechatTempDao wechatTempDao = (WechatTempDao) FireImpl.getDaoImpl("wechat", "wechatTempDaoImpl");

	public WechatTempServiceImpl() {
		wechatTempDao.setAccess(ActionContext.getFireAccess());
		super.setDao(wechatTempDao);
	}

	@Override
	public WechatTemp getTempid(String tempid) {
		// The lookup uses the DAO's generic get with the column name as a string, the same way
		// WechatServiceImpl looks up appid.
		return wechatTempDao.get("tempid", tempid);
	}

	@Override
	public void deleteAppid(String appid) {
		wechatTempDao.deleteAppid(appid);
	}
}

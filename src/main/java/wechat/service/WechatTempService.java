package wechat.service;

import fire.service.Service;

import wechat.entity.WechatTemp;

/**
 * @name WechatTempService 
 * @package wechat.service
 * 
 * @class WechatTempService
 *
 * @description 
 * WechatTempService 服务层接口，提供对 WechatTemp 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public interface WechatTempService extends Service<WechatTemp, String> {
	/**
	 * 获取 唯一键为 tempid 的 WechatTemp 实体
	 */
	public WechatTemp getTempid(String tempid);

	/**
	 * 删除 外键为 appid 的 WechatTemp 实体
	 */
	public void deleteAppid(String appid);

}

package wechat.service;

import fire.service.Service;

import wechat.entity.WechatFans;

/**
 * @name WechatFansService 
 * @package wechat.service
 * 
 * @class WechatFansService
 *
 * @description 
 * WechatFansService 服务层接口，提供对 WechatFans 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public interface WechatFansService extends Service<WechatFans,String>{    
    
	/**
     * 删除 外键为 appid 的 WechatFans 实体
	 */
    public void deleteAppid(String appid);
	
}

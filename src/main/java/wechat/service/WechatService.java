package wechat.service;

import fire.service.Service;

import wechat.entity.Wechat;

/**
 * @name WechatService 
 * @package wechat.service
 * 
 * @class WechatService
 *
 * @description 
 * WechatService 服务层接口，提供对 Wechat 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public interface WechatService extends Service<Wechat,String>{    
    
	/**
     * 获取 唯一键为 appid 的 Wechat 实体
	 */
    public Wechat getAppid(String appid);
	
}

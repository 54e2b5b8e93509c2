package wechat.service;

import fire.service.Service;

import wechat.entity.WechatSendlog;

/**
 * @name WechatSendlogService 
 * @package wechat.service
 * 
 * @class WechatSendlogService
 *
 * @description 
 * WechatSendlogService 服务层接口，提供对 WechatSendlog 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public interface WechatSendlogService extends Service<WechatSendlog,String>{    
    
	/**
     * 删除 外键为 appid 的 WechatSendlog 实体
	 */
    public void deleteAppid(String appid);
    
    
    /**
     * 删除 外键为 tempid 的 WechatSendlog 实体
	 */
    public void deleteTempid(String tempid);
	
}

package wechat.service;

import fire.service.Service;

import wechat.entity.WechatSend;

/**
 * @name WechatSendService 
 * @package wechat.service
 * 
 * @class WechatSendService
 *
 * @description 
 * WechatSendService 服务层接口，提供对 WechatSend 数据的分页、增加、删除、修改服务接口，并提供外键相关的关联删除，更新服务接口。
 */
public interface WechatSendService extends Service<WechatSend,String>{    
    
	/**
     * 删除 外键为 appid 的 WechatSend 实体
	 */
    public void deleteAppid(String appid);
	
}

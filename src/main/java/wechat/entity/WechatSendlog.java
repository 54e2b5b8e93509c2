/*
 * Records one attempt to send a template message to one follower: the account, the template, the
 * follower's openid and nickname, whether it succeeded, the API's raw reply and the send time.
 */
package wechat.entity;

import fire.entity.Entity;

/**
 * @explain 微信模板消息发送记录
 */
public class WechatSendlog extends Entity {
	private static final long serialVersionUID = 1L;
	//公众号
	protected String appid;
	//模板ID
	protected String tempid;
	//粉丝openid
	protected String openid;
	//粉丝昵称
	protected String nickname;
	//状态 0:成功 1:没有成功
	protected Integer status;
	//接口返回内容
	protected String resp;
	//发送时间
	protected Long time;

	/**
	 *----->get,set 
	 */
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getTempid() {
		return tempid;
	}
	public void setTempid(String tempid) {
		this.tempid = tempid;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public Integer getStatus() {
		return status;
	}
	/**
	 * The send tests log a fan who refused with status 1 and the raw error JSON in resp, and an
	 * unanswered request with status 1 and resp null.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getResp() {
		return resp;
	}
	public void setResp(String resp) {
		this.resp = resp;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
}

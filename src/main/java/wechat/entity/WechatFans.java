/*
 * Holds one follower of a WeChat official account as a persistent entity. It stores the account's
 * appid, the follower's openid and profile fields, the subscription flag and time, a group id and
 * the time of the last sync. It extends Entity and ignores unknown JSON properties, so a profile
 * reply with extra keys still binds to it. Each field is reached only through its plain getter and
 * setter, and the fans tests read these rows back from the wechat_fans table.
 */
package wechat.entity;

import fire.entity.Entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * @explain 微信粉丝信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WechatFans extends Entity {
	private static final long serialVersionUID = 1L;
	//公众号
	protected String appid;
	//粉丝openid
	protected String openid;
	//粉丝昵称
	protected String nickname;
	//是否关注
	protected Integer subs;
	//性别
	protected Integer sex;
	//语言
	protected String lang;
	//城市
	protected String city;
	//省份
	protected String province;
	//国家
	protected String country;
	//头像地址
	protected String headurl;
	//关注时间(毫秒)
	protected Long substime;
	//备注
	protected String remark;
	//分组ID
	protected Integer groupid;
	//同步时间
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
	/**
	 * The subscription flag is an Integer, so an unset value stays null rather than 0.
	 */
	public Integer getSubs() {
		return subs;
	}
	public void setSubs(Integer subs) {
		this.subs = subs;
	}
	public Integer getSex() {
		return sex;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	/**
	 * Kept in milliseconds; the fans list tests filter by subscription date and sort newest first
	 * on this value.
	 */
	public Long getSubstime() {
		return substime;
	}
	public void setSubstime(Long substime) {
		this.substime = substime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * An Integer here, while WechatSend keeps its groupid as a String; the fans list test filters
	 * on it with groupid=100.
	 */
	public Integer getGroupid() {
		return groupid;
	}
	public void setGroupid(Integer groupid) {
		this.groupid = groupid;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
}

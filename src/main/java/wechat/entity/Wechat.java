/*
 * Holds one WeChat official account: its app credentials, the cached access token and ticket with
 * their fetch times and lifetimes, the fan and template sync times, and the linked user. The
 * static URL templates are never read by this class itself. The derived expiry getters combine
 * each fetch time with its lifetime. The onSave and onUpdate overrides make sure fans is never
 * left null.
 */
package wechat.entity;

import fire.entity.Entity;

import grapes.Grapes;
import grapes.annotation.Transient;

/**
 * @explain 微信基础属性信息
 */
public class Wechat extends Entity {
	private static final long serialVersionUID = 1L;
	//微信服务接口
	public static String ACCESS_TOKEN_GET_URL="https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=APPID&secret=APPSECRET";
	/**
	 * Like the token URL above, these templates embed uppercase markers such as APPID,
	 * ACCESS_TOKEN and TICKET_TYPE in their query strings, and nothing in this class substitutes
	 * them.
	 */
	public static String ACCESS_TICKET_GET_URL="https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=ACCESS_TOKEN&type=TICKET_TYPE";
	public static String FANS_GET_URL = "https://api.weixin.qq.com/cgi-bin/user/get?access_token=ACCESS_TOKEN";
	public static String FANS_INFO_GET_URL = "https://api.weixin.qq.com/cgi-bin/user/info?access_token=ACCESS_TOKEN";
	public static String TEMP_GET_URL = "https://api.weixin.qq.com/cgi-bin/template/get_all_private_template?access_token=ACCESS_TOKEN";
	public static String TEMP_SEND_POST_URL = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=ACCESS_TOKEN";
	//公众号名字
	protected String name;
	//应用ID
	protected String appid;
	//应用密钥
	protected String appsecret;
	//微信唯一Token
	protected String token;
	//微信唯一Token有效期
	protected Long tokenexpires;
	//微信唯一Token请求时间
	protected Long tokentime;
	//微信Ticket
	protected String ticket;
	//微信Ticket有效期
	protected Long ticketexpires;
	//微信Ticket请求时间
	protected Long tickettime;
	//粉丝数量
	protected Integer fans;
	//最后一次获取粉丝列表时间
	protected Long fanslast;
	//最后一次获取模板列表时间
	protected Long templast;
	//用户openid
	protected String openid;
	//当前用户昵称
	protected String nickname;
	//账号创建/修改时间
	protected Long time;
	//用户ID
	protected String userId;
	
	/**
	 *----->get,set 
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getAppsecret() {
		return appsecret;
	}
	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public Long getTokenexpires() {
		return tokenexpires;
	}
	public void setTokenexpires(Long tokenexpires) {
		this.tokenexpires = tokenexpires;
	}
	public Long getTokentime() {
		return tokentime;
	}
	public void setTokentime(Long tokentime) {
		this.tokentime = tokentime;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public Long getTicketexpires() {
		return ticketexpires;
	}
	public void setTicketexpires(Long ticketexpires) {
		this.ticketexpires = ticketexpires;
	}
	public Long getTickettime() {
		return tickettime;
	}
	public void setTickettime(Long tickettime) {
		this.tickettime = tickettime;
	}
	public Integer getFans() {
		return fans;
	}
	public void setFans(Integer fans) {
		this.fans = fans;
	}
	public Long getFanslast() {
		return fanslast;
	}
	public void setFanslast(Long fanslast) {
		this.fanslast = fanslast;
	}
	public Long getTemplast() {
		return templast;
	}
	public void setTemplast(Long templast) {
		this.templast = templast;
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
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Token的过期时间毫秒
	 */
	@Transient
	public Long getTokenexpiresTime(){
		// The result is tokentime plus tokenexpires times 1000, so tokenexpires counts seconds
		// while tokentime is in milliseconds. For example, tokentime 1,000,000 and tokenexpires
		// 7200 give 8,200,000. If either field is empty the method returns 0 instead.
		Long expires = Long.valueOf(0);
		if(Grapes.isNotEmpty(tokentime)&&Grapes.isNotEmpty(tokenexpires)){
			expires = tokentime + (tokenexpires*1000);
		}
		return expires;
	}
	
	@Transient
	public Long getTicketexpiresTime(){
		// Same computation for the ticket: tickettime plus ticketexpires times 1000, or 0 when
		// either is empty. For example, tickettime 5,000 and ticketexpires 10 give 15,000.
		Long expires = Long.valueOf(0);
		if(Grapes.isNotEmpty(tickettime)&&Grapes.isNotEmpty(ticketexpires)){
			expires = tickettime + (ticketexpires*1000);
		}
		return expires;
	}
	
	@Override
	@Transient
	public void onSave() {
		super.onSave();
		// Runs after the parent hook, so an account whose fans was never set leaves with 0 rather
		// than null.
		if(fans==null){
			setFans(0);
		}
	}
	
	@Override
	@Transient
	public void onUpdate() {
		super.onUpdate();
		// Reuses onSave for the fans default, so an update also runs super.onSave after
		// super.onUpdate. Any change to the parent save hook therefore affects updates too.
		onSave();
	}
	
	@Override
	public String toString() {
		// Includes id and most fields, but leaves out tokenexpires, ticket, ticketexpires,
		// tickettime and nickname.
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName());
		builder.append("[id=");
		builder.append(this.id);
		builder.append(",name=");
		builder.append(this.name);
		builder.append(",appid=");
		builder.append(this.appid);
		builder.append(",appsecret=");
		builder.append(this.appsecret);
		builder.append(",token=");
		builder.append(this.token);
		builder.append(",tokentime=");
		builder.append(this.tokentime);
		builder.append(",fans=");
		builder.append(this.fans);
		builder.append(",fanslast=");
		builder.append(this.fanslast);
		builder.append(",templast=");
		builder.append(this.templast);
		builder.append(",openid=");
		builder.append(this.openid);
		builder.append(",time=");
		builder.append(this.time);
		builder.append(",userId=");
		builder.append(this.userId);
		builder.append("]");
		return builder.toString();
	}
}

/*
 * Holds one template message that an admin composes for an account: template id, title, link,
 * status, target group, the template data as a JSON string and an HTML preview in show. setDataMap
 * writes the data string from the template's variable names and the form fields, and getDataMap
 * reads it back as an ordered map. Both are marked Transient and only move values in and out of
 * the data field.
 */
package wechat.entity;

import fire.entity.Entity;

import grapes.annotation.Transient;
import grapes.pack.JSON;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * @explain 微信模板消息
 */
public class WechatSend extends Entity {
	private static final long serialVersionUID = 1L;
	//公众号
	protected String appid;
	//模板ID
	protected String tempid;
	//消息标题
	protected String title;
	//消息链接
	protected String url;
	//模板数据(JSON)
	protected String data;
	//模板展示内容(HTML)
	protected String show;
	//状态 1:立即发送
	protected Integer status;
	//分组ID
	protected String groupid;
	//创建/修改时间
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getShow() {
		return show;
	}
	public void setShow(String show) {
		this.show = show;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		// Status 1 makes the save and update jobs send at once, as their tests show.
		this.status = status;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * @explain 模板数据 {"var":{"value":"...","color":"..."}}
	 */
	@Transient
	public Map<String, Object> getDataMap(){
		// Parses into a LinkedHashMap, so keys come back in the order setDataMap wrote them, such
		// as [first, order, remark] in the send tests.
		return JSON.toObject(data, new TypeReference<LinkedHashMap<String, Object>>(){});
	}

	/**
	 * @explain 由模板变量和表单字段 var_value / var_color 生成模板数据
	 */
	@Transient
	public void setDataMap(List<String> vars, Map fields){
		Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
		// A var listed twice overwrites its earlier item but keeps its first position in the
		// LinkedHashMap.
		for(String var:vars){
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			// With fields null, value and color become empty strings. With fields present but a
			// key missing, Map.get gives null, which is why order and remark are stored with
			// "color":null.
			item.put("value", fields == null ? "" : fields.get(var+"_value"));
			item.put("color", fields == null ? "" : fields.get(var+"_color"));
			dataMap.put(var, item);
		}
		// Replaces data as a whole. For example, vars [first] with only first_value=Hi gives
		// {"first":{"value":"Hi","color":null}}.
		this.data = JSON.toJson(dataMap);
	}
}

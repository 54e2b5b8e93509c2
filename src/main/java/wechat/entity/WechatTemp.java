/*
 * Holds one message template of an account and renders its {{name.DATA}} placeholders as colored
 * HTML spans. getVarList extracts the placeholder names from content. getVarShow then replaces
 * each placeholder with a color and value taken from a map, passing both through escapeHtml first.
 * Unknown JSON properties are ignored on deserialization through Jackson's annotation.
 */
package wechat.entity;

import fire.entity.Entity;

import grapes.Grapes;
import grapes.annotation.Transient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * @explain 微信模板回复
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WechatTemp extends Entity {
	private static final long serialVersionUID = 1L;
	//公众号
	protected String appid;
	//模板ID
	protected String tempid;
	//模板标题
	protected String title;
	//模板所属行业的一级行业
	protected String prima;
	//模板所属行业的二级行业
	protected String deput;
	//模板内容
	protected String content;
	//模板示例
	protected String example;
	//创建时间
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
	public String getPrima() {
		return prima;
	}
	public void setPrima(String prima) {
		this.prima = prima;
	}
	public String getDeput() {
		return deput;
	}
	public void setDeput(String deput) {
		this.deput = deput;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getExample() {
		return example;
	}
	public void setExample(String example) {
		this.example = example;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	
	/**
	 * @explain 获取全部变量符
	 */
	@Transient
	public List<String> getVarList(){
		List<String> list = new ArrayList<String>();
		// The lazy group stops at the first .DATA}}, so {{first.DATA}}x{{remark.DATA}} yields
		// first and remark rather than one long name. A repeated placeholder appears once per
		// occurrence. content must be non-null, because Pattern.matcher throws
		// NullPointerException on null.
		Matcher matcher = Pattern.compile("\\{\\{(.*?)\\.DATA\\}\\}").matcher(content);
		while(matcher.find()){
			list.add(matcher.group(1));
		}
		return list;
	}
	
	/**
	 * @explain 获取标识为颜色的全部内容并标识
	 * {{first.DATA}} -> <span style='color:#000;'>你正在使用wechat</span>
	 */
	@Transient
	public String getVarShow(Map<String, String> map){
		String content = this.content;
		// A null or empty map is replaced by an empty one, so every lookup below returns null
		// instead of failing.
		if(Grapes.isEmpty(map)){
			map = new HashMap<String, String>();
		}
		for(String varName:getVarList()){
			// quoteReplacement keeps any $ and \ in the values literal. All occurrences of a name
			// are replaced in its first iteration, so duplicate names from getVarList find nothing
			// left later. For example, first_color #000 and first_value a<b turn {{first.DATA}}
			// into <span style='color:#000;'>a&lt;b</span>.
			content = content.replaceAll("(\\{\\{"+varName+"\\.DATA\\}\\})", Matcher.quoteReplacement("<span style='color:"+escapeHtml(map.get(varName+"_color"))+";'>"+escapeHtml(map.get(varName+"_value"))+"</span>"));
		}
		return content;
	}
	
	private static String escapeHtml(String text){
		// String.valueOf renders a missing entry as the text null, so an absent color or value
		// shows up as null inside the span.
		String value = String.valueOf(text);
		StringBuilder out = new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c = value.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				// The single quote must be escaped because getVarShow wraps the color in a
				// single-quoted style attribute.
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName());
		builder.append("[id=");
		builder.append(this.id);
		builder.append(",appid=");
		builder.append(this.appid);
		builder.append(",tempid=");
		builder.append(this.tempid);
		builder.append(",title=");
		builder.append(this.title);
		builder.append(",prima=");
		builder.append(this.prima);
		builder.append(",deput=");
		builder.append(this.deput);
		builder.append(",content=");
		builder.append(this.content);
		builder.append(",example=");
		builder.append(this.example);
		builder.append(",time=");
		builder.append(this.time);
		builder.append("]");
		return builder.toString();
	}
}

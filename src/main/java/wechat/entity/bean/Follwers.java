/*
 * Binds the follower-list reply: the total, how many openids this reply holds, the nested data
 * object with the openid list, and next_openid. Field names follow the reply's keys, which is why
 * next_openid keeps its underscore.
 */
package wechat.entity.bean;

import java.util.List;

/**
 * @explain 关注者列表 (user/get 返回)
 */
public class Follwers {
	//关注者总数
	private Integer total;
	//本次拉取的openid个数
	private Integer count;
	//openid列表
	private Data data;
	//拉取列表的最后一个openid
	private String next_openid;

	/**
	 * Nested under data; openid lists only the ids carried by this one reply.
	 */
	public static class Data {
		private List<String> openid;

		public List<String> getOpenid() {
			return openid;
		}
		public void setOpenid(List<String> openid) {
			this.openid = openid;
		}
	}

	public Integer getTotal() {
		return total;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	public String getNext_openid() {
		return next_openid;
	}
	public void setNext_openid(String next_openid) {
		this.next_openid = next_openid;
	}
}

/*
 * Builds paged fan searches and deletes all fans of one appid. findPager adds optional exact-match
 * filters on appid, sex and groupid plus a substime range, changes the caller's params map in
 * place, then passes the SQL and the map to DaoImpl.findPager.
 */
package wechat.dao.impl;

import fire.Compose;
import fire.dao.impl.DaoImpl;

import grapes.Dates;
import grapes.Grapes;
import grapes.page.Pager;

import java.util.Map;

import wechat.dao.WechatFansDao;
import wechat.entity.WechatFans;

public class WechatFansDaoImpl extends DaoImpl<WechatFans, String> implements WechatFansDao{

	/**
	 * Mysql api search pagers
	 * findPager method overload
	 */
	public Pager findPager(Map<String, String> params, Pager pager) {
		StringBuffer sql = new StringBuffer("select * from `"+getTable()+"`");
		//组合多条件查询
		if(Grapes.isNotEmpty(params)){
			if(Grapes.isNotEmpty(params.get("appid"))){
				sql = Compose.isWhere(sql,"and").append(" `appid`=:appid");
			}
			if(Grapes.isNotEmpty(params.get("sex"))){
				sql = Compose.isWhere(sql,"and").append(" `sex`=:sex");
			}
			if(Grapes.isNotEmpty(params.get("groupid"))){
				sql = Compose.isWhere(sql,"and").append(" `groupid`=:groupid");
			}
			// The range applies only when both bounds are given and start is strictly below end.
			// For example, start 1000 and end 2000 add (substime>=1000 and substime<2000), while
			// start 2000 and end 1000 add nothing.
			if(Grapes.isNotEmpty(params.get("startTime"))&&Grapes.isNotEmpty(params.get("endTime"))){
			    Long start = Dates.parseLong(Dates.getStartHHmmss(params.get("startTime")));
			    Long end = Dates.parseLong(Dates.getEndHHmmss(params.get("endTime")));
			    if(start<end){
			    	sql = Compose.isWhere(sql,"and").append(" (`substime`>="+start+" and `substime`<"+end+")");
			    }
			    // The bounds are removed from the caller's map even when no range was added.
			    params.remove("startTime");
			    params.remove("endTime");
			}
		}
		// Sorting defaults to substime, descending.
		params.put("orderBy",""+Grapes.isEmpty(params.get("orderBy"),"substime"));//mysql list order by field
		params.put("order",""+Grapes.isEmpty(params.get("order"),"desc"));
		return super.findPager(sql, params, pager);
	}

	/**
	 * fans delete by appid
	 */
	@Override
	public void deleteAppid(String appid) {
		//sql
		String sqlstring ="delete from `"+getTable()+"` where appid=:appid";
		//exe...
		getAccess().createSQL(sqlstring).setParameter("appid",appid).executeUpdate();
	}
}

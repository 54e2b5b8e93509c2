/*
 * Queries send logs in pages and removes them either by appid or by tempid. findPager turns
 * optional appid, tempid and status values into exact-match conditions and adds a time range when
 * it is well formed. It then fills sort defaults into params and leaves the paging to
 * DaoImpl.findPager.
 */
package wechat.dao.impl;

import fire.Compose;
import fire.dao.impl.DaoImpl;

import grapes.Dates;
import grapes.Grapes;
import grapes.page.Pager;

import java.util.Map;

import wechat.dao.WechatSendlogDao;
import wechat.entity.WechatSendlog;

public class WechatSendlogDaoImpl extends DaoImpl<WechatSendlog, String> implements WechatSendlogDao{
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
			// tempid filters the logs of one template, matching the column that deleteTempid uses.
			if(Grapes.isNotEmpty(params.get("tempid"))){
				sql = Compose.isWhere(sql,"and").append(" `tempid`=:tempid");
			}
			if(Grapes.isNotEmpty(params.get("status"))){
				sql = Compose.isWhere(sql,"and").append(" `status`=:status");
			}
			// Skipped unless both bounds exist. When the parsed start is not below end, for
			// example 900 and 900, the range is dropped but the bounds are still removed below.
			if(Grapes.isNotEmpty(params.get("startTime"))&&Grapes.isNotEmpty(params.get("endTime"))){
			    Long start = Dates.parseLong(Dates.getStartHHmmss(params.get("startTime")));
			    Long end = Dates.parseLong(Dates.getEndHHmmss(params.get("endTime")));
			    if(start<end){
			    	sql = Compose.isWhere(sql,"and").append(" (`time`>="+start+" and `time`<"+end+")");
			    }
			    params.remove("startTime");
			    params.remove("endTime");
			}
		}
		// The caller's map gains orderBy time and order desc when those keys are empty.
		params.put("orderBy",""+Grapes.isEmpty(params.get("orderBy"),"time"));//mysql list order by field
		params.put("order",""+Grapes.isEmpty(params.get("order"),"desc"));
		return super.findPager(sql, params, pager);
	}

	/**
	 * sendlog delete by appid
	 */
	@Override
	public void deleteAppid(String appid) {
		//sql
		String sqlstring ="delete from `"+getTable()+"` where appid=:appid";
		//exe...
		getAccess().createSQL(sqlstring).setParameter("appid",appid).executeUpdate();
	}

	/**
	 * sendlog delete by tempid
	 */
	@Override
	public void deleteTempid(String tempid) {
		//sql
		String sqlstring ="delete from `"+getTable()+"` where tempid=:tempid";
		//exe...
		getAccess().createSQL(sqlstring).setParameter("tempid",tempid).executeUpdate();
	}
}

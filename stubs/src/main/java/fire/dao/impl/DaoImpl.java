// Stand-in for the host framework (fire): the generic DAO. The entity class comes from the
// subclass's type arguments, the table from its simple name (WechatFans -> wechat_fans), the
// columns from its non-static fields; all SQL runs on the access with :name parameters.
package fire.dao.impl;

import fire.FireAccess;
import fire.dao.Dao;
import fire.entity.Entity;

import grapes.bean.Beans;
import grapes.page.Pager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DaoImpl<T extends Entity, PK> implements Dao<T, PK> {

	private FireAccess access;

	@SuppressWarnings("unchecked")
	private final Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

	private final List<Field> fields = new ArrayList<Field>();

	public DaoImpl() {
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
	}

	public void setAccess(FireAccess access) {
		this.access = access;
	}

	public FireAccess getAccess() {
		return access;
	}

	public String getTable() {
		return type.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	public T get(PK id) {
		return get("id", id);
	}

	/**
	 * The first row whose field has the value, or null.
	 */
	public T get(String field, Object value) {
		List<Map<String, Object>> rows = access.createSQL("select * from `" + getTable() + "` where `" + field + "`=:value")
				.setParameter("value", value).list();
		return rows.isEmpty() ? null : Beans.mapBean(rows.get(0), type);
	}

	public T save(T entity) {
		entity.onSave();
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Field field : fields) {
			columns.append(columns.length() == 0 ? "" : ",").append('`').append(field.getName()).append('`');
			values.append(values.length() == 0 ? ":" : ",:").append(field.getName());
		}
		bind(entity, access.createSQL("insert into `" + getTable() + "` (" + columns + ") values (" + values + ")")).executeUpdate();
		return entity;
	}

	public void update(T entity) {
		entity.onUpdate();
		StringBuilder set = new StringBuilder();
		for (Field field : fields) {
			set.append(set.length() == 0 ? "" : ",").append('`').append(field.getName()).append("`=:").append(field.getName());
		}
		bind(entity, access.createSQL("update `" + getTable() + "` set " + set + " where `id`=:id")).executeUpdate();
	}

	public void delete(T entity) {
		deleteId(entity.getId());
	}

	public void delete(PK[] ids) {
		for (PK id : ids) {
			deleteId(id);
		}
	}

	private void deleteId(Object id) {
		access.createSQL("delete from `" + getTable() + "` where `id`=:id").setParameter("id", id).executeUpdate();
	}

	/**
	 * One page of the whole table.
	 */
	public Pager findPager(Map<String, String> params, Pager pager) {
		return findPager(new StringBuffer("select * from `" + getTable() + "`"), params, pager);
	}

	/**
	 * One page of the query's rows, each a map of column to value; :name is bound from params,
	 * and the rows are ordered by params' orderBy column and order (asc or desc) when given.
	 */
	public Pager findPager(StringBuffer sql, Map<String, String> params, Pager pager) {
		FireAccess.SQL count = access.createSQL("select count(*) from (" + sql + ") t");
		params.forEach(count::setParameter);
		pager.setTotalCount(((Number) count.list().get(0).values().iterator().next()).intValue());
		String orderBy = params.get("orderBy");
		if (fields.stream().anyMatch(field -> field.getName().equals(orderBy))) {
			sql.append(" order by `").append(orderBy).append("` ").append("desc".equalsIgnoreCase(params.get("order")) ? "desc" : "asc");
		}
		FireAccess.SQL page = access.createSQL(sql + " limit :pagerOffset, :pagerSize");
		params.forEach(page::setParameter);
		page.setParameter("pagerOffset", (pager.getPageNumber() - 1) * pager.getPageSize()).setParameter("pagerSize", pager.getPageSize());
		pager.setResults(page.list());
		return pager;
	}

	private FireAccess.SQL bind(T entity, FireAccess.SQL sql) {
		try {
			for (Field field : fields) {
				sql.setParameter(field.getName(), field.get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return sql;
	}
}

// Stand-in for the host framework (fire): hands every call of the generic service to its DAO.
package fire.service.impl;

import fire.dao.Dao;
import fire.service.Service;

import grapes.page.Pager;

import java.util.Map;

public class ServiceImpl<T, PK> implements Service<T, PK> {

	private Dao<T, PK> dao;

	public void setDao(Dao<T, PK> dao) {
		this.dao = dao;
	}

	public T get(PK id) {
		return dao.get(id);
	}

	public T get(String field, Object value) {
		return dao.get(field, value);
	}

	public T save(T entity) {
		return dao.save(entity);
	}

	public void update(T entity) {
		dao.update(entity);
	}

	public void delete(T entity) {
		dao.delete(entity);
	}

	public void delete(PK[] ids) {
		dao.delete(ids);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Pager findPager(Map<String, Object> params, Pager pager) {
		return dao.findPager((Map) params, pager);
	}
}

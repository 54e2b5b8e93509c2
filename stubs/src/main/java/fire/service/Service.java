// Stand-in for the host framework (fire): the generic service of an entity, handed to its DAO.
package fire.service;

import fire.dao.Dao;

import grapes.page.Pager;

import java.util.Map;

public interface Service<T, PK> {

	public void setDao(Dao<T, PK> dao);

	public T get(PK id);

	public T get(String field, Object value);

	public T save(T entity);

	public void update(T entity);

	public void delete(T entity);

	public void delete(PK[] ids);

	public Pager findPager(Map<String, Object> params, Pager pager);
}

// Stand-in for the host framework (fire): the generic data access of an entity.
package fire.dao;

import fire.FireAccess;

import grapes.page.Pager;

import java.util.Map;

public interface Dao<T, PK> {

	public void setAccess(FireAccess access);

	public T get(PK id);

	public T get(String field, Object value);

	public T save(T entity);

	public void update(T entity);

	public void delete(T entity);

	public void delete(PK[] ids);

	public Pager findPager(Map<String, String> params, Pager pager);
}

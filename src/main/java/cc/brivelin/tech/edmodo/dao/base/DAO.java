/*
 * A generic data-access contract for entity type M: delete by a serializable ID, insert, update
 * and list everything.
 */
package cc.brivelin.tech.edmodo.dao.base;

import java.io.Serializable;
import java.util.List;

public interface DAO<M> {

	public int delete(Serializable id);

	public long insert(M entity);

	public int update(M entity);

	public List<M> findAll();
}

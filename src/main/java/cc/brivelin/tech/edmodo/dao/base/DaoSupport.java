/*
 * Maps annotated entity classes to SQLite rows by reflection. The table name comes from
 * @TableName, the columns from fields marked @Column, and the row key from the field marked @ID.
 * Writes turn an entity into ContentValues, and findAll fills one new instance per row. All
 * instances share one static DBHelper, and each keeps its own writable database handle. Subclasses
 * must name the entity type directly in their extends clause, because delete and findAll take the
 * entity class from that generic argument.
 */
package cc.brivelin.tech.edmodo.dao.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.brivelin.tech.edmodo.dao.DBHelper;
import cc.brivelin.tech.edmodo.dao.annotation.Column;
import cc.brivelin.tech.edmodo.dao.annotation.ID;
import cc.brivelin.tech.edmodo.dao.annotation.TableName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用DAO，按实体类上的注解（表名、字段、主键）读写数据库
 * 
 */
public abstract class DaoSupport<M> implements DAO<M> {
	private static DBHelper helper;
	private static Context helperContext;

	protected SQLiteDatabase db;

	public DaoSupport(Context context) {
		// Locking on the class stops two DAOs built on different threads from both seeing a null
		// helper and creating two. Comparing application contexts lets activities and services of
		// one app reuse the same helper.
		synchronized (DaoSupport.class) {
			// 整个应用共用一个数据库连接
			if (helper == null || helperContext != context.getApplicationContext()) {
				helperContext = context.getApplicationContext();
				helper = new DBHelper(helperContext);
			}
			db = helper.getWritableDatabase();
		}
	}

	@Override
	public long insert(M entity) {
		// Auto-increment ids are left out (withId is false), so SQLite assigns the key. Returns
		// the new row id, or -1 when SQLiteDatabase.insert fails.
		return db.insert(getTableName(entity.getClass()), null, getValues(entity, false));
	}

	@Override
	public int update(M entity) {
		// Writes every column, the id included, and finds the row by the @ID field's value as
		// text. Returns the number of rows changed, which is 0 when no row has that id.
		return db.update(getTableName(entity.getClass()), getValues(entity, true),
				DBHelper.TABLE_ID + "=?", new String[] { String.valueOf(getId(entity)) });
	}

	@Override
	public int delete(Serializable id) {
		// The table comes from the subclass's generic argument rather than from an entity, so only
		// the key is needed; its toString text is the value matched.
		return db.delete(getTableName(getEntityClass()), DBHelper.TABLE_ID + "=?",
				new String[] { id.toString() });
	}

	@Override
	public List<M> findAll() {
		Class<M> clazz = getEntityClass();
		List<M> result = new ArrayList<M>();
		// A null projection and null selection read every column of every row.
		Cursor cursor = db.query(getTableName(clazz), null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Each entity needs a no-argument constructor that newInstance can reach. Any
				// reflection or cursor failure is rethrown unchecked, and the finally block still
				// closes the cursor.
				M m = clazz.newInstance();
				for (Field field : clazz.getDeclaredFields()) {
					Column column = field.getAnnotation(Column.class);
					if (column != null) {
						field.setAccessible(true);
						setField(m, field, cursor, cursor.getColumnIndex(column.value()));
					}
				}
				result.add(m);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * 实体类取自子类声明的泛型参数
	 */
	@SuppressWarnings("unchecked")
	private Class<M> getEntityClass() {
		// Works only when the runtime class's direct superclass is DaoSupport<X> with X a concrete
		// class. For example, FooDao extends DaoSupport<UserInfo> yields UserInfo.
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		return (Class<M>) type;
	}

	private String getTableName(Class<?> clazz) {
		// The class must carry @TableName, because getAnnotation returns null otherwise.
		return clazz.getAnnotation(TableName.class).value();
	}

	private Object getId(M entity) {
		try {
			// Returns the first @ID field in declared order, or null when the class has none. Only
			// fields declared on the class itself are searched.
			for (Field field : entity.getClass().getDeclaredFields()) {
				if (field.getAnnotation(ID.class) != null) {
					field.setAccessible(true);
					return field.get(entity);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	private ContentValues getValues(M entity, boolean withId) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : entity.getClass().getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				ID id = field.getAnnotation(ID.class);
				// A field is skipped when it has no @Column, or when it is an auto-increment @ID
				// and withId is false, as on insert.
				if (column == null || (id != null && id.autoIncrement() && !withId)) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(entity);
				// Byte arrays go in as blobs. Any other non-null value is stored as its toString
				// text, so a long 42 becomes "42". Null fields are left out, so their columns are
				// not written.
				if (value instanceof byte[]) {
					values.put(column.value(), (byte[]) value);
				} else if (value != null) {
					values.put(column.value(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private void setField(M m, Field field, Cursor cursor, int index) throws IllegalAccessException {
		Class<?> type = field.getType();
		// Only int, long and byte[] use typed cursor getters; every other type gets the column
		// text. @Column fields must therefore be int, long, byte[] or String.
		if (type == int.class) {
			field.setInt(m, cursor.getInt(index));
		} else if (type == long.class) {
			field.setLong(m, cursor.getLong(index));
		} else if (type == byte[].class) {
			field.set(m, cursor.getBlob(index));
		} else {
			field.set(m, cursor.getString(index));
		}
	}
}

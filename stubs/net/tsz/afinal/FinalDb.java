// Stand-in for afinal's FinalDb, written for this project: a small ORM over Android's
// SQLiteDatabase with only the members that the project calls.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table an entity class, named after the class; its columns are the class's fields, and an
 * integer field id is the auto-increment primary key. A table is made when it is first needed.
 */
public class FinalDb {

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/**
	 * Inserts the fields that are set; the id is given by the database.
	 */
	public void save(Object entity) {
		db.insert(table(entity.getClass()), null, values(entity));
	}

	/**
	 * Writes the fields of entity that are set (not null), never the id, into the rows that where
	 * picks.
	 */
	public void update(Object entity, String where) {
		db.update(table(entity.getClass()), values(entity), where, null);
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, where, null, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields(clazz)) {
					int column = cursor.getColumnIndexOrThrow(field.getName());
					// Only int columns are read as numbers and all others as strings, whereas
					// afinal converts further types such as long, boolean and Date.
					if (field.getType() == int.class) {
						field.setInt(entity, cursor.getInt(column));
					} else {
						field.set(entity, cursor.getString(column));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private String table(Class<?> clazz) {
		// The simple class name, whereas afinal uses the full class name with dots turned to
		// underscores unless a table annotation names it.
		String table = clazz.getSimpleName();
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : fields(clazz)) {
				if (!field.getName().equals("id")) {
					sql.append(", ").append(field.getName())
							.append(field.getType() == int.class ? " INTEGER" : " TEXT");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
		return table;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			// Every non-static field becomes a column here, whereas afinal skips fields marked
			// with its Transient annotation.
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass())) {
				Object value = field.get(entity);
				if (value != null && !field.getName().equals("id")) {
					values.put(field.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}
}

// Stand-in for ActiveAndroid's table metadata: maps a Model class's @Column fields to its table by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The table named by a model's @Table and one column per @Column field (of the class and its
 * superclasses up to Model), plus the row id column {@value #ID_COLUMN}. Field types: int, long,
 * float and String.
 */
public final class TableInfo {

    public static final String ID_COLUMN = "Id";

    private final Class<? extends Model> type;
    private final String tableName;
    private final List<Field> fields = new ArrayList<>();

    TableInfo(Class<? extends Model> type) {
        this.type = type;
        // A class without @Table makes this line throw a NullPointerException in this stub, unlike
        // ActiveAndroid, which then names the table after the class's simple name.
        this.tableName = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflicts().name());
            }
        }
        return sql.append(')').toString();
    }

    List<String> getIndexSql() {
        List<String> sqls = new ArrayList<>();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column.index()) {
                sqls.add("CREATE INDEX IF NOT EXISTS " + "index_" + tableName + "_" + column.name()
                        + " ON " + tableName + " (" + column.name() + ")");
            }
        }
        return sqls;
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                Class<?> t = field.getType();
                if (t == int.class) {
                    values.put(name, (Integer) value);
                } else if (t == long.class) {
                    values.put(name, (Long) value);
                } else if (t == float.class) {
                    values.put(name, (Float) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** A new model object holding the cursor's current row. */
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.id = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN));
            for (Field field : fields) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> t = field.getType();
                if (t == int.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == float.class) {
                    field.set(model, cursor.getFloat(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            @SuppressWarnings("unchecked")
            T result = (T) model;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class) {
            return "REAL";
        }
        // Only float maps to REAL here, so a double field gets INTEGER in this stub, while
        // ActiveAndroid stores double as REAL and also handles types such as boolean and byte
        // arrays.
        return t == String.class ? "TEXT" : "INTEGER";
    }
}

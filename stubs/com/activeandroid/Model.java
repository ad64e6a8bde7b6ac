// Stand-in for ActiveAndroid's Model: a row of the table named by the subclass's @Table.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Subclasses need a no-argument constructor (any visibility) so rows can be loaded. save() inserts
 * the object on its first save and updates its row after that; getId() is null until the object is
 * saved or when it was not loaded from the database.
 */
public abstract class Model {

    Long id;

    public final Long getId() {
        return id;
    }

    public final void save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        if (id == null) {
            id = db.insert(info.getTableName(), null, info.toValues(this));
        } else {
            db.update(info.getTableName(), info.toValues(this),
                    TableInfo.ID_COLUMN + "=?", new String[]{String.valueOf(id)});
        }
    }
}

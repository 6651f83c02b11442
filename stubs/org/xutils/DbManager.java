// Stand-in for xUtils 3 (DbManager), written for this project from its callers.
package org.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A SQLite database of the application given to x.Ext.init, named by its DaoConfig. Each call
 * opens the database and closes it again, so it always works on the current application's file.
 */
public class DbManager {
    private final DaoConfig config;

    DbManager(DaoConfig config) {
        this.config = config;
    }

    /**
     * Stores the entity in its @Table (created from the @Column fields if missing): inserts it when
     * its id is null or empty and writes the generated id back, otherwise updates the row with
     * that id (inserting it if there is none).
     */
    public void saveOrUpdate(Object entity) throws DbException {
        Table table = entity.getClass().getAnnotation(Table.class);
        if (table == null) {
            throw new DbException("no @Table on " + entity.getClass().getName());
        }
        List<String> definitions = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        Field idField = null;
        String idName = null;
        Object id = null;
        try (SQLiteDatabase db = open()) {
            for (Field field : entity.getClass().getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                if (column.isId()) {
                    idField = field;
                    idName = column.name();
                    id = field.get(entity);
                    definitions.add(idName + (column.autoGen() ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY"));
                } else {
                    definitions.add(column.name() + " " + sqlType(field.getType()));
                    names.add(column.name());
                    values.add(field.get(entity));
                }
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.name() + " (" + TextUtils.join(", ", definitions) + ")");
            boolean hasId = id != null && !id.toString().isEmpty();
            if (hasId) {
                values.add(id);
                if (execute(db, "UPDATE " + table.name() + " SET " + TextUtils.join(" = ?, ", names)
                        + " = ? WHERE " + idName + " = ?", values, false) > 0) {
                    return;
                }
                names.add(idName);
            }
            long rowId = execute(db, "INSERT INTO " + table.name() + " (" + TextUtils.join(", ", names) + ") VALUES ("
                    + TextUtils.join(", ", Collections.nCopies(names.size(), "?")) + ")", values, true);
            if (!hasId && idField != null) {
                Class<?> type = idField.getType();
                idField.set(entity, type == String.class ? String.valueOf(rowId)
                        : type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Runs the query and returns its rows, every value read as text. */
    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> rows = new ArrayList<>();
        try (SQLiteDatabase db = open(); Cursor cursor = db.rawQuery(sqlInfo.getSql(), null)) {
            while (cursor.moveToNext()) {
                DbModel row = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return rows;
    }

    private SQLiteDatabase open() {
        return x.app.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    /** Binds the values (booleans as 1/0) and runs the statement: the new row id, or the rows changed. */
    private static long execute(SQLiteDatabase db, String sql, List<Object> values, boolean insert) {
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
            }
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class) {
            return "INTEGER";
        }
        return type == float.class || type == Float.class || type == double.class || type == Double.class ? "REAL" : "TEXT";
    }

    public static class DaoConfig {
        private String dbName = "xUtils.db";

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }
    }
}

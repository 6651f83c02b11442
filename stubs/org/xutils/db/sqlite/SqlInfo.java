// Stand-in for xUtils 3 (SqlInfo), written for this project from its callers.
package org.xutils.db.sqlite;

/** A query for DbManager.findDbModelAll. */
public class SqlInfo {
    private final String sql;

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}

// Stand-in for xUtils 3 (DbModel), written for this project from its callers.
package org.xutils.db.table;

import java.util.HashMap;
import java.util.Map;

/** One result row: each column's value as text (null for SQL NULL or an unknown column). */
public class DbModel {
    private final Map<String, String> values = new HashMap<>();

    public void add(String column, String value) {
        values.put(column, value);
    }

    public String getString(String column) {
        return values.get(column);
    }
}

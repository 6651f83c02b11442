package com.dalderen.shortsight.util;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The app's database, shortsight.db (table disdata of DisBean rows), made on first use.
 */
public class DbUtils {
    private static DbManager db;

    public static synchronized DbManager getDb() throws DbException {
        if (db == null) {
            db = x.getDb(new DbManager.DaoConfig().setDbName("shortsight.db"));
        }
        return db;
    }
}

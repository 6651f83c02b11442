package com.dalderen.shortsight.disciplinetool.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Content provider for table_time and table_stayup.
 * The database helper is created lazily on first access.
 */
public class FirstProvider extends ContentProvider {
    /**
     * authorities name
     */
    public static final String AUTHORITY = "com.dalderen.shortsight.firstprovider";
    /**
     * Correspond to the address of table_time used when query, insert, delete, update.
     */
    public static final int LOCK_URI_CODE = 0;
    /**
     * Correspond to the address of table_stayup used when query, insert, delete, update.
     */
    public static final int STAYUP_URI_CODE = 1;
    /**
     * ContentProvider's tag.
     */
    private String Tag = "ContentProvider";
    /**
     * The static UriMatcher object is used in this class to parse the address specified by the query, insert, delete and update.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * By default, only query, insert, delete and update are solved for two addresses.
     * These two addresses point to table_time and table_stayup.
     */
    static {
        //If match() is matched content://com.dalderen.shortsight.firstprovider/table_time, then return 0
        uriMatcher.addURI(AUTHORITY, "table_time", LOCK_URI_CODE);
        //If match() is matched content://com.dalderen.shortsight.firstprovider/table_stayup, then return 1.
        uriMatcher.addURI(AUTHORITY, "table_stayup", STAYUP_URI_CODE);
    }

    /**
     * Created on first use by query, insert or update.
     */
    private MySQLieOpenHeler dbOpenHelper;

    @Override
    public boolean onCreate() {
        // No database work happens here; query, insert and update each create the helper on first
        // use instead.
        return false;
    }

    /**
     * query data from table
     * <p/>
     * uri:
     * The data source identification corresponding to the URI is specified,
     * which points to the table to be operated
     * projection:
     * Query field, which is specified in full if null is passed.
     * Selection:
     * The where of the query condition, if null is passed, indicates all data.
     * selectionArgs:
     * Refers to the placeholder in the where condition.
     * If placeholder? Appears in the selection option of the where condition,
     * the value represented by? It will be replaced one by one with the content of the selectionArgs array
     * sortOrder:
     * Order for sorting query results
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.w(Tag, "query: \u8c03\u7528");
        Log.w(Tag, "selection: \u53c2\u6570\u662f" + selection);
        // An unmatched uri gives a null table name.
        String table = getTableName(uri);
        if (dbOpenHelper == null) {
            dbOpenHelper = new MySQLieOpenHeler(getContext());
        }
        SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
        // The cursor is returned open, and the caller owns closing it.
        Cursor cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either table.
        return null;
    }

    /**
     * 插入数据。通过getReadableDatabase()获取数据库后直接调用其insert()方法。
     * <p/>
     * insert方法会得到一个长整型的行号ID标识，用于标识新插入的数据行。
     * 如果该ID大于0，则通过getContentResolver().notifyChange(newUri, null)来通知监听Uri为newUri的ContentObserver，并返回newUri；否则返回null。
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.w(Tag, "insert: \u8c03\u7528");
        String table = getTableName(uri);
        if (dbOpenHelper == null) {
            dbOpenHelper = new MySQLieOpenHeler(getContext());
        }
        SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success. A row inserted with _id 0 also gives null from this method.
        long rowId = database.insert(table, "", values);
        if (rowId > 0) {
            // Appends the new id to the table uri, e.g. .../table_stayup plus row 5 gives
            // .../table_stayup/5, and observers of that row uri are notified.
            Uri rowUri = Uri.parse(uri + "/" + rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);

            return rowUri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.w(Tag, "delete: \u8c03\u7528");
        // No rows are removed and the result is always 0, whatever the selection.
        return 0;
    }

    /**
     * 该方法用于更新数据，参数列表和前面的insert方法比较类似，
     * 逻辑是通过可写的SQLiteDatabase对象直接调用其update()方法，该方法会有被更新的数据，并返回受影响的行数，如果不大于0则说明没有发新更新。
     *
     * @param uri           Uri
     * @param values        数据
     * @param selection     where语句
     * @param selectionArgs selection中的占位符 ？ 若selection中含此对象，则一一替换完值并执行sql语句
     * @return 更新的记录行数
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.w(Tag, "update: \u4e0d\u8c03\u7528");
        String table = getTableName(uri);
        if (dbOpenHelper == null) {
            dbOpenHelper = new MySQLieOpenHeler(getContext());
        }
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        Log.w(Tag, table + ":" + values.toString() + ":" + selection + ":" + selectionArgs);
        // The count is 0 when the selection matches no row.
        int count = database.update(table, values, selection, selectionArgs);
        return count;
    }

    /**
     * According to uri got with table Name
     *
     * @param uri uri
     * @return table Name, or null if the uri does not match
     */
    private String getTableName(Uri uri) {
        // Only the two paths registered in the static block map to a table. Any other path,
        // including one with a row id appended, gives null.
        switch (uriMatcher.match(uri)) {
            case LOCK_URI_CODE:
                return MySQLieOpenHeler.TABLE_NAME_LOCKSCREEN;
            case STAYUP_URI_CODE:
                return MySQLieOpenHeler.TABLE_NAME_STAYUP;
            default:
                return null;
        }
    }

}

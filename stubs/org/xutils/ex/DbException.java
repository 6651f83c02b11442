// Stand-in for xUtils 3 (DbException), written for this project from its callers.
package org.xutils.ex;

/** A failed database operation (bad SQL, a missing table, an entity that cannot be mapped). */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for xUtils 3 (its entry point x), written for this project from its callers.
package org.xutils;

import android.app.Application;

public final class x {
    /** The application given to Ext.init; DbManager opens its databases through it. */
    static Application app;
    private static final ViewInjector VIEW_INJECTOR = new ViewInjector();

    private x() {
    }

    public static ViewInjector view() {
        return VIEW_INJECTOR;
    }

    public static DbManager getDb(DbManager.DaoConfig config) {
        return new DbManager(config);
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}

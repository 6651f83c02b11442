package com.dalderen.shortsight.disciplinetool;

import android.app.Application;

/**
 * The application base class: keeps the signed-in token and union id, which stay empty because
 * this app has no sign-in.
 */
public class BaseApp extends Application {
    private static BaseApp instance;

    protected String token = "";
    protected String unionId = "";

    public BaseApp() {
        instance = this;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public String getUnionId() {
        return unionId;
    }
}

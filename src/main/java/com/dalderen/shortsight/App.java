package com.dalderen.shortsight;

import com.dalderen.shortsight.disciplinetool.BaseApp;

import org.xutils.x;

public class App extends BaseApp {
    public static App mApp;
    /**
     * Read and cleared by MainActivity; kept in memory only.
     */
    public static boolean isSetBg;
    // 防蓝光 / 夜间护眼 switches, kept in memory only
    public boolean isFlg, isHy;

    public static App getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        x.Ext.init(this);
    }
}

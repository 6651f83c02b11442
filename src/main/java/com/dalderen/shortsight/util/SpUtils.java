/*
 * Stores app settings as key-value pairs in two private preference files. One is the file named by
 * Constants.SP_NAME, opened through App.getApp(). The other is the file named by the name field,
 * opened through a caller's context for the first-launch flag. Each getter supplies its own
 * default for a missing key. Distances are kept as strings, except the u2p value, which is an int.
 */
package com.dalderen.shortsight.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalderen.shortsight.App;

public class SpUtils {
    /**
     * Names the file for the first-launch flag only, separate from the settings file.
     */
    static String name="ss";

    public static void saveIsLight(boolean isLight){

        // apply writes asynchronously, but readers in the same process see the new value at once.
        App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("isLight",isLight).apply();
    }

    public static boolean isLight(){
        return App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getBoolean("isLight",false);
    }

    public static void saveIsOpen(boolean isOpen){

        App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("isOpen",isOpen).apply();
    }

    public static boolean isOpen(){
        return App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getBoolean("isOpen",false);
    }

    public static void saveHp(String hp){
        App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putString("hpjl",hp).apply();
    }

    public static void saveSp(String sp){
        App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putString("spjl",sp).apply();
    }


    public static void saveIsFloat(boolean isFloat){
        App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("isF",isFloat).apply();
    }

    public static boolean isF(){
        // Unlike the other flags, this one defaults to true when it has never been saved.
        return  App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getBoolean("isF",true);
    }


    public static void saveSj(String sj){
        App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putString("sj",sj).apply();
    }

    public static String getHp(){
      // Returns text such as "30"; PickView appends "cm" to it to preselect its wheel.
      return  App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getString("hpjl","30");
    }
    public static String getSp(){
      return  App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getString("spjl","30");
    }
    public static String getSj(){
      return  App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getString("sj","0");
    }
    public static void saveZzDis(String dis){
      App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putString("zz",dis).apply();
    }
    public static String getZzDis(){
      return  App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getString("zz","40");
    }
    public static void saveUser2PhoneDis(int dis){
      App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putInt("u2p",dis).apply();
    }
    public static int getUser2PhoneDis(){
      // Stored with putInt, so this key must be read with getInt; reading it as a string would
      // fail with a ClassCastException.
      return  App.getApp().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getInt("u2p",40);
    }


    /**
     * 判断是否是第一次启动
     *
     * @param context
     * @return
     */
    public static boolean isFirst(Context context) {
        SharedPreferences sp = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        return sp.getBoolean("isFirst", true);
    }

    /**
     * 设置是否是第一次启动过
     * @param context
     * @param b
     */
    public static void setFirst(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether it succeeded, which is discarded here,
        // unlike the apply calls above.
        sp.edit().putBoolean("isFirst", b).commit();
    }
}

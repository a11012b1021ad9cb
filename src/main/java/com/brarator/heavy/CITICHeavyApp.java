/*
 * Application class that initialises the JPush service in onCreate, once per process start, and
 * holds a static slot for the extras of a tapped notification. getAppVersionCode reads the
 * installed versionCode and falls back to 0 when the package lookup fails.
 */
package com.brarator.heavy;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

public class CITICHeavyApp extends Application {

    /*点击通知携带的extras，页面取走后置空*/
    public static String clickNotify;

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);//启动推送服务
    }

    /**
     * The manifest's versionCode, or 0 if the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

/*
 * Launches another installed app by its fixed package and activity class, using the given Context.
 * startForestryApp first asks the PackageManager whether the package exists and only then starts
 * that explicit component, returning whether it tried.
 */
package com.ixvivik.qihua.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ForestryUtil {

    private Context context;
    private static final String FORESTRY_PACKAGE_NAME = "com.forestry";
    private static final String FORESTRY_LAUNCHER_CLASS = "com.forestry.forestry";

    public ForestryUtil(Context context) {
        this.context = context;
    }

    // 判断林业app是否已安装 true代表安装
    private boolean isPkgInstalled() {

        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests no extra package details; a missing package throws
            // NameNotFoundException, which is logged and reported as not installed.
            packageInfo = context.getPackageManager().getPackageInfo(FORESTRY_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return packageInfo == null ? false:true;
    }

    public boolean startForestryApp() {

        if(isPkgInstalled()) {
            Intent i = new Intent();
            ComponentName cn= new ComponentName(FORESTRY_PACKAGE_NAME, FORESTRY_LAUNCHER_CLASS);
            i.setComponent(cn);
            context.startActivity(i);
            return true;
        }

        return false;
    }
}

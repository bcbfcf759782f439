/*
 * An immutable record of one installed app: label, package name, version name and icon, all set in
 * the constructor and read through getters.
 */
package com.beldevex.store;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用数据模型
 */
public class InstalledApp {
    private final String appName;
    private final String packageName;
    private final String versionName;
    /**
     * May be null; InstalledAppAdapter accepts a null icon when it builds a row.
     */
    private final Drawable icon;

    public InstalledApp(String appName, String packageName, String versionName, Drawable icon) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.icon = icon;
    }

    public String getAppName() { return appName; }
    public String getPackageName() { return packageName; }
    public String getVersionName() { return versionName; }
    public Drawable getIcon() { return icon; }
}

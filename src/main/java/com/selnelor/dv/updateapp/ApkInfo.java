/*
 * Holds fields parsed from a dash-separated APK file name. Every field starts as an empty string,
 * so a missing part leaves "" rather than null.
 */
package com.selnelor.dv.updateapp;

import android.text.TextUtils;

public class ApkInfo {
    public static final String TAG = "ApkInfo";

    public String chip;
    public String version;
    public String buildDate;

    public ApkInfo() {
        chip = "";
        version = "";
        buildDate = "";
    }

    public static ApkInfo getApkInfoFromName(String apkName) {
        ApkInfo apkInfo = new ApkInfo();

        if (apkName != null) {
            // Every ".apk" occurrence is removed, not only the suffix, and the rest is split on
            // '-'. Part 0 is ignored, parts 1 to 3 become version, buildDate and chip, and any
            // later parts are dropped. For "app-1.2-b7-c1.apk" that gives version "1.2", buildDate
            // "b7" and chip "c1".
            apkName = apkName.replace(".apk", "");
            TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter('-');
            sp.setString(apkName);
            int index = 0;

            for (String item : sp) {
                switch (index) {
                case 1:
                    apkInfo.version = item;
                    break;

                case 2:
                    apkInfo.buildDate = item;
                    break;

                case 3:
                    apkInfo.chip = item;
                    break;
                }

                index++;
            }

        }

        return apkInfo;
    }

}

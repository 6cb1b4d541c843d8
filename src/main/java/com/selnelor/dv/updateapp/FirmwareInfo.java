/*
 * Parses a device's firmware details (chip, sensor, OS, hardware feature, version, build date)
 * from the attributes it reports. getInstanceFromDeviceAttr picks one of two name layouts: a
 * legacy one whose softVersion starts with "HiCam", and a newer one where the device name starts
 * with "himc" and is joined to softVersion with "_". Any field the parsing does not reach stays an
 * empty string.
 */
package com.selnelor.dv.updateapp;

import android.text.TextUtils;
import android.util.Log;

import com.selnelor.dv.biz.Common;

public class FirmwareInfo {
    public static final String TAG = "FirmwareInfo";

    public String chip;
    public String sensor;
    public String OS;
    public String hardwareFeature;
    public String firmwareVersion;
    public String buildDate;

    public FirmwareInfo() {
        chip = "";
        sensor = "";
        OS = "";
        hardwareFeature = "";
        firmwareVersion = "";
        buildDate = "";
    }

    private static void parseOldFirmwareInfo(String name, FirmwareInfo fwinfo) {
        name = name.replace(".sw", "");
        name = name.replace("HiCam", "");

        int chipEnd,versionStart;
        // V1 and V2 are matched anywhere in the name. V1 is tested first, so a name containing
        // both gets mn34220.
        if (name.contains("V1")) {
            fwinfo.sensor = "mn34220";
        } else if (name.contains("V2")) {
            fwinfo.sensor = "imx117";
        }

        // The chip is everything before the first 'V'. If 'V' is missing or at index 0, chip stays
        // "".
        chipEnd = name.indexOf('V');
        if (chipEnd > 0) {
            fwinfo.chip = name.substring(0, chipEnd);
        }

        // 版本号在"_T"之前，编译日期在"_T"之后
        versionStart = name.lastIndexOf("_T");
        // For "HiCamABV1_x.y_T123.sw" the trimmed name is "ABV1_x.y_T123", giving chip "AB",
        // buildDate "20" + "123" = "20123", and a version running from chipEnd+3 (past "V1_") up
        // to "_T", which is "x.y". The name needs a 'V' and a later "_T" for these substrings to
        // stay in range.
        fwinfo.buildDate = "20" + name.substring(versionStart + 2);
        fwinfo.firmwareVersion = name.substring(chipEnd + 3, versionStart);

    }

    private static void parseNewFirmwareInfo(String name, FirmwareInfo fwinfo) {
        name = name.replace(".sw", "");
        // find packageName & firmVersion
        // 查找最后面的“_”
        int packageNameEnd = name.lastIndexOf('_');
        // If the '_' is missing or at index 0, every field stays empty.
        if (packageNameEnd <= 0) {
            Log.d(TAG, "parseNewFirmwareInfo() packageName is wrong.");
            return;
        }
        String packageName = name.substring(0, packageNameEnd);
        String firmVersion = name.substring(packageNameEnd + 1);

        // 最后一个“.”之前为版本号，之后为编译日期
        int verBuildEnd = firmVersion.lastIndexOf('.');
        // If firmVersion has no '.' or only a leading one, version and date stay empty, but the
        // dash fields below are still parsed.
        if (verBuildEnd > 0) {
            String version = firmVersion.substring(0, verBuildEnd);
            String date = firmVersion.substring(verBuildEnd + 1);
            fwinfo.firmwareVersion = version;
            fwinfo.buildDate = date;
        }


        // find other information
        // 按“-”解析硬件信息
        TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter('-');
        sp.setString(packageName);
        int index = 0;

        // Dash parts 0 and 1 are skipped. For "himc-a-c1-s1-os1-hw1_1.0.7" this yields chip "c1",
        // sensor "s1", OS "os1", hardwareFeature "hw1", version "1.0" and buildDate "7".
        for (String item : sp) {
            switch (index) {
            case 2: // chip
                fwinfo.chip = item;
                break;

            case 3: // sensor
                fwinfo.sensor = item;
                break;

            case 4: // OS
                fwinfo.OS = item;
                break;

            case 5: // hardwareFeature
                fwinfo.hardwareFeature = item;
                break;
            }

            index++;
        }
    }

    public static FirmwareInfo getInstanceFromDeviceAttr(Common.DeviceAttr deviceAttr) {
        FirmwareInfo fwInfo = new FirmwareInfo();

        if (deviceAttr != null && deviceAttr.softVersion != null) {
            // The legacy check comes first, so a "HiCam" softVersion is parsed the old way
            // whatever the device name is.
            if (deviceAttr.softVersion.startsWith("HiCam")) {
                parseOldFirmwareInfo(deviceAttr.softVersion, fwInfo);
            } else if (deviceAttr.name.startsWith("himc")) {
                // The "_" join lets the last-underscore split in parseNewFirmwareInfo separate
                // name and version again, as long as softVersion itself has no '_'.
                String tmpName = deviceAttr.name + "_" + deviceAttr.softVersion;
                parseNewFirmwareInfo(tmpName, fwInfo);
            } else {
                Log.d(TAG, "getInstanceFromDeviceAttr() format wrong");
            }
        } else {
            Log.d(TAG, "deviceAttr is null or deviceAttr.softVersion is null");
        }

        return fwInfo;
    }
}

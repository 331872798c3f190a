// Stand-in of the ImmersionBar 2.x library (com.gyf.barlibrary), written from the app's calls.
package com.gyf.barlibrary;

import java.lang.reflect.Method;

public final class OSUtils {
    private OSUtils() {
    }

    /** Whether the system is Huawei's EMUI 3.1 (its build property "ro.build.version.emui"). */
    public static boolean isEMUI3_1() {
        String emui = systemProperty("ro.build.version.emui");
        return emui.contains("EmotionUI_3.1") || emui.contains("EmotionUI 3.1");
    }

    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return String.valueOf(get.invoke(null, key, ""));
        } catch (Exception e) {
            return "";
        }
    }
}

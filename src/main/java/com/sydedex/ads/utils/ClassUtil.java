package com.sydedex.ads.utils;

public class ClassUtil {

    /**
     * True when the class can be loaded, i.e. its SDK is bundled.
     */
    public static boolean classExist(String className) {
        try {
            // forName also runs the class's static initializer.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}

package com.calrezo.dzxc.asix.base;

/**
 * Account flags from the app's licence: translation needs switchFlag or userType "1", or VIP.
 * Nothing in the app grants them.
 */
public class AppConfig {
    public static boolean isVip = false;
    private static String switchFlag = "0";
    private static String userType = "0";

    public static String getSwitchFlag() {
        return switchFlag;
    }

    public static String getUserType() {
        return userType;
    }

    public static void setUserType(String type) {
        userType = type;
    }
}

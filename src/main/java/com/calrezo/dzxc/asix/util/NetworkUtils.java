package com.calrezo.dzxc.asix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Names the network the phone is on, for the cast tab's label. */
public class NetworkUtils {

    /** The Wi-Fi name (SSID) on Wi-Fi, 移动网络 on mobile data, 无网络 when not connected. */
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
            String ssid = wifi == null ? null : wifi.getSSID();
            if (ssid == null || ssid.isEmpty() || "<unknown ssid>".equals(ssid)) {
                return "WIFI";
            }
            return ssid.replaceAll("^\"|\"$", "");
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "移动网络";
        }
        return info.getTypeName();
    }
}

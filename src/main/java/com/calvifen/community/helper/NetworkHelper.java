package com.calvifen.community.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Network state of the device.
 */
public class NetworkHelper {

    /**
     * @return the type of the active network (ConnectivityManager.TYPE_MOBILE, TYPE_WIFI,
     * TYPE_ETHERNET...), or -1 when no network is connected
     */
    public static int getConnectionType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getType();
        }
        return -1;
    }

    /**
     * @return true when a network is connected or connecting
     */
    public static boolean isInternetConnectionActive(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * @return the Wi-Fi MAC address of the device, or null when it can't be read
     */
    public static String getAddressMac(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    return wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            Log.w("AUFCOM", "Impossible to read the mac address", e);
        }
        return null;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
    }
}

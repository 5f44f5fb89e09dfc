/*
 * Reads the active network from the application's ConnectivityManager and turns it into a short
 * label. Wifi is told apart by connection type; any other connected network is sorted by its radio
 * subtype into a generation.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixvivik.qihua.QIhuaAPP;

/**
 * The kind of network the phone is on, for the call screens' signal hint.
 */
public class NetWorkUtil {

    /** "WiFi", "4G", "3G", "2G", "未知" (another mobile type) or "" (no network). */
    public String getCurrentNetworkType() {
        // The application singleton supplies the context, so callers pass none; a missing service
        // is handled the same way as having no network.
        ConnectivityManager cm = (ConnectivityManager) QIhuaAPP.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is known but not connected also gives the empty label.
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Type is checked before the subtype switch, because the subtypes below are mobile radio
        // types.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        }
        // Any subtype not listed here falls to the default label, so a connected non-wifi network
        // with an unlisted subtype still gives a non-empty text.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            default:
                return "未知";
        }
    }
}

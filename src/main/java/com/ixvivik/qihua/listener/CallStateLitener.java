/*
 * Callback that hands over company, site, MAC and telephone strings in one call.
 */
package com.ixvivik.qihua.listener;

public interface CallStateLitener {
    void CallBackMessage(String sCompany,String sCCode,String sSiteCode,String sSiteType, String sMAC, String sTel);

}

package com.ixvivik.qihua.listener;

/**
 * Callback that delivers company, site code, site type, MAC and account, all as strings.
 */
public interface GroupListener {
    void GroupMessage(String iCompanyID, String nSiteCode, String nSiteType, String sMAC, String sAccount);
}

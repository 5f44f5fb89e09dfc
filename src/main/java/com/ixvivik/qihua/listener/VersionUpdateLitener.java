package com.ixvivik.qihua.listener;

/**
 * Callback that delivers company ID, site code and type, MAC, account and telephone.
 */
public interface VersionUpdateLitener {
    void CallBackMessage(int iCompanyID, int nSiteCode, int nSiteType, String sMAC, String sAccount, String sTel);

}

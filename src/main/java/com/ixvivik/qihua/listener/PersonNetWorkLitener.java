package com.ixvivik.qihua.listener;

/**
 * Callback that reports identity fields together with a boolean connection state through
 * NetWorkLink.
 */
public interface PersonNetWorkLitener {

    void NetWorkLink(int iCompanyID, int nSiteCode, int nSiteType, String sMAC, String sAccount, String sTel,
                     boolean bConState);

}

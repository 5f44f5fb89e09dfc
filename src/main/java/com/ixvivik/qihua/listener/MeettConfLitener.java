package com.ixvivik.qihua.listener;

/**
 * Callback that carries company, site, MAC, account and meeting title in a single call.
 */
public interface MeettConfLitener {
    //初始化信息成功监听
    void MeettConf(int iCompanyID, int nSiteCode, int nSiteType, String sMAC, String sAccount,String sMeetingTitle);
}

/*
 * Callback that passes a received message's source company, site, MAC and name, and its
 * destination number.
 */
package com.ixvivik.qihua.listener;

public interface CommonCallBack {
    void HanderRecvMsg(int m_SrcCompID, int m_SrcSiteCode, int m_SrcSiteType, String m_SrcMAC, String m_SrcName, String m_DstNumber);
}

package com.ixvivik.qihua.listener;

/**
 * Callback for a meeting start that carries width, height, site ids, meeting title, MAC and
 * telephone.
 */
public interface MeetStartLitener {
    void MeetStartMessage(int width,int height,int nSiteID,int nSiteType,String sMeetTitle,String sMAC,String sTel);
}

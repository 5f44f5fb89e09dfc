/*
 * Callback that reports an HTTP download size together with an integer user data value.
 */
package com.ixvivik.qihua.listener;

public interface DownloaderLietener {
    void HttpDownLoaderMsg(int nSize, int UserData);
}

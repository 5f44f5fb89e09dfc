package com.ixvivik.qihua.listener;

/**
 * Single callback with no arguments that tells its implementer to refresh its data.
 */
public interface MessageListLitener {

    void DataRefrush();
}

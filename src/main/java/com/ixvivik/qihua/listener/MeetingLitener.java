package com.ixvivik.qihua.listener;

/**
 * Single-method callback that the caller queries to get an account name string.
 */
public interface MeetingLitener {
    String GetNameAccont();
}

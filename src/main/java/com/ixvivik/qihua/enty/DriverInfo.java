/*
 * Pairs a driver's user id with the time recorded for them.
 */
package com.ixvivik.qihua.enty;

public class DriverInfo {
    public int userId;
    public String crtime;//到达时间
}

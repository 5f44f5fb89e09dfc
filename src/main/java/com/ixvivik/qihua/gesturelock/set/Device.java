/*
 * Serializable record of one logged-in device's fields, with no behavior of its own.
 */
package com.ixvivik.qihua.gesturelock.set;

import java.io.Serializable;

/**
 * 设备信息
 */
public class Device implements Serializable{
    public String DeviceID;
    public int DevType;
    public String PWinInfo;
    public String MBrand;
    public String MModel;
    public String MClientV;
    public String PClientV;
    public String LoginTime;
    public int ISBlack;
}

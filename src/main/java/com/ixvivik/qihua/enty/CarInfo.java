/*
 * Serializable vehicle record: plate number, type, brand, model, creation time, state code,
 * kilometre value and description.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class CarInfo implements Serializable {
    public String carNumber;
    public int carType;
    public String carBrand;
    public String carModel;
    public String crtime;
    public int carState;// CarState 车辆状态1.正常2.维护3.删除
    public int kmValue;
    public String cardesc;// 车辆描述
}

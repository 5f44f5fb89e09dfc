/*
 * Serializable record of one app message: sender account and name, text, time, relation and
 * service ids, extra data, deleted and read flags.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class AppMessage implements Serializable {

    public int ID;
    public String fromacc;
    public String fromname;
    public String msgdesc;
    public String msgtime;
    public int relationid;
    public int servtype;
    public String ExtData;
    public int deleted;
    public int ServID;
    public int SeeFlag;

}

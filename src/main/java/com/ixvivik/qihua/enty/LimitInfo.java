/*
 * Weekday-keyed text entry with its creation time string.
 */
package com.ixvivik.qihua.enty;

public class LimitInfo {
    public int weekday;//星期:1.星期一2.星期二3.星期三4.星期四5.星期五6.星期六7.星期日
    public String content;
    public String crtime;

}

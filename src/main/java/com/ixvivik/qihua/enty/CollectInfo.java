/*
 * Serializable favourite record linking a peer user and account to a subject, file path and size,
 * duration, text and cloud picture path. Numeric fields are boxed Integers, so unset values are
 * null rather than zero.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class CollectInfo implements Serializable {

    public Integer id;

    public Integer relationid;
    public String subject;//收藏标题
    public String peeruser;//对方用户名
    public String peername;//对方名称
    public String relationacc;//关联帐号
    public Integer type;//收藏类型
    public String filepath;//文件路径
    public Integer filesize;//文件大小
    public String duration;//语音或视频时间长度
    public String content;//收藏内容,语音和图片时内容为空
    public String createtime;


    public String picturefile;//图片文件云路径
}

/*
 * One handling step on a flow, with its state codes given as constants and its content kept in
 * encoded form.
 */
package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.QIhuaAPP;

public class FlowHandle {

    public static final int FLOW_HANDLE_STATE_DEFAULT = 0;
    public static final int FLOW_HANDLE_STATE_CLOSE = 1;
    public static final int FLOW_HANDLE_STATE_OUT_CAR = 2;

    public int id;
    public int flowID;
    public int userid;
    public String content;
    public int state;// 1 关闭 2车辆出发
    public String crtime;

    /**
     * Decodes content with the given key through the app-wide JNI helper from QIhuaAPP and returns
     * whatever DecodeArgument yields; nothing is cached, so each call decodes again.
     */
    public String decodeContent(String key) {
        String result = QIhuaAPP.getInstance().getQIhuaJni()
                .DecodeArgument(content, key);
        return result;
    }
}

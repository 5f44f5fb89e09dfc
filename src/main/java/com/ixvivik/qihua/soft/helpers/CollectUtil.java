/*
 * Records a held Notice or NewsVo as a collection entry by calling AddCollection on the native
 * interface. For either kind, collect fills in a missing sender name from the local user table.
 * Notices send their own subject and URL and pass no picture. News items also pass the address of
 * their first picture. The data is set by the constructor or setNotice and is read only when
 * collect runs, so the last value set wins.
 */
package com.ixvivik.qihua.soft.helpers;

import android.text.TextUtils;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

public class CollectUtil {

    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    /**
     * Only a Notice or NewsVo is acted on; null or any other type makes collect a no-op.
     */
    private Object data;

    public CollectUtil(QihuaJni mQihuaJni, DBSevice dbSevice, Object data) {
        this.data = data;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
    }

    public void collect() {
        if (data != null) {
            if (data instanceof Notice) {
                Notice notice = (Notice) data;

                // Type "0" maps to 6 and "2" maps to 5; any other Type keeps -1 and is still sent
                // to AddCollection.
                int type = -1;

                if (notice.Type.equals("0")) {
                    type = 6;
                } else if (notice.Type.equals("2")) {
                    type = 5;
                }
                // An empty sendname falls back to the stored user's Name; if that user is unknown
                // the name stays empty.
                String peerName = notice.sendname;
                if (TextUtils.isEmpty(peerName)) {
                    UserInfor userInfor = dbSevice.getUserInfor(notice.sendUser);
                    if (userInfor != null) {
                        peerName = userInfor.Name;
                    }
                }
                mQihuaJni.AddCollection(
                        type,
                        notice.sendUser, peerName,
                        "", notice.ID, notice.Subject,
                        notice.URL, "",
                        0,
                        0);
            } else if (data instanceof NewsVo) {
                NewsVo vo = (NewsVo) data;
                String shortpic = "";
                // Only the first comma-separated file is kept, e.g. "a.jpg,b.jpg" gives "a.jpg".
                if (vo.PictureFile != null && vo.PictureFile.length() > 0) {
                    shortpic = vo.PictureFile.split(",")[0];
                }
                // The address is built even when there is no picture, from the server lookup for
                // an empty name plus an empty path.
                shortpic =  "http://" + mQihuaJni.GetFileServer("" + shortpic) + shortpic;
                String peerName = vo.sendName;
                if (TextUtils.isEmpty(peerName)) {
                    // Fixed fallback label, used when neither the item nor the local user table
                    // supplies a name.
                    peerName = "未知";
                    if (!TextUtils.isEmpty(vo.Senduser)) {
                        UserInfor userInfor = dbSevice.getUserInfor(vo.Senduser);
                        if (userInfor != null) {
                            peerName = userInfor.Name;
                        }
                    }
                }
                mQihuaJni.AddCollection(
                        7,
                        vo.Senduser, peerName,
                        "", vo.ID, vo.Subject,
                        vo.URL, shortpic,
                        0,
                        0);
            }
        }
    }

    /**
     * Replaces the data for the next collect call, so one instance can be reused.
     */
    public void setNotice(Object notice) {
        this.data = notice;
    }
}

/*
 * Builds and submits an announcement (ANNOUNCE) or a notice (NOTICE) through native calls. One
 * call creates the message and its id is stored in notifyID. The message is then optionally marked
 * as a draft, and images, audio, departments and recipients are attached before a final send call.
 * The attach helpers read notifyID, so they must run after the create call. Any failing step shows
 * a toast and the method returns false. It returns true only when the final send returns nonzero.
 * With no connection, nothing is sent and false is returned.
 */
package com.ixvivik.qihua.uimore;

import android.content.Context;
import android.widget.Toast;

import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

public class NoticeManager {
    /**
     * NoticeActivity also compares its "fromValue" extra with this value to open its authored
     * page.
     */
    public static final int ANNOUNCE = 100;
    public static final int NOTICE = 200;
    private Context context;
    /**
     * Id of the last created message, shared by all helper calls that follow the create call.
     */
    private int notifyID = 0;//0表示空值
    private QihuaJni mQihuaJni;

    public NoticeManager(Context context, QihuaJni mQihuaJni) {
        // The application context is kept, so this manager does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.mQihuaJni = mQihuaJni;
    }

    /*存入草稿箱*/
    public boolean setDraft(Notice sendNotice, int type) {
       // Takes the full send path with draft set, which lets recipients be empty.
       return sendNotify(sendNotice,type,true);
    }

    public boolean sendNotify(Notice sendNotice, int type) {
        return sendNotify(sendNotice,type,false);
    }


    /*发送通知*/
    private boolean sendNotify(Notice sendNotice, int type,boolean draft) {
        boolean isSend = false;
        if (!ConUtil.isConn(context)) {
            //无网络时不发送
        } else {
            if (type == ANNOUNCE) {
                notifyID = mQihuaJni.CreateMsgBoard(sendNotice.Subject+"", sendNotice.Summary+"", sendNotice.isZan + 0, sendNotice.toptime+"");
            } else if (type == NOTICE) {
                notifyID = mQihuaJni.CreateMsgNotice(sendNotice.Subject, sendNotice.Summary, sendNotice.isQueRen, sendNotice.isHuifu, sendNotice.isZan, sendNotice.toptime);
            }

            // The draft mark is set right after creation, before anything is attached.
            if(draft){
                mQihuaJni.SetDraft(notifyID);//存入草稿箱
            }

            // The checks are chained with else-if, so the first failure stops the rest. For
            // example, a failed image skips the audio, the recipients and the send.
            if (!sendImg(sendNotice)) {
                Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            } else if (!sendRecord(sendNotice)) {
                Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            } else if (setReciveDepts() == 0) {
                Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            } else if (setReciveUsers(sendNotice) == 0&&!draft) {//存入草稿的时候可以没有接受人
                Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                // For a type that is neither constant, flag stays 0 and the failure toast is
                // shown.
                int flag = 0;
                if (type == ANNOUNCE) {
                    flag = mQihuaJni.SendMsgBoard(notifyID);
                } else if (type == NOTICE) {
                    flag = mQihuaJni.SendMsgNotice(notifyID);
                }
                if (flag == 0) {
                    if(draft){
                        Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
                    }else
                    {
                        Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isSend = true;
                }
            }
        }

        return isSend;
    }


    private boolean sendImg(Notice sendNotice) {
        boolean flag = true;
        // Every image is attempted even after one fails. A null notice or an empty list counts as
        // success.
        if (sendNotice != null && sendNotice.imgPaths != null && sendNotice.imgPaths.size() > 0) {
            for (int i = 0; i < sendNotice.imgPaths.size(); i++) {
                int result = mQihuaJni.AddPictrueFile(notifyID, sendNotice.imgPaths.get(i));
                if (result == 0) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /*发送音频*/
    private boolean sendRecord(Notice sendNotice) {
        boolean result = true;
        // Same rule as images, for the single audio path.
        if (sendNotice != null && sendNotice.soundPath != null && sendNotice.soundPath.length() > 0) {
            int flag = mQihuaJni.AddRecordFile(notifyID, sendNotice.soundPath);
            if (flag == 0) {
                result = false;
            }
        }
        return result;
    }


    /*发送部门*/

    private int setReciveDepts() {
        int flag=mQihuaJni.SetRecvDepartment(notifyID, "");
        return flag;
    }

    /*发送人员*/
    private int setReciveUsers(Notice sendNotice) {
        int flag=0;
        // Null recipients return 0, which fails a non-draft send.
        if(sendNotice.recvusers!=null){
            flag=mQihuaJni.SetRecvUsers(notifyID, sendNotice.recvusers);
        }
        return flag;
    }
}

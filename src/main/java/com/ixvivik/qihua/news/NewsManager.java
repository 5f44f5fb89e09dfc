/*
 * Publishes or saves a news post through the native QihuaJni interface. sendNews and setDraft
 * share one private sendNews path: it checks the network, creates the message, optionally marks it
 * as a draft, attaches every image, then sends it. Each failure shows a toast and returns false.
 * notifyID is shared between the steps, so CreateMsgNews must run before sendImg and SendMsgNews
 * use it.
 */
package com.ixvivik.qihua.news;

import android.content.Context;
import android.widget.Toast;

import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

public class NewsManager {
    private QihuaJni mQihuaJni;
    private Context context;
    /**
     * Set by each sendNews call, so one manager should not run two sends at once.
     */
    private int  notifyID = 0;

    public NewsManager(Context ctx, QihuaJni mQihuaJni) {
        // Keeps only the application context, so the manager does not hold on to an Activity, and
        // toasts can still be shown.
        this.context = ctx.getApplicationContext();
        this.mQihuaJni = mQihuaJni;
    }

    public boolean sendNews(NewsVo newVo) {
        return sendNews(newVo, false);
    }
    public boolean setDraft(NewsVo newVo) {
        return sendNews(newVo, true);
    }

    private boolean sendNews(NewsVo newVo, boolean draft) {
        boolean isSend = false;
        if (!ConUtil.isConn(context)) {
            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            return isSend;
        }

        notifyID = mQihuaJni.CreateMsgNews(newVo.Subject, newVo.Summary,
                newVo.isHuifu, newVo.isZan, newVo.toptime, newVo.Type);

        if(draft) {
            mQihuaJni.SetDraft(notifyID);
        }

        // A draft that fails here stays created and marked as a draft; only the send step is
        // skipped.
        if (!sendImg(newVo)){
            if (draft)
                Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return isSend;
        }

        // A return value of 0 means failure; any other value counts as sent or saved.
        int success = mQihuaJni.SendMsgNews(notifyID);
        if (success == 0) {
            if (draft)
                Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
        }else{
            isSend = true;
        }
        return isSend;
    }

    /**
     * Tries every image even after one fails, and returns false if any AddPictrueFile call
     * returned 0. A null or empty imgPaths counts as success.
     */
    private boolean sendImg(NewsVo newVo)
    {
        boolean success = true;
        if (newVo.imgPaths != null && newVo.imgPaths.size() > 0)
        {
            for (int i = 0; i < newVo.imgPaths.size(); i++)
            {
                int flag = mQihuaJni.AddPictrueFile(notifyID,newVo.imgPaths.get(i));
                if (flag == 0)
                {
                    success = false;
                }
            }
        }
        return success;
    }
}

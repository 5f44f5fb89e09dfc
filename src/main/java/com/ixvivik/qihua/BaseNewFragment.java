/*
 * Abstract fragment base that sets up QihuaJni and the database and runs subclass setup hooks in a
 * fixed order: initData in onCreate once the services are set, then initViewFromXML, fillView and
 * initListener in onActivityCreated. The callback registered in onCreate is removed in onDetach.
 */
package com.ixvivik.qihua;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;

public abstract class BaseNewFragment extends Fragment implements CommonCallBack, ViewInit {

    public QihuaJni mQihuaJni;
    public DBSevice dbSevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        mQihuaJni.addCallback(this);
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        // Runs before any view exists, so initData must not touch views.
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views are found before fillView fills them and before initListener
        // attaches listeners.
        initViewFromXML();
        fillView();
        initListener();
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String command, String msg, String data) {

    }

    /**
     * @param msg void
     * @Title: handleMessage
     */
    protected void handleMessage(Message msg) {

    }

    /**
     * Bound to the looper of the constructing thread; messages are forwarded to the no-op
     * handleMessage that subclasses override.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BaseNewFragment.this.handleMessage(msg);
        }
    };



    @Override
    public void onDetach() {
        mQihuaJni.removeCallBack(this);
        super.onDetach();
    }
}

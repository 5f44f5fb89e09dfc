/*
 * Runs one background job at a time: execute(Object) queues a job, a new thread runs
 * childThreadCallback with the argument, and the result is posted to the main looper for
 * uiCallback. A request made while a job is running waits, but each request clears the stack
 * first, so only the latest pending request survives. Once uiCallback returns, the next pending
 * job, if there is one, is started.
 */
package com.ixvivik.qihua.contacts.names;

import android.os.Handler;
import android.os.Looper;

import java.util.Stack;

/**
 * 使用说明
 * 实现QihuaThreadCallBack完成两个回调
 *
 * 调用Execute方法传参数进去，childThreadCallback 用于在子线程中执行一些耗时操作，返回值作为
 * uiCallback的参数传回来
 */

public class QihuaThreadUtil {

    private Handler handler;
    private Stack<Runnable> workers = new Stack<>();
    private boolean isExecute = false;
    private QihuaThreadCallBack qihuaThreadCallBack;
    public QihuaThreadUtil() {
        this.handler = new Handler(Looper.getMainLooper());
    }


    public void setQihuaThreadCallBack(QihuaThreadCallBack qihuaThreadCallBack) {
        this.qihuaThreadCallBack = qihuaThreadCallBack;
    }

    public void execute(Object object) {
        // Dropping earlier pending jobs means a burst of calls runs only the current job and the
        // last one requested.
        workers.clear();
        workers.push(generateRunnable(object));
        execute();
    }

    private Runnable generateRunnable(final Object object) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                isExecute = true;
                // This error is thrown on the worker thread, not back to the caller of execute.
                if (qihuaThreadCallBack == null)
                    throw new RuntimeException("QihuaThreadCallBack is null");

                final Object returnObject = qihuaThreadCallBack.childThreadCallback(object);

                // isExecute is reset and the next job is started inside this main-thread post, so
                // a waiting job starts only after the previous uiCallback has run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isExecute = false;
                        qihuaThreadCallBack.uiCallback(returnObject);
                        execute();
                    }
                });
            }
        };
        return runnable;

    }

    private void execute() {

        // 正在执行时保留待执行的任务，等当前任务回调后再执行
        if (!isExecute && workers.size() > 0) {
            Runnable runnable = workers.pop();
            if (runnable != null) {
                isExecute = true;
                new Thread(runnable).start();
            }
        }

    }

    interface QihuaThreadCallBack<T> {

        /**
         * 在子线程中执行
         */
        T childThreadCallback(Object object);

        /**
         * 在UI线程中执行
         */
        void uiCallback(T object);
    }

}

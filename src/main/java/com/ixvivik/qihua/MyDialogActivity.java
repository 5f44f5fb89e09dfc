/*
 * Shows an update prompt when launched with type 1, and on confirmation downloads the APK named by
 * the "url" extra on a worker thread, then hands it to the system installer. The button handlers
 * call download(), which builds the progress dialog builder and picks a storage location, then
 * downFile(), which streams the response into qihua.apk. The worker shares filelength, downlength,
 * file and client with the UI thread and reports progress through sendMsg() codes 0, 1 and 2 to
 * the handler. down() runs only after the output stream is closed, because it installs from file.
 */
package com.ixvivik.qihua;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyDialogActivity extends BaseActivity {
    private TextView tv_title, tv_message;
    private Button bt_ok, bt_cancle;
    private int type = 0;
    private File file;
    /**
     * Storage targets passed to downFile(): the external storage root, or the app's own files
     * directory.
     */
    private static final int FOR_SDCARD=1;
    private static final int FOR_SYSTEM=2;

    private TextView updateDownlength, update, updateFilelength;
    private ProgressBar updateProgress;
    public AlertDialog.Builder pBar;
    /**
     * Written by the download thread and read by the handler; filelength holds the entity's
     * Content-Length, which HttpClient reports as a negative value when unknown.
     */
    private float filelength, downlength;
    private HttpClient client;
    private AlertDialog downloadAlertDialog;
    private Context context = this;
    /**
     * Runs on the thread that created the activity and turns sendMsg() codes into UI changes: 0
     * sets the bar's range, 1 updates progress, 2 closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        // The cast applies to filelength before the divide, so bar units are whole
                        // KiB; a 5,242,880-byte file gives a max of 5120 and the label "5M"
                        // (5242880 / 1024000 = 5 by integer division).
                        updateProgress.setMax((int) filelength / 1024);
                        updateFilelength.setText((int) filelength / (1024 * 1000) + "M");
                        break;
                    case 1:
                        updateProgress.setProgress((int) downlength / 1024);
                        updateDownlength.setText((int) downlength / (1024 * 1000) + "M/");
                        // format() renders the fraction as a percentage, so 2,621,440 of 5,242,880
                        // bytes shows "50%".
                        update.setText(format(downlength / filelength));
                        break;
                    case 2:
                        pBar.setCancelable(true);
                        if (downloadAlertDialog != null && downloadAlertDialog.isShowing()) {
                            downloadAlertDialog.dismiss();
                            Toast.makeText(context, "文件下载完成", Toast.LENGTH_LONG).show();

                        }
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 下载按钮点击事件
     */
    private void download() {
        // Clears the stored update flag before the download begins, as both cancel buttons also
        // do.
        Save.putUpdatestate(context,false);
        View updateView = LayoutInflater.from(context).inflate(R.layout.update_view, null);
        update = (TextView) updateView.findViewById(R.id.textView);
        updateProgress = (ProgressBar) updateView.findViewById(R.id.update_bar);
        updateDownlength = (TextView) updateView.findViewById(R.id.update_data);
        updateFilelength = (TextView) updateView.findViewById(R.id.update_data2);
        button = (Button) updateView.findViewById(R.id.button);
        // Kept in pBar so downFile() can create the dialog from it; non-cancelable so Back cannot
        // hide the progress view while the thread runs.
        pBar = new AlertDialog.Builder(context);
        updateProgress.setIndeterminate(false);
        pBar.setView(updateView);
        pBar.setCancelable(false);

        if (downloadAlertDialog != null && downloadAlertDialog.isShowing()) {
            downloadAlertDialog.dismiss();
            Toast.makeText(context, "文件下载完成", Toast.LENGTH_LONG).show();
        }
        // Prefers external storage when mounted and reported as roomy enough, otherwise falls back
        // to internal data; if neither check passes, nothing is downloaded and no message is
        // shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && MemorySpaceCheck.hasEnoughMemory(Environment.getExternalStorageDirectory() + "qihua.apk")) {
            downFile(getIntent().getStringExtra("url"), FOR_SDCARD);
        } else {
            if (MemorySpaceCheck.hasEnoughMemory(Environment.getDataDirectory() + "qihua.apk")) {
                downFile(getIntent().getStringExtra("url"), FOR_SYSTEM);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment_view);
        checkNotice(false);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_message = (TextView) findViewById(R.id.tv_message);
        bt_cancle = (Button) findViewById(R.id.bt_cancle);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());
        //通过type判断走那个分支
        type = getIntent().getIntExtra("type", 0);
        //安装更新
        if (type == 1) {
            String description = getIntent().getStringExtra("description");
            String mustupdate = getIntent().getStringExtra("mustupdate");
            if (TextUtils.isEmpty(description)) {
                description = "有新版本是否需要升级？";
            }
            // Line breaks arrive as the token {n}; each becomes CRLF so the message shows on
            // separate lines.
            description = description.replace("{n}", "\r\n");

            tv_title.setText("更新提示");
            tv_message.setText(description);
            bt_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Despite the name this is a network state code: 0 means no connection, 1
                    // downloads at once, and any other value asks the user first because the
                    // network is not Wi-Fi.
                    int isWifi = Utility.isNetworkAvailable(context);
                    if (isWifi == 0) {
                        showToast("网络无法连接");
                    } else if (isWifi == 1) {
                        download();

                    } else {
                        new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean t) {
                                if (t) {
                                    // 写入下载数据
                                    download();
                                }
                            }
                        }, context);
                    }
                }
            });

            // A forced update (mustupdate "1") gives no way to keep using the app: closing
            // restores default settings, pops the activity stack via ScreenManager, clears the
            // login state and finishes.
            if ("1".equals(mustupdate)) {
                bt_cancle.setText("关闭");
                bt_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Save.putUpdatestate(context, false);
                        QIhuaAPP.getInstance().restoreDefaultSettings();
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        Save.setLoginState(getApplicationContext(), false);
                        finish();

                    }
                });
            } else {
                bt_cancle.setText("取消");
                bt_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Save.putUpdatestate(context, false);
                        finish();
                    }
                });
            }
        }
    }

    Button button;

    /**
     * Must be called after download() has built pBar and button. Shows the progress dialog, then
     * streams url on a new thread; downTage picks the target file.
     */
    private void downFile(final String url, final int downTage) {
        downloadAlertDialog = pBar.create();
        downloadAlertDialog.show();
        new Thread() {
            @Override
            public void run() {
                client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // When this is negative the filelength > 0 check below skips every progress
                    // message, leaving the bar at zero.
                    filelength = entity.getContentLength();
                    is = entity.getContent();

                    if (is != null) {
                        if(downTage == FOR_SDCARD){
                            file = new File(Environment.getExternalStorageDirectory(), "qihua.apk");
                            fileOutputStream = new FileOutputStream(file);
                        }else if(downTage == FOR_SYSTEM){
                            // The internal copy lives in the app's files directory under the same
                            // name; it is opened MODE_PRIVATE, so it is made world-readable after
                            // writing for the installer, which runs as another app, to read it.
                            file = context.getFileStreamPath("qihua.apk");
                            fileOutputStream = context.openFileOutput("qihua.apk", Context.MODE_PRIVATE);
                        }
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        // Code 0 sets the bar's range from filelength before any bytes are
                        // counted.
                        sendMsg(0);
                        downlength = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            downlength += ch;
                            if (filelength > 0) {
                                // At most one message per 1 KiB read, each redrawing the bar and
                                // both labels.
                                sendMsg(1);
                            }
                        }
                    }
                    // Only a completed write reaches down(); with a null content stream nothing is
                    // installed.
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        if (downTage == FOR_SYSTEM) {
                            file.setReadable(true, false);
                        }
                        // down() posts to the UI thread because the dialog and startActivity must
                        // not be touched from this worker.
                        down();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Failure handling is posted to the UI thread; the toast shows only if the
                    // dialog is still up, so after the cancel button has dismissed it a failure
                    // passes silently.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadAlertDialog != null && downloadAlertDialog.isShowing()) {
                                downloadAlertDialog.dismiss();
                                Toast.makeText(context, "文件下载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } finally {
                    // Closes again even after the success path; a second close on a
                    // FileOutputStream has no effect.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

        // The cancel button dismisses the dialog and shuts down the client's connection manager to
        // end the transfer.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAlertDialog.dismiss();
                client.getConnectionManager().shutdown();
            }
        });
    }

    private void down() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 更新界面
                sendMsg(2);
                // file was set by the worker before down() was called, so it points at the
                // finished APK in whichever location downTage chose.
                installApk(file.getPath());
            }
        });
    }

    /**
     * 安装Apk
     */
    protected void installApk(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type makes the system route this to its installer; a file URI
        // into the private files directory depends on the world-readable flag set after the
        // download.
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 数字格式化
     */
    private String format(double f) {
        java.text.NumberFormat nf = java.text.NumberFormat.getPercentInstance();
        // getPercentInstance multiplies by 100 and shows no fraction digits here, so 0.347 becomes
        // "35%".
        nf.setMaximumIntegerDigits(5);
        nf.setMinimumFractionDigits(0);
        String str = nf.format(f);
        return str;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a forced update prompt does the same reset as the close button; super still runs
        // afterwards, so the default Back handling also applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && type == 1 && "1".equals(getIntent().getStringExtra("mustupdate"))) {
            QIhuaAPP.getInstance().restoreDefaultSettings();
            ScreenManager.getScreenManager().popAllActivityExceptOne(null);
            Save.setLoginState(getApplicationContext(), false);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 发送进度到Handler进行处理
     */
    private void sendMsg(int i) {
        // Only the what code is sent; the handler reads the progress values from the shared
        // fields, so a message may show a later downlength than when it was sent.
        Message msg = new Message();
        msg.what = i;
        handler.sendMessage(msg);
    }
}

/*
 * Hosts an ADWebView page and leaves most of its behaviour to a WebViewHelper built from the
 * "titleType" extra (default "xinwen") and the serializable "data" extra. onCreate turns the
 * "key_intowebviewpage" extra into the page URL through QihuaJni.CreateWebUrl. init then wires the
 * title bar, the two right-hand menu entries and the more-menu. Back presses, activity results,
 * JavaScript prompts and finished page loads are all passed to the helper, which also sets the
 * title and which menus are visible. Results of native calls arrive in HanderRecvMsg, keyed by
 * method id, where the page shows a toast and for some ids reloads or moves to another screen.
 */
package com.ixvivik.qihua.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.helpers.WebViewHelper;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.uimore.MessageofMoreActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ADWebView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, ADWebView.ADWebViewListener {

    public RelativeLayout menuBar;
    public TextView title;
    public TextView exportMenu;
    public TextView addMenu;
    /**
     * Never null once onCreate has run, which HanderRecvMsg relies on when it calls type.equals.
     */
    private String type;
    /**
     * May be null; HanderRecvMsg checks for null and for Notice before casting.
     */
    private Object data;
    private ADWebView rootRel = null;
    private WebViewHelper helper;
    private QihuaJni jni;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setSwipeBackEnable(false);
        String intentUrl = getIntent().getStringExtra("key_intowebviewpage");
        jni = QIhuaAPP.getContxtQihuajin(this);
        // The URL must be built before init runs, because init loads it straight away.
        url = jni.CreateWebUrl(intentUrl,0);
        if (getIntent().getStringExtra("titleType") != null)
            type = getIntent().getStringExtra("titleType");
        else
            type = "xinwen";
        data = getIntent().getSerializableExtra("data");
        setContentView(R.layout.webview_layout);
        // Runs after setContentView, because init looks up its views in the inflated layout.
        init();
        MLog.i("aaa", "webview11 " + url);
    }

    private void init() {
        menuBar = (RelativeLayout) findViewById(R.id.title_layout_right_more);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_layout_title);
        exportMenu = (TextView) findViewById(R.id.web_right_menu1);
        addMenu = (TextView) findViewById(R.id.web_right_menu2);
        // Both menu entries start hidden; configMenuVisible shows them once a page has finished
        // loading.
        exportMenu.setVisibility(View.GONE);
        exportMenu.setOnClickListener(this);
        addMenu.setVisibility(View.GONE);
        addMenu.setOnClickListener(this);
        menuBar.setOnClickListener(this);
        rootRel = (ADWebView) findViewById(R.id.webview_layout_webViewRel);
        rootRel.setActivity(this);
        rootRel.loadUrl(url);
        rootRel.setADWebViewListener(this);
        menuBar.setVisibility(View.GONE);
        // The helper is built only after rootRel has been found and the page load started, because
        // it is given the web view.
        helper = new WebViewHelper(this, data, type, rootRel);
        // The page title callers name wins unless they also name a titleType, whose title then stands.
        String pageTitle = getIntent().getStringExtra("key_webviewpagetitle");
        if (pageTitle != null)
            title.setText(pageTitle);
        if (pageTitle == null || getIntent().getStringExtra("titleType") != null)
            helper.configTitle(title);
        helper.configMenus(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so every result, whatever its request code, goes to the helper
        // alone.
        helper.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChooseHelper.clearAllSelectedUser();
        if (rootRel != null) {
            rootRel.setVisibility(View.GONE);
            // The web view is hidden before it is released, so the released view is not drawn
            // again.
            rootRel.ReleaseWeb();
        }
        helper.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the key, so the default back handling does not finish
                // the activity; the helper decides whether to leave.
                helper.activityFinish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                helper.activityFinish();
                break;
            case R.id.title_layout_right_more:
                helper.showMenu(menuBar);
                break;
            case R.id.web_right_menu1:
                // Export is not done on the phone; the button only shows a toast.
                Toast.makeText(this, "请在PC上导出", Toast.LENGTH_SHORT).show();
                break;
            case R.id.web_right_menu2:
                helper.addjoinpants();
                break;

            default:
                break;
        }
    }

    /**
     * Returns the application context, not this activity.
     */
    public Context GetContext() {
        return getApplicationContext();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The helper's return value tells the WebView whether the prompt was handled; only the
        // message and default value are passed on.
        return helper.onJsPrompt(message, defaultValue);
    }

    @Override
    public boolean onPageFinished(WebView view, String urlPath) {
        // Runs after each finished page with that page's URL, so menu visibility can change as the
        // user navigates; false is returned to the listener.
        helper.configMenuVisible(menuBar, exportMenu, addMenu, urlPath);
        return false;

    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 200030:
                dismissDialog();
                if (status == 0) {
                    Toast.makeText(WebViewActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                    Intent intent;
                    // For example, type "tongzhi" with a Notice whose subtype is 1 opens
                    // MeetingNoticeActivity, while subtype 2, or no data, falls through to
                    // MessageofMoreActivity.
                    if (type.equals("confSummary") || type.equals("CNLEAVE"))
                        intent = new Intent(WebViewActivity.this, MeetingNoticeActivity.class);
                    else if (type.equals("tongzhi") && data != null && data instanceof Notice && ((Notice) data).subtype == 1)
                        intent = new Intent(WebViewActivity.this, MeetingNoticeActivity.class);
                    else
                        intent = new Intent(WebViewActivity.this, MessageofMoreActivity.class);
                    intent.putExtra("fromValue", 100);
                    startActivity(intent);
                    // After a successful forward this page is finished, so going back does not
                    // return to it.
                    finish();
                } else
                    Toast.makeText(WebViewActivity.this, "转发失败", Toast.LENGTH_SHORT).show();
                break;
            case 200034:
                if (status == 0)
                    showToast("添加与会人成功");
                else
                    showToast("添加与会人失败");
                // The page reloads whatever the status, so it shows the current list of people
                // after a success or a failure.
                rootRel.webView.reload();
                dismissDialog();
                break;
            case 200035:
                if (status == 0)
                    showToast("添加人成功");
                else
                    showToast("添加人失败");
                // Same as the case above: the page reloads after the toast, whatever the status.
                rootRel.webView.reload();
                dismissDialog();
                break;
            case 200040:
                dismissDialog();
                if(status==0)
                    Toast.makeText(WebViewActivity.this, "变更成功", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(WebViewActivity.this, "变更失败", Toast.LENGTH_SHORT).show();
                break;
            case 200105:
                //收藏
                if(status==0)
                Toast.makeText(WebViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                else if(status==1)
                    Toast.makeText(WebViewActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
                else
                Toast.makeText(WebViewActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
    }

    public void intentSkip(IntentSkipActivity.IntentSkipListener intentSkipListener) {
        // The listener is handed straight to the helper; this activity adds no behaviour of its
        // own.
        helper.intentSkip(intentSkipListener);
    }


}

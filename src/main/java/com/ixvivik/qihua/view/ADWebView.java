/*
 * Hosts a WebView inside a RelativeLayout, along with a "tap to reload" text and a thin progress
 * bar. All three are built in init(), which setActivity runs, so setActivity must come before
 * loadUrl or any other call that uses webView. The WebViewClient handles links containing
 * toshow.do, tocall.do, getFile.do or toNewsReject.do in native code (image pager, call dialog,
 * attachment download, reject screen) and loads every other link in this same WebView. Load errors
 * hide the WebView and show the reload text, while finished pages write a truncated title into the
 * activity. An optional ADWebViewListener receives JavaScript prompts and page-finished events,
 * and ReleaseWeb tears everything down.
 */
package com.ixvivik.qihua.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.uimore.SendViewPagerActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

public class ADWebView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    public WebView webView = null;
    public WebViewActivity activity;
    private ProgressBar progressBar;
    public static final int REJECT_NEWS_REQUEST_CODE = 1200;
    private TextView textInfo;
    /**
     * Set to true by both onReceivedError and onPageFinished and never set back to false here, so
     * after the first load ends it stays true.
     */
    private boolean loadComplete = false;
    private QihuaJni jni;
    private DBSevice dbSevice;
    private Handler handler;
    private LoadFileUtil loadFileUtil;
    private WebViewClient wvc = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String urlPath) {
            MLog.i("aaa", "webview11  " + urlPath);
            // The checks run in this order and the first substring match wins, so a link
            // containing both toshow.do and tocall.do goes to showimage.
            if (urlPath.contains("toshow.do")) {
                showimage(urlPath);
            } else if (urlPath.contains("tocall.do")) {
                getPhone(urlPath);
            } else if (urlPath.contains("getFile.do")) {
                // A result of 0 only shows a toast and 1 downloads at once; any other value asks
                // first with a non-Wi-Fi warning and downloads only if the user confirms.
                int isWifi = Utility.isNetworkAvailable(activity);
                if (isWifi == 0) {
                    activity.showToast("网络无法连接");
                } else if (isWifi == 1) {
                    loadingFile(urlPath);
                } else {
                    new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isOk) {
                            if (isOk) {
                                loadingFile(urlPath);
                            }
                        }
                    }, activity);
                }
            } else if (urlPath.contains("toNewsReject.do")) {
                rejectNews(urlPath);
            } else {
                // Ordinary links are loaded explicitly so they stay inside this WebView rather
                // than opening elsewhere.
                view.loadUrl(urlPath);
            }
            // Returning true for every link tells WebView the app handled the navigation itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MLog.i("aaa", "webview11  onPageStarted");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any certificate error, so such a page is never shown.
            handler.cancel();
            MLog.i("aaa", "webview11  onReceivedSslError");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Showing the text and hiding the WebView together is the state that isRecvError tests
            // for.
            if (textInfo != null) {
                textInfo.setVisibility(VISIBLE);
            }
            if (webView != null) {
                webView.clearView();
                webView.setVisibility(GONE);
            }
            loadComplete = true;
            MLog.i("aaa", "webview11  onReceivedError" + description);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String title = view.getTitle();
            if (title == null) {
                title = "";
            }
            // The length test uses the trimmed title but the cut does not, e.g. a 15-character
            // title becomes its first 11 characters plus "...", 14 characters in all.
            if (title.trim().length() > 11) {
                title = title.substring(0, 11) + "...";
            }
            // Needs activity set, as setActivity does, or this throws.
            activity.title.setText("" + title);
            loadComplete = true;
            if (adWebViewListener != null) {
                adWebViewListener.onPageFinished(view, url);
            }
            MLog.i("aaa", "webview11  onPageFinished");
            super.onPageFinished(view, url);
        }
    };
    private WebChromeClient wcc = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Values 0–99 show and advance the bar; 100 hides it.
            if (newProgress < 100) {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(GONE);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            boolean onJsPrompt;
            // With a listener its answer is returned to WebView; a true answer also cancels the
            // prompt result so the page's prompt call finishes without the default dialog. Without
            // a listener the default handling applies.
            if (adWebViewListener != null) {
                onJsPrompt = adWebViewListener.onJsPrompt(view, url, message, defaultValue, result);
                if (onJsPrompt) {
                    result.cancel();
                }
            } else {
                onJsPrompt = super.onJsPrompt(view, url, message, defaultValue, result);
            }
            return onJsPrompt;
        }

        //弹出框
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Same 11-character truncation as onPageFinished, applied as soon as the title
            // arrives.
            if (title.trim().length() > 11) {
                title = title.substring(0, 11) + "...";
            }
            activity.title.setText("" + title);
        }
    };

    public ADWebView(Context context) {
        super(context);
        this.context = context;
    }

    public ADWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each call runs init again, which adds a further text view, WebView and progress bar to this
     * layout.
     */
    public void setActivity(WebViewActivity activity) {
        this.activity = activity;
        init();
    }

    public void init() {
        jni = QIhuaAPP.getContxtQihuajin(context);
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        // The Handler is bound to the thread that calls init and is passed to LoadFileUtil
        // together with the JNI and database objects.
        handler = new Handler();
        loadFileUtil = new LoadFileUtil(context, jni, dbSevice, handler, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setBackgroundColor(Color.WHITE);
        textInfo = new TextView(context);
        // The id set here is the one onClick checks to recognise a tap on the reload text.
        textInfo.setId(R.id.view_adview);
        textInfo.setTextSize(22);
        textInfo.setText("网络不给力，点击重新加载");
        textInfo.setOnClickListener(this);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The text is added before the WebView, which fills the layout, so the text is only
        // visible while the WebView is hidden.
        addView(textInfo, params2);

        webView = new WebView(activity.GetContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setWebViewClient(wvc);
        webView.setWebChromeClient(wcc);
        webView.setLayoutParams(params);
        webView.resumeTimers();
        // The cache mode is chosen once, at init: online uses normal caching, offline prefers
        // cached copies even if they are stale.
        if (ConUtil.isConn(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        addView(webView, params);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
        // An 8-pixel-high bar is added last so it draws over the top edge of the WebView.
        LayoutParams params3 = new LayoutParams(LayoutParams.FILL_PARENT, 8);
        addView(progressBar, params3);

    }

    /**
     * True only once a load has ended and the error state is showing; after a reload tap hides the
     * text it turns false again.
     */
    public boolean isRecvError() {
        return loadComplete && textInfo != null &&
                (textInfo.getVisibility() == VISIBLE) &&
                webView != null &&
                (webView.getVisibility() == GONE ||
                        webView.getVisibility() == INVISIBLE);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    /**
     * Returns whether a history step was taken, so the caller can close the screen when there is
     * nothing to go back to.
     */
    public boolean goBack() {
        boolean b = false;
        if (webView.canGoBack()) {
            webView.goBack();
            b = true;
        }
        return b;
    }

    /**
     * Decodes the download address from the text after the first "=": it is URL-decoded, then
     * Base64-decoded as UTF-8. The file name comes from that address and is saved under the
     * attachment folder. Example: name "x?origName=report.pdf" with noticeServId 42 gives
     * "report-42.pdf".
     */
    private void loadingFile(String url) {
        int i = url.indexOf("=");
        if (i >= 0 && i < url.length()) {
            String serverurl = url.substring(i + 1).toString().trim();
            try {
                String str = new String(Base64.decode("" + Uri.decode(serverurl), Base64.DEFAULT), "utf-8");
                String name = FileUtils.UrlFileName(str);
                String temp = "?origName=";
                int index = name.indexOf(temp);
                // index > 0 keeps a name that begins with the marker unchanged.
                if (index > 0) {
                    String realName = name.substring(temp.length() + index);
                    int dotIndex = realName.lastIndexOf(".");
                    if (noticeServId != null) {
                        // Without a dot after the first character, such as "readme" or ".cfg", the
                        // id is appended at the end, e.g. "readme-42".
                        if (dotIndex > 0) {
                            String secName = realName.substring(dotIndex + 1);
                            realName = realName.substring(0, dotIndex) + "-" + noticeServId + "." + secName;
                        } else {
                            realName = realName + "-" + noticeServId;
                        }
                    }
                    if (!TextUtils.isEmpty(realName)) {
                        name = realName;
                    }
                }
                // Strips any directory part before the checks, so the file always lands directly
                // in the attachment folder.
                name = lastPathSegment(name);
                if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
                    return;
                }
                String fileDir = Utility.CreatSdcard() + "/attachment/";
                FileHelper.creatDir(fileDir);
                // Bad Base64 or other failures above throw and are caught below, so no download
                // starts.
                loadFileUtil.loadFile(1, str, fileDir + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String lastPathSegment(String name) {
        // Uses whichever of '/' or '\' comes last, e.g. "a/b\c.txt" gives "c.txt".
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /**
     * 获取webview中的图片信息
     */
    private void showimage(String url) {
        int i = url.indexOf("=");
        if (i >= 0 && i < url.length()) {
            String serverurl = url.substring(i + 1).toString().trim();
            try {
                // The decoded payload must be "file1,file2,...#index", e.g. "a.jpg,b.jpg#1" opens
                // two images starting at index 1.
                String urlstring = new String(Base64.decode("" + Uri.decode(serverurl), Base64.DEFAULT), "utf-8");
                String[] urlcomps = urlstring.split("#");
                // Anything other than exactly one '#' opens nothing.
                if (urlcomps.length == 2) {
                    String filestr = urlcomps[0];
                    String clickindex = urlcomps[1].trim();
                    String[] files = filestr.split(",");
                    ArrayList<String> fileList = new ArrayList<String>();
                    for (int iii = 0; iii < files.length; iii++) {
                        String serverstr = "http://" + jni.GetFileServer("" + files[iii]);
                        fileList.add(serverstr + files[iii]);
                    }
                    Intent intent = new Intent(activity, SendViewPagerActivity.class);
                    // A non-numeric index throws NumberFormatException, which is caught, so the
                    // pager does not open.
                    intent.putExtra("currentIndex", Integer.parseInt(clickindex));
                    intent.putExtra("TAG", 10086);
                    intent.putStringArrayListExtra("imgpathlist", fileList);
                    activity.startActivityForResult(intent, 10086);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取电话信息
     */
    public void getPhone(String phone) {
        int i = phone.indexOf("=");
        if (i >= 0 && i < phone.length()) {
            // The number is the raw text after the first "=", with no decoding.
            String serverurl = phone.substring(i + 1);
            showSendData(""+serverurl);
        }
    }

    public void showSendData(final String serverurl) {
        // The dialog is shown first and its window content then replaced with the custom layout,
        // whose views are looked up by id.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // 设置布局文件
        window.setContentView(R.layout.qihua_alertdialog_lauyout);

        TextView okButton = (TextView) window.findViewById(R.id.alertDialog_ok);
        TextView alertDialog_title = (TextView) window.findViewById(R.id.alertDialog_title);
        TextView alertDialog_content = (TextView) window.findViewById(R.id.alertDialog_content);
        TextView cancelButton = (TextView) window.findViewById(R.id.alertDialog_cancel);
        alertDialog_title.setText("确定呼叫联系人吗？");
        alertDialog_content.setText(serverurl);
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The call record is written on a background thread, and only when the number
                // matches a stored user; the call below starts without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserInfor userInfor = dbSevice.getUserByMobel("" + serverurl);
                        if (userInfor != null) {
                            jni.WriteCall(userInfor.Account, userInfor.Name, "" + serverurl);
                        }
                    }
                }).start();
                Intent intent2 = new Intent();
                // ACTION_CALL dials immediately rather than opening the dialer, which needs the
                // CALL_PHONE permission.
                intent2.setAction(Intent.ACTION_CALL);
                intent2.setData(Uri.parse("tel:" + serverurl));
                activity.startActivity(intent2);
                alertDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                alertDialog.dismiss();
            }
        });
    }

    private ADWebViewListener adWebViewListener;

    public interface ADWebViewListener {
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        public boolean onPageFinished(WebView view, String url);
    }

    public void setADWebViewListener(ADWebViewListener listener) {
        this.adWebViewListener = listener;
    }

    /**
     * When set, this id is added to downloaded file names; when null, names are kept as they are.
     */
    private Integer noticeServId;

    public void setNoticeId(Integer noticeServId) {
        this.noticeServId = noticeServId;
    }

    private void rejectNews(String urlPath) {
        DBServiceNews dbnews = new DBServiceNews(context, Save.getDBName(QIhuaAPP.getInstance().getApplicationContext()), jni);
        int i = urlPath.indexOf("=");
        // A missing or non-numeric id leaves this at 0, and the lookup and screen launch below
        // still run with it.
        int newsId = 0;
        if (i >= 0 && i < urlPath.length()) {
            String serverurl = urlPath.substring(i + 1).toString().trim();
            try {
                newsId = Integer.valueOf(serverurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NewsVo newsVo = dbnews.getNewsByServID(newsId);
        Intent it = new Intent(context, ReasonforRefusalActivity.class);
        it.putExtra("news", newsVo);
        // The request code lets the activity pick out the reject screen's result.
        activity.startActivityForResult(it, REJECT_NEWS_REQUEST_CODE);
    }

    public void hideReloadMsg() {
        if (textInfo != null) {
            // Only the views change; loadComplete keeps its value.
            webView.setVisibility(VISIBLE);
            textInfo.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_adview) {
            textInfo.setVisibility(GONE);
            // The bar is shown at once, before any progress callback arrives, and reload repeats
            // the current URL.
            progressBar.setVisibility(VISIBLE);
            webView.setVisibility(VISIBLE);
            webView.reload();
        }
    }

    public void ReleaseWeb() {
        try {
            // Teardown order: detach from this layout, clear the cache, load a blank page, pause
            // timers, then destroy. WebView.pauseTimers affects every WebView in the process.
            // After this, webView is null and methods that use it will throw.
            this.removeAllViews();
            if (webView != null) {
                webView.removeAllViews();
                webView.clearCache(false);
                webView.loadUrl("about:blank");
                webView.pauseTimers();
                webView.destroy();
                webView = null;
            }

            // A second call reaches release() on a null loadFileUtil; the exception is caught and
            // printed.
            this.loadFileUtil.release();
            this.loadFileUtil = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

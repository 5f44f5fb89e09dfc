// Stand-in for the phone's browser engine behind WebView: answers the app's script prompts as a browser does.
package com.ixvivik.qihua.stub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView runs no script. The app asks a page through javascript:prompt(typeof f === 'function'&&f(),'code');
 * the pages served here define no script functions, so, as a browser would, the page's WebChromeClient gets that
 * prompt with the message "false" and the code as its default value.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {
    private static final Pattern PROMPT = Pattern.compile("javascript:prompt\\(typeof (\\w+) === 'function'&&\\1\\(\\),'([^']*)'\\)");
    @RealObject private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        Matcher m = PROMPT.matcher(url == null ? "" : url);
        WebChromeClient client = getWebChromeClient();
        if (m.matches() && client != null) {
            new Handler(Looper.getMainLooper()).post(() -> client.onJsPrompt(real, real.getUrl(), "false", m.group(2), new JsPromptResult(r -> { })));
        }
    }
}

// Stand-in for the phone's browser engine behind WebView: answers the app's script prompts and reads a served page's title as a browser does.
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
 * prompt with the message "false" and the code as its default value. A page the file server on this machine serves has
 * its own <title> as its title and its words as its text (what the device lists, as the host draws no page); nothing is
 * fetched from any other address (its title stays its address).
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {
    private static final Pattern PROMPT = Pattern.compile("javascript:prompt\\(typeof (\\w+) === 'function'&&\\1\\(\\),'([^']*)'\\)");
    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    @RealObject private WebView real;
    private String title, text;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url != null && !url.startsWith("javascript:")) title = text = null; // a script runs in the page: its title stays
        String served = "http://" + FileServer.address();
        if (url != null && url.startsWith(served)) {
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                Matcher t = TITLE.matcher(page);
                if (t.find()) title = android.text.Html.fromHtml(t.group(1).trim(), 0).toString();
                text = android.text.Html.fromHtml(TITLE.matcher(page).replaceFirst(""), 0).toString().trim();
            } catch (java.io.IOException e) {
                title = null; // not served: the address stays the title, as a browser shows it
            }
        }
        Matcher m = PROMPT.matcher(url == null ? "" : url);
        WebChromeClient client = getWebChromeClient();
        if (m.matches() && client != null) {
            new Handler(Looper.getMainLooper()).post(() -> client.onJsPrompt(real, real.getUrl(), "false", m.group(2), new JsPromptResult(r -> { })));
        }
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : super.getTitle();
    }

    /** The words of the served page on show, or null. */
    String text() {
        return text;
    }
}

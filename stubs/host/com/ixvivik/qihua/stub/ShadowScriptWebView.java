// Stand-in for the phone's browser engine behind WebView: answers the app's script prompts, reads a served page's title and draws its words as a browser does.
package com.ixvivik.qihua.stub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.StaticLayout;
import android.text.TextPaint;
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
 * its own <title> as its title and its words as its text, which the device lists; nothing is fetched from any other
 * address (its title stays its address). The view covers what stands behind it, as a phone's does: it draws white, and a
 * served page's words on it as plain lines.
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

    /** Made with the view: as on a phone, the view draws itself (a view group would skip its onDraw). */
    @Implementation
    @Override
    public void ensureProviderCreated() {
        super.ensureProviderCreated();
        real.setWillNotDraw(false);
    }

    /** Takes the place its parent lays it out in, as a phone's engine hands it on to the view. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    /** White, and a served page's words on it as plain lines. */
    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (text == null) return;
        float dp = real.getResources().getDisplayMetrics().density;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * dp);
        int pad = (int) (8 * dp);
        canvas.save();
        canvas.translate(real.getScrollX() + pad, real.getScrollY() + pad);
        StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, real.getWidth() - 2 * pad)).build().draw(canvas);
        canvas.restore();
    }

    /** The words of the served page on show, or null. */
    public String text() {
        return text;
    }
}

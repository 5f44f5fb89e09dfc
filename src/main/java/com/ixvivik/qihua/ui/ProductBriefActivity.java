package com.ixvivik.qihua.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;

/**
 * The product introduction page (from About): shows the page at extra key_intowebviewpage under
 * the title in key_webviewpagetitle; the title bar's left part goes back.
 */
public class ProductBriefActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_brief);
        ((TextView) findViewById(R.id.title_layout_title)).setText(getIntent().getStringExtra("key_webviewpagetitle"));
        findViewById(R.id.title_layout_leftRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.product_brief_web);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("key_intowebviewpage"));
    }
}

/*
 * About screen that shows the app's version name, read from the package manager, and opens other
 * screens from its rows. The back button finishes the activity, the version line opens the update
 * screen, and the intro and official-site rows start web-view activities. Each web-view launch
 * passes a page address and a title as extras under the key_intowebviewpage and
 * key_webviewpagetitle keys.
 */
package com.ixvivik.qihua.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private TextView show_versionName;
    /**
     * This is the address handed to the web-view screen by the official-site row.
     */
    private final String url="http://203.0.113.10/portal/app/index.do";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		init();
	}
    
	private void init()
	{	
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
		TextView title_tv = (TextView)findViewById(R.id.title_layout_title);
		title_tv.setText("关于");
		PackageInfo p = null;
		try {
			p = getPackageManager().getPackageInfo(getPackageName(), 16384);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		show_versionName = (TextView)findViewById(R.id.show_versionName);
		// The label is the app name, two spaces, the word version, a space and the package's
		// version name.
		show_versionName.setText("林信通"+"  "+"version"+" "+p.versionName);
		show_versionName.setOnClickListener(this);
		findViewById(R.id.about_layout_introRel).setOnClickListener(this);
		findViewById(R.id.about_layout_officialWebsiteRel).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// The clicked view's id picks the action; all four listeners registered in init land here.
		switch (view.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.show_versionName:
			startActivity(new Intent(this, VersionUpdateActivity.class));
			break;
		case R.id.about_layout_introRel:
			// The intro row opens a different activity from the site row but passes the same two
			// extra keys.
			startActivity(new Intent(this, ProductBriefActivity.class)
					.putExtra("key_intowebviewpage", "http://www.product.example")
					.putExtra("key_webviewpagetitle", "产品简介"));
			break;
		case R.id.about_layout_officialWebsiteRel:
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", url)
					.putExtra("key_webviewpagetitle", "官网"));
			break;
		default:
			break;
		}
	}
}

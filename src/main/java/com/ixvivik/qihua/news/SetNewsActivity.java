/*
 * Menu for the news features: create, view issued and audit. initView asks the JNI object once for
 * permissions and hides the buttons the user may not use, and each remaining tap opens its
 * matching activity.
 */
package com.ixvivik.qihua.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;

public class SetNewsActivity extends BaseActivity implements OnClickListener{
    private QihuaJni qihuaJni;
    private ImageView create_news,issued_news,audit_news;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_news);
		qihuaJni = QIhuaAPP.getContxtQihuajin(this);
		initView();
	}
	private void initView() {
	
		RelativeLayout title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
		 create_news = (ImageView) findViewById(R.id.create_news);
		 issued_news = (ImageView) findViewById(R.id.issued_news);
		 audit_news = (ImageView) findViewById(R.id.audit_news);
		 
		 if (qihuaJni.AuthServiceCreate(2) == 0){//0：无发布权限
			 create_news.setVisibility(View.GONE);
			 issued_news.setVisibility(View.GONE);
		 }
		 
		 if(qihuaJni.GetApproveAuth() == 0){//0：无审核权限
			 audit_news.setVisibility(View.GONE);
		 }
		 
		 // Listeners are set on hidden buttons too, but a GONE view gets no clicks, so they only
		 // fire when the permission check kept the button visible.
		 create_news.setOnClickListener(this);
		 issued_news.setOnClickListener(this);
		 audit_news.setOnClickListener(this);
		 title_btnBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btnBack:
			finish();
			break;
		case R.id.create_news:
			// Only this path finishes the menu after starting the next screen, so going back from
			// AddNewsActivity does not return here; the issued and audit screens leave it on the
			// back stack.
			Intent intent = new Intent(this,AddNewsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.issued_news:
			Intent outbox_intent = new Intent(this,IssuedActivity.class);
			startActivity(outbox_intent);
			break;
		case R.id.audit_news:
			Intent audit = new Intent(this,AuditActivity.class);
			startActivity(audit);
			break;
		default:
			break;
		}
	}
}

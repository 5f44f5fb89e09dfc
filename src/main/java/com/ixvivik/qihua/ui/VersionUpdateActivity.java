/*
 * Shows whether a newer app version exists by asking the native layer and reacting to its
 * callback. initdata registers the activity as the version listener before calling CheckVersion,
 * and init must run first because the callback updates views. The button starts another check and
 * swaps itself for a progress bar until CallBackMessage restores it.
 */
package com.ixvivik.qihua.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.VersionUpdateLitener;

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener, VersionUpdateLitener
{
	private RelativeLayout hasNewVersionRel;
	private LinearLayout mLinearLayout;
	private TextView text1,text2,noNewVersionText;
	private String url1;
	private Button btn;
	private ProgressBar mBar;
	private QihuaJni qihuaJni;
	/**
	 * Created with the activity on the main thread, so posted work updates views there.
	 */
	private Handler mhHandler=new Handler();
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Resets the button and hides the progress bar whenever the screen returns to the
		// foreground.
		btn.setVisibility(View.VISIBLE);
		mBar.setVisibility(View.GONE);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.versionupdate_layout);
        init();
        initdata();
    }
    private void init()
    {
    	findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
    	findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
    	((TextView)findViewById(R.id.title_layout_title)).setText("版本更新");
    	mLinearLayout=(LinearLayout) findViewById(R.id.versionupdate_layout_linear);
    	text1=(TextView) findViewById(R.id.versionupdate_layout_text1);
    	text2=(TextView) findViewById(R.id.versionupdate_layout_text2);
    	btn=(Button) findViewById(R.id.versionupdate_layout_btn);
    	btn.setOnClickListener(this);
    	mBar = (ProgressBar) findViewById(R.id.versionupdate_layout_progress);
    	noNewVersionText = (TextView) findViewById(R.id.versionupdate_layout_noNewVersionText);
    	hasNewVersionRel = (RelativeLayout) findViewById(R.id.versionupdate_layout_hasNewVersionRel);
    }
    private void initdata()
    {
    	qihuaJni=QIhuaAPP.getContxtQihuajin(this);
    	// Registered before CheckVersion so the reply reaches CallBackMessage.
    	qihuaJni.verUpdateLitener=this;
    	qihuaJni.CheckVersion();
    }
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.versionupdate_layout_btn:
			btn.setVisibility(View.GONE);
			mBar.setVisibility(View.VISIBLE);
			qihuaJni.CheckVersion();
			break;
		}
	}
	@Override
	public void CallBackMessage(int methodid, int status, int dialogid,
			String arg1, String arg2, final String arg3) 
	{
		mhHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				String mustupdate = qihuaJni.DecodeArgument(arg3, "mustupdate");
				// A mustupdate value of "0" or "1" counts as a new version; any other value shows
				// the no-new-version text instead.
				boolean hasNew = "0".equals(mustupdate) || "1".equals(mustupdate);
				hasNewVersionRel.setVisibility(hasNew ? View.VISIBLE : View.GONE);
				noNewVersionText.setVisibility(hasNew ? View.GONE : View.VISIBLE);
				btn.setVisibility(View.VISIBLE);
				mBar.setVisibility(View.GONE);
			}
		});
	}
}

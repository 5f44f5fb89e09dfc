/*
 * Shows a settings screen with one checkbox whose state is stored through Save.getClientState and
 * Save.PutClientState, and shows an icon and notice text that follow that state. initView reads
 * the stored value to set the checkbox and visuals before attaching the listener, and the listener
 * then writes each change back and refreshes the visuals the same way. The title-bar left area
 * closes the screen.
 */
package com.ixvivik.qihua.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.Save;

public class ClientLoginSettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView pc_icon_state;
	private RelativeLayout title_layout_leftRel;
	private TextView pc_login_notice;
	private CheckBox pc_voice_icon_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_login_setting_layout);
		initView();
	}
	private void initView() {
		pc_icon_state=(ImageView)findViewById(R.id.pc_icon_state);
		title_layout_leftRel=(RelativeLayout)findViewById(R.id.title_layout_leftRel);
		pc_login_notice=(TextView)findViewById(R.id.pc_login_notice);
		title_layout_leftRel.setOnClickListener(this);
		//图标
		pc_voice_icon_state=(CheckBox)findViewById(R.id.pc_voice_icon_state);
		// The checkbox is set before the listener is attached further down, so this initial value
		// does not fire onCheckedChanged or write the state back.
		pc_voice_icon_state.setChecked(Save.getClientState(ClientLoginSettingActivity.this));
		// Checked shows the jingyin drawable and hides the notice (INVISIBLE keeps its layout
		// space); unchecked shows the plain drawable and the notice, the same rule the listener
		// applies.
		if(Save.getClientState(ClientLoginSettingActivity.this)){
			pc_icon_state.setBackgroundResource(R.drawable.pc_login_jingyin);
			pc_login_notice.setVisibility(View.INVISIBLE);
		}else{
			pc_icon_state.setBackgroundResource(R.drawable.pc_login);
			pc_login_notice.setVisibility(View.VISIBLE);
		}
		pc_voice_icon_state.setOnCheckedChangeListener(OnCheckedChangeListener);
	}
	/**
	 * 开关监听
	 */
	private CompoundButton.OnCheckedChangeListener OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The new state is saved first, then the visuals are updated with the same branches as
			// initView, so the two places must stay in step.
			Save.PutClientState(ClientLoginSettingActivity.this,isChecked);
			if(isChecked){
				pc_icon_state.setBackgroundResource(R.drawable.pc_login_jingyin);
				pc_login_notice.setVisibility(View.INVISIBLE);
			}else{
				pc_icon_state.setBackgroundResource(R.drawable.pc_login);
				pc_login_notice.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 左键返回
	 */
	@Override
	public void onClick(View v) {
		// Only title_layout_leftRel registers this listener, so the default branch does nothing.
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		default:
			break;
		} 
	};
	
	
	

	
}

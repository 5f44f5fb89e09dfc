/*
 * Lets the user pick one of their organisations from a list read from the native layer, then
 * either continues a password-reset flow or switches the session to the chosen organisation. The
 * launching intent supplies the account name, password, check code and origin, and a non-empty
 * check code changes both what a tap does and how rows are drawn. The list is downloaded on a
 * worker thread, and only in the check-code case; the adapter is then refreshed on the UI thread.
 * A tap on another organisation goes through switchCompany, which chooses between an immediate
 * login and a password prompt, and login stores the chosen ID before restarting the main screen.
 */
package com.ixvivik.qihua.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.login.LoginForgetpwnew;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

public class SwitchEnterprise extends BaseActivity implements View.OnClickListener
{
	private DragListView listview;
	private SwitchEnterpriseAdapter adapter;
	private RelativeLayout title_layout_leftRel;
	private TextView title_layout_title;
	private UIAlertViewEdit dialog = new UIAlertViewEdit();
	private String name;
	private String psw;
	/**
	 * Non-empty only when this screen is part of the password-reset flow; in that case taps open
	 * LoginForgetpwnew instead of logging in.
	 */
	private String checkCode = "";
	/**
	 * Compared with "main" in getView; a null value is allowed and is treated like any other
	 * origin.
	 */
	private String from = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.switchenterprise);
            Intent itt = getIntent();
            name = itt.getStringExtra("name");
            psw = itt.getStringExtra("psw");
            checkCode = itt.getStringExtra("checkCode");
            from = itt.getStringExtra("from");
            initView();
            loadCompany();
    }

    private void initView()
    {
    	title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
    	title_layout_title = (TextView)findViewById(R.id.title_layout_title);
    	title_layout_title.setText("选择单位");
    	listview = (DragListView) findViewById(R.id.lv_enterprise);
    	title_layout_leftRel.setOnClickListener(this);
    	adapter = new SwitchEnterpriseAdapter();
    	listview.setAdapter(adapter);
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one from the click position, while getView looks names up with its
				// position unchanged, so click positions are taken to run one ahead of adapter
				// positions.
				int companyzId = mQihuaJni.GetMyCompanyID(position-1);
				String companyName = mQihuaJni.GetMyCompanyName(position-1);
				// In the reset flow the chosen ID is saved for this account and the reset screen
				// is opened instead of logging in.
				if(!TextUtils.isEmpty(checkCode)){
					Save.PutCompID(SwitchEnterprise.this, name, companyzId);
					Intent intent = new Intent(SwitchEnterprise.this, LoginForgetpwnew.class);
					intent.putExtra("tel", name);
					intent.putExtra("checkCode", checkCode);
					startActivityForResult(intent, 10088);
					finish();
					return;
				}
				// Tapping the organisation already in use does nothing.
				if(mQihuaJni.GetCompName().equals(companyName)){
					return;
				}
				switchCompany(companyzId, companyName);
			}
    	});
	}
    
    private void loadCompany(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// Downloads only when both a check code and an account name came in; otherwise the
				// adapter shows whatever the native list already holds.
				if(!TextUtils.isEmpty(checkCode) && !TextUtils.isEmpty(name)){
					int result = mQihuaJni.DownloadCompanyInfo(Constent.getIp(), Constent.getPort(), name);
					// Only a result of 1 refreshes the list, and the refresh is posted to the UI
					// thread because adapters must be notified there.
					if(result == 1){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
		            	});
					}
				}
			}
		}).start();
    }
    
    private void switchCompany(final int companyzId, String companyName){
    	// Falls back to the saved credentials when the intent carried none.
    	name = TextUtils.isEmpty(name) ? Save.getUserInforName(SwitchEnterprise.this) : name;
    	psw  = TextUtils.isEmpty(psw)  ? Save.getUserInforPw(SwitchEnterprise.this) : psw;
    	// With no current organisation, the known password is used directly. Otherwise a password
    	// stored for this account under the target organisation is reused, and when none exists
    	// the user is asked for one.
    	if(TextUtils.isEmpty((mQihuaJni.GetCompName()))){ //当前没有单位
    		login(companyzId);
    	}else{
    		UserInfor userInfor = LoginUtil.getInstance().getUserCompany(companyzId, name);
        	if(userInfor == null){ //未登录过
        		showInputDialog(companyzId, companyName);
        	}else{    //登录过
        		psw = userInfor.Password;
        		login(companyzId);
        	}
    	}
    }
    
    private void showInputDialog(final int companyzId, String companyName){
    	dialog.show(companyName, null, "取消", "确定", "请输入密码", new UIAlertViewEdit.AlertCallBackEdit(){

			@Override
			public void onCallBackEdit(boolean btnIndex) {
				if(btnIndex){
					QIhuaAPP.getUserAccount(QIhuaAPP.getInstance());
					String password = dialog.alertDialog_content.getText().toString();
					// An empty entry becomes an empty password rather than stopping the login.
					psw = TextUtils.isEmpty(password) ? "" : password;
					login(companyzId);
				}
			}
    	},this);
	    // Masks the typed password in the dialog's input field.
	    dialog.alertDialog_content.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
    }
    
    private void login(final int compID){
    	showLoadingDialog("请稍后...");
    	new Thread(){
    		@Override
    		public void run() {
    			// Saves the target organisation ID for this account on the worker thread. When a
    			// session was logged in, defaults are restored and the login state is cleared
    			// before MainActivity is started.
    			Save.PutCompID(SwitchEnterprise.this, name, compID);
           		if(Save.isLogged(getApplicationContext())){
					QIhuaAPP.getInstance().restoreDefaultSettings();
					Save.setLoginState(SwitchEnterprise.this, false);
				} 
           		runOnUiThread(new Runnable(){
    					@Override
    					public void run() {
    						dismissDialog();
    						// Clears the activity stack, then passes the account, the password and
    						// type 10010 to MainActivity in its extras.
    						ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        	           		Intent intent = new Intent(SwitchEnterprise.this, MainActivity.class);
        	           		intent.putExtra("tel", name);
        	           		intent.putExtra("newPw", psw);
        	           		intent.putExtra("type", 10010);
        	                startActivity(intent);
    					}
                	}); 
           		return;
    		}
    	}.start();
    }
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			// Leaving re-saves the current organisation ID for the signed-in user, if there is
			// one.
			if(QIhuaAPP.getUserInfor(this) != null){
				Save.PutCompID(this, QIhuaAPP.getUserInfor(this).Mobile, mQihuaJni.GetCompID());
			}
			finish();
			break;
		default:
			break;
		}
	}
		
		
     class SwitchEnterpriseAdapter extends BaseAdapter
     {

     	@Override
     	public int getCount() {
     		// Row count and row data come straight from the native list, so the adapter caches
     		// nothing.
     		return mQihuaJni.GetMyCompanySize();
     	}

     	@Override
     	public Object getItem(int position) {
     		return null;
     	}

     	@Override
     	public long getItemId(int position) {
     		return position;
     	}

     	@Override
     	public View getView(int position, View convertView, ViewGroup parent) {
     		ViewHolder holder;
     		if(convertView == null){
     			holder = new ViewHolder();
     			convertView = LayoutInflater.from(SwitchEnterprise.this).inflate(R.layout.switchenterprise_item, null);
     			holder.name = (TextView) convertView.findViewById(R.id.name);
     			holder.content = (TextView) convertView.findViewById(R.id.content);
     			holder.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);
     			convertView.setTag(holder);
     		}else{
     			holder = (ViewHolder) convertView.getTag();
     		}
     		holder.name.setText(mQihuaJni.GetMyCompanyName(position));
     		// A row is marked current (label shown, arrow hidden) only when its ID matches the
     		// active one, outside the reset flow, and when the screen was not opened from "main";
     		// every other row shows the arrow.
     		if(mQihuaJni.GetCompID() == mQihuaJni.GetMyCompanyID(position) && TextUtils.isEmpty(checkCode) && (from == null || !from.equals("main"))){
     			holder.content.setVisibility(View.VISIBLE);
     			holder.sanjiao.setVisibility(View.GONE);
     		}else{
     			holder.content.setVisibility(View.GONE);
     			holder.sanjiao.setVisibility(View.VISIBLE);
     		}
     		return convertView;
     	}
     	
     	class ViewHolder {
			TextView name;
			TextView content;//当前单位
			ImageView sanjiao;
		}
     }
}

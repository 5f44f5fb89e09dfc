/*
 * Password-change screen. The commit button compares the old password with the one stored by Save,
 * validates the new one through the native QihuaJni format check and local rules, then sends the
 * change on a background thread. The result arrives in HanderRecvMsg, which dismisses the loading
 * dialog and, on status 0, stores the new password locally and closes the screen. newPassword
 * carries the value from the click handler to that callback, so it has to be set before the native
 * call starts.
 */
package com.ixvivik.qihua.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Save;

public class AmendPasswordActivity extends BaseActivity {
	
	private RelativeLayout tv_back;
	private Button commitPwdBtn;
	private EditText oldPwd,newPwd,qrnewped;
	private QihuaJni qihuaJni;
	
	/**
	 * This stays null until a request passes validation and is read back in HanderRecvMsg.
	 */
	private String newPassword = null;
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			AmendPasswordActivity.this.finish();
		}
	};
	
	private View.OnClickListener commitPwdClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String Password =Save.getUserInforPw(AmendPasswordActivity.this);

			String oldInput = oldPwd.getText().toString();

			if(oldInput.equals(Password)){
				String newInput  = newPwd.getText().toString();
				String confirmInput  = qrnewped.getText().toString();

                // The same bounds go to the native check and into the error toast, so changing
                // them here updates both.
                int minLength = 8;
                int maxLength = 16;

                int strength = qihuaJni.CheckPasswordFormat(newInput,minLength,maxLength);
                // Checks stop at the first failure, in this order: native format result (only 1
                // passes), Chinese characters, confirmation mismatch, then reuse of the old
                // password; only the Chinese check clears the new-password fields.
                if(strength!=1){
                    ConUtil.showToast(AmendPasswordActivity.this,"密码为"+minLength+"-"+maxLength+"位字母、数字和符号的组合，不支持特殊字符");
                }else if(ConUtil.isContainsChinese(newInput)||
						ConUtil.isContainsChinese(confirmInput)){
					ConUtil.showToast(AmendPasswordActivity.this,"中文新密码包含字符请重新填写");
					newPwd.setText("");
					qrnewped.setText("");
				}
				else if(!newInput.equals(confirmInput)){
					ConUtil.showToast(AmendPasswordActivity.this, "两次输入不一致" );
				}else if(newInput.equals(Password)){
					ConUtil.showToast(AmendPasswordActivity.this,"修改的新密码不能与原密码一致");
				}else{
					newPassword = newInput;

					showLoadingDialog();
					if (FastClickUtil.isFastClick()){
						return;
					}
					// The native call runs off the UI thread, and its outcome comes later through
					// HanderRecvMsg rather than here.
					new Thread(new Runnable() {
						public void run() {
							qihuaJni.ChangePassword(""+newPassword);
						}
					}).start();

				}
			}else{
				// A wrong old password clears only the old-password field.
				ConUtil.showToast(AmendPasswordActivity.this, "原密码错误请重新填写原密码" );
				oldPwd.setText("");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amend_pwd_layout);
		qihuaJni = new QihuaJni();
		initView();
	}
	
	private void initView() {
		oldPwd = (EditText) findViewById(R.id.edit_oldPwd);
		
		newPwd = (EditText) findViewById(R.id.edit_newped);
		
		qrnewped = (EditText) findViewById(R.id.edit_con_newped);
		
		tv_back = (RelativeLayout) findViewById(R.id.title_tv_back);
		tv_back.setOnClickListener(backClickListener);
		
		commitPwdBtn = (Button) findViewById(R.id.btn_commitpwd);
		commitPwdBtn.setOnClickListener(commitPwdClickListener);
	}
	
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		// Only method id 200009 is handled; any other id reaches default and is ignored.
		switch (methodid) {
		case 200009:
			dismissDialog();
			// The dialog is dismissed first; status 0 takes the success path, 1 shows the
			// connection message, and any other value shows a general failure.
			if(status==0){
				if (newPassword != null) {
					// Saving the new value means a later old-password check on this screen
					// compares against it.
					Save.putUserInforPw(AmendPasswordActivity.this, newPassword);
				}
				ConUtil.showToast(AmendPasswordActivity.this, "密码修改成功");
				AmendPasswordActivity.this.finish();
			}else if(status == 1){
				ConUtil.showToast(AmendPasswordActivity.this,"连接服务器失败，请检查网络" );
			}
			else{
				ConUtil.showToast(AmendPasswordActivity.this, "密码修改失败" );
			}
			break;
		default:
			break;
		}
	}
	
	private void dialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("确认要放弃修改密码吗?");
		builder.setTitle("退出提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 
				AmendPasswordActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
	}
	
}

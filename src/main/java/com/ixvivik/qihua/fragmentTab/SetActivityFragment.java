/*
 * Shows the settings tab: the user's avatar, name, department and position, three switches for
 * ring, message display and unread-contact state, the app version with an update red dot, and rows
 * that open other settings screens. onCreate builds the shared image options, onCreateView
 * inflates the layout and wires the clickable rows to onClick, and initData refreshes the views
 * each time the fragment resumes or is shown again. Switch changes are written straight to
 * mQihuaJni or Save. Results of native calls such as the version check and the log upload come
 * back through HanderRecvMsg, which updates the same fields and views. The log upload keeps its
 * pending count in fileCount, which the upload thread and the result handler share.
 */
package com.ixvivik.qihua.fragmentTab;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.AboutActivity;
import com.ixvivik.qihua.ui.AmendPasswordActivity;
import com.ixvivik.qihua.ui.AssistActivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.PersonalInfoActivity;
import com.ixvivik.qihua.ui.SwitchEnterprise;
import com.ixvivik.qihua.ui.browPhotoAcitivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.RoundImageView;
import com.ixvivik.qihua.view.SwitchButton;

import java.io.File;

/**
 * 设置界面
 */
public class SetActivityFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout mRl;
	private RoundImageView icon;// 头像
	private TextView name; // 姓名
	private TextView profession; // 职业
	private SwitchButton set_layout_diaboloBtn;
	private SwitchButton set_layout_shockBtn;
	private SwitchButton set_layout_onReadBtn;
	private TextView tv_version;
	private TextView personalinfo_profession;// 职业
	private ImageView update_red;
	/**
	 * Built once in onCreate and reused by every avatar load, so the default icon shows while
	 * loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions options;
	/**
	 * Starts as an empty object but is replaced by the database record in onCreateView; it is null
	 * when the database has no record, which initData and the icon click both check.
	 */
	private UserInfor mUserInfor = new UserInfor();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.moren_icon)
						// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.moren_icon)
						// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.moren_icon)
						// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
						// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
						// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded before any view exists, so initData, run later from onResume, already has the
		// record; the user id comes from the native layer.
		mUserInfor = mdbSevice.getUserInfor(mQihuaJni.GetUserID());
		View v = inflater.inflate(R.layout.set_layout, container, false);

		mRl = (RelativeLayout) v.findViewById(R.id.rl);
		icon = (RoundImageView) v.findViewById(R.id.personalinfo_layout_icon);
		name = (TextView) v.findViewById(R.id.personalinfo_layout_name);
		profession = (TextView) v
				.findViewById(R.id.personalinfo_layout_profession);
		set_layout_diaboloBtn = (SwitchButton) v
				.findViewById(R.id.set_layout_diaboloBtn);
		set_layout_shockBtn = (SwitchButton) v
				.findViewById(R.id.set_layout_shockBtn);
		set_layout_onReadBtn = (SwitchButton) v
				.findViewById(R.id.set_layout_onReadBtn);
		tv_version = (TextView) v.findViewById(R.id.tv_version);
		personalinfo_profession = (TextView) v
				.findViewById(R.id.personalinfo_profession);

		icon.setOnClickListener(this);
		update_red = (ImageView) v.findViewById(R.id.update_red);
		mRl.setOnClickListener(this);
		// This switch gets a click listener that only shows a toast, and initData adds a
		// checked-change listener that stores the setting.
		v.findViewById(R.id.set_layout_diaboloBtn).setOnClickListener(this);
		v.findViewById(R.id.set_layout_shockBtn).setOnClickListener(this);
		set_layout_onReadBtn.setOnClickListener(this);
		v.findViewById(R.id.set_layout_hxbh).setOnClickListener(this);
		
		// 隐藏历史数据同步入口
        v.findViewById(R.id.set_layout_Synchronous).setVisibility(View.GONE);
		v.findViewById(R.id.set_layout_Synchronous)
				.setOnClickListener(this);

		v.findViewById(R.id.set_layout_wdsb).setOnClickListener(this);
		v.findViewById(R.id.set_layout_assistRel).setOnClickListener(this);
		v.findViewById(R.id.set_layout_renewRel).setOnClickListener(this);
		v.findViewById(R.id.set_layout_aboutRel).setOnClickListener(this);
		v.findViewById(R.id.set_change_company).setOnClickListener(this);
		v.findViewById(R.id.set_layout_exitBtn).setOnClickListener(this);
		v.findViewById(R.id.set_layout_uploaderrFile).setOnClickListener(this);
		v.findViewById(R.id.set_layout_pwd).setOnClickListener(this);
		// 只有一个公司则隐藏切换公司布局
		if (mQihuaJni.GetMyCompanySize() == 1) {
			v.findViewById(R.id.set_change_company).setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
    
	@Override 
	public void onHiddenChanged(boolean hidden) { 
		super.onHiddenChanged(hidden);
		if(!hidden)
			initData();
	}

	/**
	 * Re-reads the settings and user data into the views. The change listeners are attached before
	 * the setChecked calls below, so those calls also fire them and write back the value that was
	 * just read.
	 */
	private void initData() {
		set_layout_shockBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked maps to message show type 0 and unchecked to 1; the same mapping
						// is used when the switch is restored below.
						if (isChecked) {
							mQihuaJni.SetMsgShowType(0);
						} else {
							mQihuaJni.SetMsgShowType(1);
						}
					}
				});
		set_layout_diaboloBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked maps to ring type 0 and unchecked to 1, matching the GetRingType
						// check further down.
						if (isChecked) {
							mQihuaJni.SetRingType(0);
						} else {
							mQihuaJni.SetRingType(1);
						}
					}
				});

		set_layout_onReadBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Save.PutNoReadContactState(getActivity(), true);
						} else {
							Save.PutNoReadContactState(getActivity(), false);
						}
					}
				});

		// Repeats the database lookup because the record may have been missing when the view was
		// created.
		if (mUserInfor == null) {
			mUserInfor = mdbSevice.getUserInfor(mQihuaJni.GetUserID());
		}
		// The local build number is compared with the server version saved by the update check;
		// the red dot shows only when the server version is newer. For example, a stored "3850"
		// shows the dot, while "3849", "0" or an unparsable value (oldversion 0) hides it.
		int version = Integer.parseInt("3849");
		int oldversion = 0;
		try {
			oldversion = Integer.parseInt(Save
					.getServerVersion(getActivity()));
		} catch (NumberFormatException e) {

		}
		if (version >= oldversion) {
			update_red.setVisibility(View.GONE);
		} else {
			update_red.setVisibility(View.VISIBLE);
		}

		// The label stays empty when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo p = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = "" + p.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText(versionName);

		if (mQihuaJni.GetRingType() == 0) {
			set_layout_diaboloBtn.setChecked(true);
		} else {
			set_layout_diaboloBtn.setChecked(false);
		}
		if (mQihuaJni.GetMsgShowType() == 0) {
			set_layout_shockBtn.setChecked(true);
		} else {
			set_layout_shockBtn.setChecked(false);
		}
		if (Save.GetNoReadContactState(getActivity()) == true) {
			set_layout_onReadBtn.setChecked(true);
		} else {
			set_layout_onReadBtn.setChecked(false);
		}

		if (mUserInfor == null) {
			icon.setImageResource(R.drawable.qihua_app_icon);
		} else {
			ImageLoader.getInstance().displayImage(
					QIhuaAPP.getSeverUrl(mUserInfor.user_icon)
							+ mUserInfor.user_icon, icon, options);
			profession.setText(mdbSevice.getUserDeptStrAll(mUserInfor.UserID));
			// Positions longer than nine characters are cut to their first nine plus "..."; for
			// example, a twelve-character position shows nine characters followed by the ellipsis.
			if (mUserInfor.Position.length() > 9) {
				personalinfo_profession.setText(mUserInfor.Position.substring(
						0, 9) + "...");
			} else {
				personalinfo_profession.setText(mUserInfor.Position);
			}
			name.setText(mUserInfor.Name);
		}
	}

	@Override
	public void onClick(View v) {
		// Repeated taps inside the FastClickUtil window are dropped, so one quick burst opens at
		// most one screen or starts one upload.
		if (FastClickUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {

		case R.id.rl:// 个人信息
			Intent intent = new Intent(getActivity(),
					PersonalInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.personalinfo_layout_icon:
			// With no record or no small icon there is nothing to enlarge, so the tap does
			// nothing.
			if (mUserInfor == null || mUserInfor.user_icon == null) {
				break;
			}
			Intent intent2 = new Intent(getActivity(),
					browPhotoAcitivity.class);
			intent2.putExtra("defaultIcon", R.drawable.moren_icon);
			// The large icon is preferred; a null or empty large icon falls back to the small one.
			// The whole record is also passed as photo_Tag.
			if (mUserInfor.user_bigicon != null && !mUserInfor.user_bigicon.equals("")) {
				intent2.putExtra("Url", mUserInfor.user_bigicon);
			} else {
				intent2.putExtra("Url", mUserInfor.user_icon);
			}
			intent2.putExtra("photo_Tag", mUserInfor);
			startActivity(intent2);
			break;
		case R.id.set_layout_diaboloBtn:// 消息铃声
			showToast("点击消息响铃提醒");
			break;
		case R.id.set_layout_shockBtn:// 消息震动
			showToast("点击消息震动提醒");
			break;
		case R.id.set_layout_hxbh:// 后台保护
			startActivity(new Intent(getActivity(), WakeProtectActivity.class));
			break;
		case R.id.set_layout_wdsb:// 设备管理
			startActivity(new Intent(getActivity(), MyEquipmentActivity.class));
			break;
		case R.id.set_layout_Synchronous:// 历史数据同步
			SynchronousHistoryData();
			break;
		case R.id.set_layout_assistRel:// 帮助
			startActivity(new Intent(getActivity(), AssistActivity.class));
			break;
		case R.id.set_layout_pwd:// 修改密码
			startActivity(new Intent(getActivity(), AmendPasswordActivity.class));
			break;
		case R.id.set_layout_renewRel:// 检查更新
			// The loading dialog opened here is dismissed in HanderRecvMsg when the version result
			// arrives.
			if (ConUtil.isConn(getActivity()) == true) {
				showLoadingDialog("检测中...");
				mQihuaJni.CheckVersion();
			} else {
				showToast("网络连接失败");
			}
			break;
		case R.id.set_layout_aboutRel:// 关于
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.set_layout_uploaderrFile:// 上传日志文件
			// The file is checked on the main thread first, so a missing log gives immediate
			// feedback instead of starting a thread.
			final File errorlog = new File(Constent.LogPath + "errorlog.txt");
			if (!errorlog.exists()) {
				showToast("没有信息可以上报");
				break;
			}

			Thread thread = new Thread() {
				@Override
				public void run() {
					// The count is reset for each upload and raised once per file sent;
					// HanderRecvMsg lowers it per result and reports success when it reaches zero.
					// The send runs off the main thread.
					fileCount = 0;
					if (errorlog.exists()) {
						fileCount++;
						QIhuaAPP.getInstance().getQIhuaJni()
								.SendLogFile(errorlog.getAbsolutePath(), 0);
					}
				}
			};
			thread.start();
			break;
		case R.id.set_change_company:// 切换公司
			startActivity(new Intent(getActivity(), SwitchEnterprise.class));
			break;
		case R.id.set_layout_exitBtn:// 退出账号
			new UIAlertView().show("提示", "确定要退出吗？", "取消", "确定",
					new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean flag) {
							// logout runs only when the dialog callback passes true.
							if (flag) {
								logout();
							}
						}
					}, getActivity());
			break;
		default:
			break;
		}
	}

	/** 同步历史数据 */
	private void SynchronousHistoryData() {
		// After confirmation, shows a loading dialog and asks the native layer for history
		// messages on a background thread, keeping the main thread free while it runs.
		new UIAlertView().show("", "历史数据较多，需要较长时间，确定要全部同步吗", "取消", "确定",
				new UIAlertView.AlertCallBack() {

					@Override
					public void onCallBack(boolean flag) {
						if (flag) {
							showLoadingDialog("加载中,请稍后...");
							new Thread(new Runnable() {

								@Override
								public void run() {
									mQihuaJni.GetHistoryMessage();
								}
							}).start();

						}

					}
				}, getActivity());

	}

	/**
	 * Shared between the upload thread and HanderRecvMsg; it holds the number of log uploads still
	 * waiting for a result.
	 */
	int fileCount = 0;

	/**
	 * 退出的方法
	 */
	private void logout() {
		// The teardown runs on a background thread. Settings are reset and the login state is
		// cleared before the service stops and the native layer exits. MainActivity is then
		// started with isLock true, and every other activity is popped through ScreenManager.
		showLoadingDialog("正在退出...");
		new Thread() {
			@Override
			public void run() {
				QIhuaAPP.getInstance().restoreDefaultSettings();
				Save.setLoginState(getActivity(), false);
				Intent iService = new Intent(getActivity(), MyService.class);
				iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 停止后台服务
				getActivity().stopService(iService);
				mQihuaJni.ExitPorgram();
				dismissDialog();
				Intent intent1 = new Intent(getActivity(), MainActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("isLock", true);
				startActivity(intent1);
				ScreenManager.getScreenManager().popAllActivityExceptOne(
						MainActivity.class);
			}
		}.start();
	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		// The base handler runs first; this fragment then reacts to the method ids it knows and
		// ignores the rest.
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
		case 100210: {// 更改个人资料结果
			if (status == 0) {
				// Reloads the record so the avatar reflects the new profile data; a missing record
				// shows the app icon instead.
				mUserInfor = mdbSevice.getUserInfor(QIhuaAPP.getUserID());
				if (mUserInfor == null) {
					icon.setImageResource(R.drawable.qihua_app_icon);
				} else {
					ImageLoader.getInstance().displayImage(
							QIhuaAPP.getSeverUrl(mUserInfor.user_icon)
									+ mUserInfor.user_icon, icon, options);
				}
			}

		}
			break;
		case 200044: {
			dismissDialog();
			if (0 == status) {
				// This branch casts the host to InformationActivity to refresh the message list,
				// so it requires that activity as host.
				showToast("加载成功");
				((InformationActivity) getActivity())
						.refreshMessageFragment();
			} else {
				showToast("加载失败");
			}

			break;

		}
		case 200013: {
			// Each result lowers the pending count, whether or not it succeeded. On success, a log
			// file named in arg1 (errorlog.txt or requestlog.txt) is deleted from the log path.
			fileCount--;
			if (0 == status && arg1 != null) {
				if (arg1.contains("errorlog.txt")) {
					FileHelper.deleteFile(Constent.LogPath + "errorlog.txt");
				}
				if (arg1.contains("requestlog.txt")) {
					FileHelper.deleteFile(Constent.LogPath + "requestlog.txt");
				}
			}
			// The toast depends only on the count, not on status. With one upload pending, a
			// single result takes the count from 1 to 0 and shows it.
			if (fileCount <= 0) {
				showToast("上传成功");

			} 

			break;
		}
		case 100006: {// 检查更新结果
			dismissDialog();
			if (status == 0) {
				MLog.i("aaa", "GetVersion----arg1==" + arg1);
				// mustupdate is decoded from arg3. Either "0" or "1" is treated as an available
				// update; any other value means the installed version is current.
				String mustupdate = mQihuaJni.DecodeArgument(arg3, "mustupdate");
				if ("0".equals(mustupdate) || "1".equals(mustupdate)) {
					// An update stores the server version, so the next initData shows the red
					// dot; otherwise "0" makes the local number always greater and hides it.
					Save.putServerVersion(getActivity(), arg1);
				} else {
					Toast.makeText(getActivity(), "当前是最新版本",
							Toast.LENGTH_LONG).show();
					Save.putServerVersion(getActivity(), "0");
				}
			} else {
				Toast.makeText(getActivity(), "检测失败",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case 200003:// 收到消息
			// Reloads the record and refreshes the whole view, but only when a record exists.
			mUserInfor = mdbSevice.getUserInfor(QIhuaAPP.getUserID());
			if (mUserInfor != null) {
				initData();
			}
			break;
		
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		// Drops the view references when the fragment is destroyed.
		mRl = null;
		
		icon = null;
		name = null;
		profession = null;
		set_layout_diaboloBtn = null;
		set_layout_shockBtn = null;
		tv_version = null;
		personalinfo_profession = null;
		update_red = null;
		super.onDestroy();
	}
}

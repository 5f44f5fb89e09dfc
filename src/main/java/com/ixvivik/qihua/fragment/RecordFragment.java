/*
 * Lists the call history for the calluser of the host CallPhoneDetailsActivity, loading it from
 * mdbSevice on a worker thread and binding it on the main thread through mHandler. RecordAdapter
 * turns each Call into a row whose label, number, text color and direction icon depend on topstn,
 * videoflag, status, Outcall and whether userInfor is present. Tapping a row with topstn 0 starts
 * an in-app call in TongHuaActivity after service, audio and network checks; any other row records
 * the call natively and hands a tel: number to the system dialer.
 */
package com.ixvivik.qihua.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.CallPhoneDetailsActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class RecordFragment extends BaseFragment {
	private ListView mListView;
	private CallPhoneDetailsActivity mActivity;
	ArrayList<Call> data = new ArrayList<Call>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cast requires the host to be CallPhoneDetailsActivity; initData reads its calluser
		// and the adapter uses it as its Context.
		mActivity = (CallPhoneDetailsActivity) getActivity();
		View view = inflater.inflate(R.layout.record_fragment, null);
		mListView = (ListView) view.findViewById(R.id.recond_fragment_listview);
		initData();
		return view;
	}

	@Override
	public void onDestroyView() {
		mListView = null;
		super.onDestroyView();
	}

	private void initData() {
		new Thread() {
			@Override
			public void run() {
				final ArrayList<Call> temp = mdbSevice
						.GetUserCallList(mActivity.calluser);
				mdbSevice.GetCallByCallUser(mActivity.calluser);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The view may be destroyed while the worker runs; onDestroyView clears
						// mListView, so this late result is dropped.
						if (mListView == null) {
							return;
						}
						data.clear();
						data.addAll(temp);
						// A new adapter is set on each load rather than notifying an existing one.
						mListView.setAdapter(new RecordAdapter(mActivity, data));
					}
				});
			}
		}.start();
	}

	class RecordAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Call> data;
		private LayoutInflater mInflater;

		public RecordAdapter(Context context, ArrayList<Call> data) {
			mContext = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, giving zero rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: only a fresh inflate looks up the child views, and the ViewHolder
			// stored in the tag serves later reuses.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.record_fragment_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.rootRel = (RelativeLayout) convertView
						.findViewById(R.id.record_fragment_item_rootRel);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.record_fragment_item_timeText);
				viewHolder.tel = (TextView) convertView
						.findViewById(R.id.record_fragment_item_telText);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.record_fragment_item_addressText);
				viewHolder.isComeImage = (ImageView) convertView
						.findViewById(R.id.record_fragment_item_isComeImage);
				viewHolder.duration = (TextView) convertView
						.findViewById(R.id.callphone_item_duration);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// With user info, topstn 0 with videoflag 0 labels the row as audio and videoflag 1 as
			// video, showing the mobile only if SeeFlag is 1 and phoneVisibleflag passes; any
			// other topstn shows callnumber labelled as phone. Without user info the raw
			// callnumber is shown.
			if (data.get(position).userInfor != null) {// 能取到用户信息
				String time = ConUtil.timeFormat(data.get(position).calltime);
				viewHolder.time.setText(time + "");
				viewHolder.address
						.setText(data.get(position).userInfor.Address);
				if (data.get(position).topstn == 0) {
					if(data.get(position).videoflag == 0){
					viewHolder.address
					.setTextColor(getActivity().getResources().getColor(
							R.color.red));
						if (data.get(position).userInfor.SeeFlag == 1) {
							if(phoneVisibleflag(data.get(position).userInfor)){
								viewHolder.tel
								.setText(data.get(position).userInfor.Mobile);
							}else{
								viewHolder.tel.setText("");
							}

						} else {
							viewHolder.tel.setText("");
						}
						if (data.get(position).topstn == 1) {
							viewHolder.address.setText("【电话】");
						} else {
							viewHolder.address.setText("【音频】");
						}
					viewHolder.address
					.setTextColor(getActivity().getResources().getColor(
							R.color.blue));	
					}else if(data.get(position).videoflag == 1){
					if (data.get(position).userInfor.SeeFlag == 1) {
						if(phoneVisibleflag(data.get(position).userInfor)){
							viewHolder.tel
							.setText(data.get(position).userInfor.Mobile);
						}else{
							viewHolder.tel.setText("");
						}

					} else {
						viewHolder.tel.setText("");
					}
						viewHolder.address.setText("【视频】");
					}
				} else {
					viewHolder.tel.setText(data.get(position).callnumber);
					viewHolder.address.setText("【电话】");
				}
				// Hides the number view when the branches above left it empty, so a hidden mobile
				// collapses instead of leaving a blank line.
				if (viewHolder.tel.getText().equals("")) {
					viewHolder.tel.setVisibility(View.GONE);
				} else {
					viewHolder.tel.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.tel.setText(data.get(position).callnumber);
				viewHolder.tel.setVisibility(View.VISIBLE);
				viewHolder.address.setText("【电话】");
			}

			// When calltime is present this overwrites the timeFormat text set above with
			// StringUtils.getNewsData.
			if (data.get(position).calltime != null) {
				viewHolder.time.setText(StringUtils
						.getNewsData(data.get(position).calltime));
			}
			// 呼叫方向与状态图标
			if (data.get(position).topstn == 0) {
				if (data.get(position).status == 0) {
					viewHolder.tel
							.setTextColor(getActivity().getResources().getColor(
									R.color.blue));
				} else if (data.get(position).status == 1) {
					viewHolder.tel
							.setTextColor(getActivity().getResources().getColor(
									R.color.red));
				} else if (data.get(position).status == 2) {
					viewHolder.tel
							.setTextColor(getActivity().getResources().getColor(
									R.color.blue));
				} else if (data.get(position).status == 3) {
					viewHolder.tel
							.setTextColor(getActivity().getResources().getColor(
									R.color.blue));
				}
				if (data.get(position).Outcall == 0) {
					if (data.get(position).status == 0) {
						viewHolder.isComeImage
								.setImageResource(R.drawable.tonghua_lvseboru);
					} else if (data.get(position).status == 1) {
						viewHolder.isComeImage
								.setImageResource(R.drawable.tonghua_hongsheboru);
					} else if (data.get(position).status == 2) {
						viewHolder.isComeImage
								.setImageResource(R.drawable.tonghua_hongsheboru);
					}
				} else if (data.get(position).Outcall == 1) {
					if (data.get(position).status == 0) {
						viewHolder.isComeImage
								.setImageResource(R.drawable.tonghua_lvsebochu);
					} else if (data.get(position).status == 1) {
						viewHolder.isComeImage
								.setImageResource(R.drawable.tonghua_hongsebochu);
					} else if (data.get(position).status == 2) {
						viewHolder.isComeImage
								.setImageResource(R.drawable.tonghua_hongsebochu);
					}
				} else {
					viewHolder.isComeImage
							.setImageResource(R.drawable.tonghua_hongsebochu);
				}
				viewHolder.isComeImage.setVisibility(View.VISIBLE);
			} else {
				// For other topstn values Outcall 1 uses tonghua_lvsebochu; otherwise the row is
				// treated as incoming, and status 3 switches it to tonghua_hongsheboru with a red
				// number.
				if (data.get(position).Outcall == 1) {
					viewHolder.isComeImage
							.setImageResource(R.drawable.tonghua_lvsebochu);
					viewHolder.tel.setTextColor(mContext.getResources()
							.getColor(R.color.blue));
				} else {
					viewHolder.isComeImage
							.setImageResource(R.drawable.tonghua_lvseboru);
					viewHolder.tel.setTextColor(mContext.getResources()
							.getColor(R.color.blue));
					// 如果是来话并且是未接
					if (data.get(position).status == 3) {
						viewHolder.isComeImage
								.setImageResource(R.drawable.tonghua_hongsheboru);
						viewHolder.tel.setTextColor(mContext.getResources()
								.getColor(R.color.red));
					}
				}

			}
			// 通话时长
			viewHolder.duration.setText(Utility
					.secToTime(data.get(position).duration));
			viewHolder.duration.setVisibility(View.VISIBLE);

			// The listener is replaced on every bind, so a recycled row acts on its current
			// position rather than the one it was first built for.
			viewHolder.rootRel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.get(position).topstn == 0) {
						// Service 6 must be both supported and authorized; either call returning 0
						// shows the not-enabled alert and nothing is dialled.
						if (mQihuaJni.SupportService(6) == 0 || mQihuaJni.AuthServiceCreate(6) == 0) {
							new UIAlertView().show(null, "您未开通此服务", "知道了", "",
									new UIAlertView.AlertCallBack() {

										@Override
										public void onCallBack(boolean flag) {

										}
									}, getActivity());
						} else {
							if (QihuaJni.getInstance(QIhuaAPP.getInstance()) != null) {
								// Without audio recording enabled the call is not started and a
								// toast asks to check the recording permission.
								if (WebRtcAudioRecord
										.IsAudioEnabled(QIhuaAPP.getInstance())) {
									NetWorkUtil newwork = new NetWorkUtil();
									String type = newwork
											.getCurrentNetworkType();
									// On 2G or 3G a confirm dialog comes first, and only the
									// confirm button (flag true) starts TongHuaActivity; other
									// network types start it directly. Both paths pass userInfor
									// as user and add video=1 for video records.
									if (type.equals("3G") || type.equals("2G")) {
										UIAlertView uiAlertView = new UIAlertView();
										uiAlertView.show("",
												"此网络状况下可能通话效果不好，继续拨打吗？", "取消",
												"确定",
												new UIAlertView.AlertCallBack() {

													@Override
													public void onCallBack(
															boolean flag) {
														if (flag) {
															Intent tonghuaIntent = new Intent(
																	getActivity(),
																	TongHuaActivity.class);
															tonghuaIntent
																	.putExtra(
																			"user",
																			data.get(
																					position).userInfor);
															if (data.get(position).videoflag == 1) {
																tonghuaIntent
																		.putExtra(
																				"video",
																				"1");
															}
															startActivity(tonghuaIntent);
														}
													}
												}, getActivity());
									} else {
										Intent tonghuaIntent = new Intent(
												getActivity(),
												TongHuaActivity.class);
										tonghuaIntent.putExtra("user",
												data.get(position).userInfor);
										if (data.get(position).videoflag == 1) {
											tonghuaIntent.putExtra("video", "1");
										}
										startActivity(tonghuaIntent);
									}
								} else {
									ConUtil.showToast(getActivity(),
											"请确认录音权限是否已经打开");
								}
							}
						}
					} else {
						// WriteCall and, when userInfor is missing, a contacts lookup by number
						// run on their own thread; the dialer starts without waiting for them.
						new Thread(new Runnable() {

							@Override
							public void run() {
								String callName = (data.get(position).userInfor != null) ? data
										.get(position).userInfor.Name
										: new InsertPhone()
												.getContactNameByPhoneNumber(
														mContext,
														data.get(position).callnumber);

								QihuaJni.getInstance(QIhuaAPP.getInstance())
										.WriteCall(data.get(position).calluser,
												callName,
												data.get(position).callnumber);
							}
						}).start();
						// Starting ACTION_CALL can throw, for example without call permission or
						// with no dialer; the exception is printed and the tap does nothing else.
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							// A number longer than 11 characters is replaced by the user's mobile
							// when user info exists; the row's Call keeps its stored number.
							String callNumber = data.get(position).callnumber;
							if (callNumber.length() > 11
									&& data.get(position).userInfor != null) {
								callNumber = data.get(position).userInfor.Mobile;
							}
							intent.setData(Uri.parse("tel:" + callNumber));
							getActivity().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			});
			return convertView;
		}
		
		/**
		 * True only when the mobile is non-empty and PhoneVisible for the user's ID with 0 returns
		 * non-zero; an empty mobile skips the native call.
		 */
		public boolean phoneVisibleflag(UserInfor user) {
			boolean phone = false;
			if (!TextUtils.isEmpty(user.Mobile)) {
				if (mQihuaJni.PhoneVisible(user.UserID, 0) != 0) {
					phone = true;
				} 
			} 
			return phone;
		}

		/**
		 * Holds a row's child views, found once per inflated row and reused through the view tag.
		 */
		class ViewHolder {
			TextView time;
			TextView tel;
			TextView address;
			ImageView isComeImage;
			RelativeLayout rootRel;
			TextView duration;
		}
	}

}

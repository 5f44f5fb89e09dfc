/*
 * Shows the handling steps (FlowHandle) of one flow record (YqflowInfo) as list rows, loading the
 * steps from DBSevice by the flow's ID. getView fills each recycled row in a fixed order: first
 * the user header, then the state label, then the car and handling details, and last a row click.
 * The click reads back the texts just written into the row and passes them to
 * SpecificApprovalOpinionActivity. What a row shows depends on the step's own state (0, 1 or 2)
 * together with the flow's handlestate and flowtype. updateInform swaps in another flow and
 * reloads its steps from the database.
 */
package com.ixvivik.qihua.soft.apply.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ApplyDetailInformMeAdapter extends BaseAdapter {

	private Context context;
	private List<FlowHandle> flowHandles = new ArrayList<>();
	private YqflowInfo yqflowInfo;
	private DBSevice dbSevice;
	public ApplyDetailInformMeAdapter(Context context,YqflowInfo yq,DBSevice dbSevice) {
		this.context = context;
		this.yqflowInfo = yq;
		this.dbSevice=dbSevice;
		// The list from the database replaces the empty initial list, so the row count is whatever
		// getFlowHandlesByFlowId returns for this flow's ID.
		this.flowHandles = dbSevice.getFlowHandlesByFlowId(yq.ID);
	}

	/**
	 * Reloads the steps for the given flow and redraws, so rows reflect the new flow's handlestate
	 * and flowtype as well as its steps.
	 */
	public void updateInform(YqflowInfo yq) {
		this.yqflowInfo = yq;
		this.flowHandles = dbSevice.getFlowHandlesByFlowId(yq.ID);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return flowHandles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the FlowHandle; the step for a row is reached
		// through flowHandles.get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

        ViewHolder vHolder;
        if (view == null) {
            vHolder = new ViewHolder();
            // The row is inflated without a parent and its holder is kept in the view tag, so a
            // recycled row skips the findViewById lookups.
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_apply_detail_inform_me, null);
            vHolder.hand_Img = (RoundImageView) view
                    .findViewById(R.id.imgHead);
            vHolder.person_Name = (TextView) view
                    .findViewById(R.id.txtName);
            vHolder.state = (TextView) view
                    .findViewById(R.id.urgent);
            vHolder.content = (TextView) view
                    .findViewById(R.id.txtType);
            vHolder.time = (TextView) view.findViewById(R.id.txtTime);
            vHolder.img = (RelativeLayout) view.findViewById(R.id.rl2);
            vHolder.carnmb = (TextView) view.findViewById(R.id.carumb);
			vHolder.drivename = (TextView) view.findViewById(R.id.drivename);
            view.setTag(vHolder);
            
        } else {
            vHolder = (ViewHolder) view.getTag();
        }

		// Order matters: configUserInfoView may blank the state text, configStateView then sets
		// it, and switchToReasonDetail must run after configCarView because it copies the texts
		// those calls wrote.
		final FlowHandle flowHandle = flowHandles.get(position);
		// 配置用户信息
		configUserInfoView(vHolder, flowHandle);
		// 配置状态栏
		configStateView(position, vHolder);

		// 配置车辆信息栏
		configCarView(position, vHolder);
		switchToReasonDetail(view, vHolder, flowHandle);
		return view;
	}

	private void switchToReasonDetail(View view, final ViewHolder vHolder,
			final FlowHandle flowHandle) {
		// The row's texts are copied at bind time into final strings, so a later click sends what
		// this binding displayed even if the view is recycled afterwards.
		final String stateText =vHolder.state.getText().toString();
		final String timeText=vHolder.time.getText().toString();
		final String contentText=vHolder.content.getText().toString();
		final String carNumberText =vHolder.carnmb.getText().toString();
		final String driverNameText=  vHolder.drivename.getText().toString();

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps in state 0 (not yet handled) do not open the opinion screen.
				if(flowHandle.state != 0){
					Intent intent = new Intent(context, SpecificApprovalOpinionActivity.class);
					// Car flows (flowtype 1) send v1 to v5, adding the plate and driver texts; all
					// other flow types send only v1 to v3.
					if(yqflowInfo.flowtype==1) {
						String returnTimeStr=null;
						// The return time is sent as v6 only for a handled step (state 1) of a
						// flow whose handlestate is 4; it is the step's "closetime" content field,
						// formatted and prefixed.
						if(yqflowInfo.handlestate == 4&&flowHandle.state == 1){
							returnTimeStr="还车时间："+StringUtils.getFlowFormatTime(flowHandle.decodeContent("closetime"));
						}
						intent.putExtra("sendUserInfo", dbSevice.getUserInfor(flowHandle.userid));
						intent.putExtra("v1",stateText);
						intent.putExtra("v2",timeText);
						intent.putExtra("v3",contentText);
						intent.putExtra("v4",carNumberText);
						intent.putExtra("v5",driverNameText);
						if(!TextUtils.isEmpty(returnTimeStr))
							intent.putExtra("v6",returnTimeStr);
					}else{
						intent.putExtra("sendUserInfo",dbSevice.getUserInfor(flowHandle.userid));
						intent.putExtra("v1",stateText);
						intent.putExtra("v2",timeText);
						intent.putExtra("v3",contentText);
					}
					context.startActivity(intent);
				}
			}
		});
	}

	// 配置派车和收车信息
	private void configCarView(int position, ViewHolder vHolder) {
		// Recycled rows may carry another step's car block, time and texts, so everything is
		// hidden or cleared first and each branch below turns on only what it needs.
		vHolder.img.setVisibility(View.GONE);
		vHolder.time.setVisibility(View.GONE);
		vHolder.content.setVisibility(View.GONE);
		vHolder.carnmb.setText("");
		vHolder.drivename.setText("");


		final FlowHandle flowHandle = flowHandles.get(position);

		if (flowHandle.state == 2) {
			configCarOutView(vHolder, flowHandle);

		}else if(flowHandle.state == 1){

			// For state 1 the flow decides the look. With handlestate 5, the flow's update time
			// and handletext are shown. With handlestate 4 and flowtype 2, the update time is
			// shown, plus the step's content if it is non-empty. With handlestate 4 and flowtype
			// 1, the close details are shown. Any other handlestate leaves the row cleared.
			if(yqflowInfo.handlestate == 5) {
				vHolder.time.setVisibility(View.VISIBLE);
				vHolder.content.setVisibility(View.VISIBLE);
				vHolder.time.setText(StringUtils.getFlowFormatTime(yqflowInfo.updatetime));
				vHolder.content.setText(yqflowInfo.handletext);
			}
			else if(yqflowInfo.handlestate == 4 &&yqflowInfo.flowtype ==2){
				vHolder.time.setVisibility(View.VISIBLE);
				vHolder.time.setText(StringUtils.getFlowFormatTime(yqflowInfo.updatetime));
				if(!TextUtils.isEmpty(flowHandle.content)){
					vHolder.content.setVisibility(View.VISIBLE);
					vHolder.content.setText(flowHandle.content);
				}
			}else if (yqflowInfo.handlestate == 4 &&yqflowInfo.flowtype ==1){
				//收车
				configCarCloseView(vHolder, flowHandle);
			}

		}
	}

	/**
	 * Shows the car-return details: the car block, the step's creation time, mileage from the "km"
	 * field and cost from the "cost" field; the content line stays hidden.
	 */
	private void configCarCloseView(ViewHolder vHolder, FlowHandle flowHandle) {
		vHolder.img.setVisibility(View.VISIBLE);
		vHolder.time.setVisibility(View.VISIBLE);

		String timeStr = StringUtils.getFlowFormatTime(flowHandle.crtime);

		vHolder.time.setText(timeStr);

		vHolder.carnmb.setText("里程数："+flowHandle.decodeContent("km") +"公里");

		Drawable drawable = context.getResources()
				.getDrawable(R.drawable.address_digit);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// The phone icon and call listener that configCarOutView may have put on this recycled
		// view are removed, so the cost line cannot be tapped to dial.
		vHolder.drivename.setCompoundDrawables(null, null, null, null);
		vHolder.drivename.setOnClickListener(null);
		vHolder.drivename.setClickable(false);
		vHolder.drivename.setText("相关费用：" + flowHandle.decodeContent("cost")+"元");
	}


	// 配置派车的
	private void configCarOutView(ViewHolder vHolder,final FlowHandle flowHandle) {
		vHolder.img.setVisibility(View.VISIBLE);// 是否要显示车辆，时间等信息
		
		vHolder.time.setVisibility(View.VISIBLE); // 时间
		vHolder.content.setVisibility(View.VISIBLE);
		// Each shown value comes from a named field of the step's encoded content: "desc", "car",
		// "time" and "driver".
		vHolder.content.setText(flowHandle.decodeContent("desc")); //说明

		vHolder.carnmb.setText("车牌号："+flowHandle.decodeContent("car")); // 车牌号
		String timeStr = StringUtils.getFlowFormatTime(flowHandle.decodeContent("time"));

		vHolder.time.setText(timeStr);

		String driverId= flowHandle.decodeContent("driver");
		// The "driver" field must hold an integer user ID, or Integer.valueOf throws; an ID with
		// no local user leaves the driver line empty.
		final UserInfor userInfor=dbSevice.getUserInfor(Integer.valueOf(driverId));

		if(userInfor!=null) {
			String nameStr=userInfor.Name;
			// Names over five characters are cut to five plus "...", so a seven-character name
			// shows its first five characters followed by "...".
			if(nameStr.length()>5)
			 nameStr=nameStr.substring(0,5)+"...";
			vHolder.drivename.setText("驾驶员：" + nameStr + "(" +userInfor.Mobile+ ")");

			Drawable drawable = context.getResources()
					.getDrawable(R.drawable.address_digit);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			vHolder.drivename.setCompoundDrawables(null, null, drawable, null);
			vHolder.drivename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the driver line dials the driver's mobile number through a CALL
					// intent; any exception from starting it is printed and the tap has no further
					// effect.
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + userInfor.Mobile));
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	// 配置不同的状态
	private void configStateView(int position, ViewHolder vHolder) {
		String state = "";
		int colorId = 0;
		
		FlowHandle flowHandle = flowHandles.get(position);
		switch (flowHandle.state) {
		case 0:
			// Only the first pending step is labelled as waiting for this handler; pending steps
			// further down get the other label.
			if (position == 0) {
				state = "(待办理)";
			} else {
				state = "(可代办)";
			}
			colorId = R.color.flow_state_warning;
			break;
		case 1:
			if(yqflowInfo.handlestate == 5){
				state = "(无法办理)";
				colorId = R.color.flow_state_red;
			}else if(yqflowInfo.handlestate == 4 &&yqflowInfo.flowtype ==2){
				state = "(已盖章)";
				colorId = R.color.flow_state_green;
			}
			else if(yqflowInfo.handlestate == 4 &&yqflowInfo.flowtype ==1){
				state = "(已收车)";
				colorId = R.color.flow_state_green;
			}
			break;
			case 2:
				state ="(已派车)";
				colorId = R.color.flow_state_green;
				break;
		default:
			break;
		}
		vHolder.state.setText(state);
		// A colorId of 0 means no label was chosen (an unmatched state or handlestate), and the
		// text colour is then left as it was.
		if (colorId != 0)
			vHolder.state.setTextColor(context.getResources().getColor(colorId));
	}

	// 配置用户信息
	private void configUserInfoView(ViewHolder vHolder,
			FlowHandle flowHandle) {

		final UserInfor execUser = dbSevice.getUserInfor(flowHandle.userid);
		
		// An unknown user gets a blank name, no avatar click and the default icon loaded from an
		// empty address.
		if (execUser == null) {
			vHolder.person_Name.setText("");
			vHolder.hand_Img.setOnClickListener(null);
			vHolder.state.setText("");
			vHolder.state.setText("");
			ImageLoaderUtils.getinstance(context).getRoundedCornerBitmap(
					vHolder.hand_Img, "", R.drawable.moren_icon);
		} else {
			String nameStr=execUser.Name;
			if(nameStr.length()>5){
				nameStr=nameStr.substring(0,5)+"...";
			}
			vHolder.person_Name.setText(nameStr);
			// The avatar address is the server prefix for the icon followed by the icon path, with
			// moren_icon as the placeholder.
			ImageLoaderUtils.getinstance(context).getRoundedCornerBitmap(
					vHolder.hand_Img,
					QIhuaAPP.getSeverUrl(execUser.user_icon)
							+ execUser.user_icon, R.drawable.moren_icon);

			vHolder.hand_Img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 用户信息界面
					context.startActivity(new Intent(context,
							UserInforAcitvity.class).putExtra("User",
							execUser));
				}
			});
		}
	}

	/**
	 * Holds the row's views so that a recycled row reuses them; img is the container for the car
	 * details shown by the car views.
	 */
	class ViewHolder {
		RoundImageView hand_Img;
		TextView person_Name;
		TextView state;

		TextView time;
		TextView content;
		
		RelativeLayout img; // 车辆
		TextView carnmb; // 车牌号
		TextView drivename; // 司机

	}

}

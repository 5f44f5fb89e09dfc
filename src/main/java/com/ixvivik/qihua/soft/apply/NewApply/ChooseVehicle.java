/*
 * Shows the user's cars for one flow subtype in a list, lets the user tick one, and returns its
 * plate number to the caller. onCreate fills the subtype box and wires its listener, which either
 * opens the add-car screen or reloads the list for the chosen subtype. onResume and the add-car
 * result also reload the list from the local database. A long press asks to remove a car through
 * the native layer, and the list is rebuilt only when the matching message arrives in
 * HanderRecvMsg. listCar is shared with the adapter, which holds the current pick.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.LimitInfo;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseVehicle extends BaseActivity implements View.OnClickListener{

	private RelativeLayout titleLeft;
	private RelativeLayout titleRight;
	private TextView tvRight;
	private TextView tv_limit;
	private TextView titlecontext;
	private DragListView list_choose_vehicle;
	private ChooseVehicleAdapter adapter;
	private SelectBox selectbox;
	private List<String> data1 = new ArrayList<String>();
	private List<String> data2 = new ArrayList<String>();
	private Context context;
	private List<CarInfo> listCar = new ArrayList<CarInfo>();
	private List<FlowType> useCarTypes = new ArrayList<FlowType>();
	/**
	 * Request code that ties the startActivityForResult call for the add-car screen to the ADD_CAR
	 * branch of onActivityResult.
	 */
	private static final int ADD_CAR = 160;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.choose_vehicle_activity);
	    context = this;
	    
	    initView();
	    initsetData1();
	    initsetData2();
	    // data1 is left empty by initsetData1, so only the second set carries entries.
	    selectbox.setData(data1, data2);
	    selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
			@Override
			public void selectedSpinner(int position, int position1,int position2) {
				// Box index 1 is treated as the add action; any other index passes both
				// sub-indexes on to loadMyApplyFlowInfo, which uses only the second.
				if (position == 1) {
					Intent intent = new Intent(context,AddCarActivity.class);
					startActivityForResult(intent, ADD_CAR);
				} else {
					loadMyApplyFlowInfo(position1, position2);
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is reread and a fresh adapter replaces
		// the old one, which also clears any car ticked before.
		initData();
	}


	private void initData() {
		// The offset of one matches the leading 全部 entry that initsetData2 puts before the
		// subtypes, so index 0 is passed as -1.
		listCar = dbSevice.getFlowCarInfo(selectbox.getSelectedIndex2() - 1);
		adapter = new ChooseVehicleAdapter(context, listCar);
		list_choose_vehicle.setAdapter(adapter);
		list_choose_vehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				  // Positions from DragListView count its header rows, so those rows are removed
				  // before indexing listCar; with one header, row 3 maps to listCar index 2.
				  position = position - list_choose_vehicle.getHeaderViewsCount();
				  Intent intent = new Intent(context, VehicleInstructionActivity.class);
				  intent.putExtra("carinfo", (Serializable) listCar.get(position));
		    	  startActivity(intent);
			}
		});
		
		list_choose_vehicle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				position = position - list_choose_vehicle.getHeaderViewsCount();
				  // Copied into a final local so the dialog callback, which runs later, can use
				  // it.
				  final int pos = position;
				  new UIAlertView().show("提示","删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
		                @Override
		                public void onCallBack(boolean real) {
		                    if (real) {
		                        showLoadingDialog();
		                        // The list isn't changed here; HanderRecvMsg reloads it and
		                        // dismisses the loading dialog once the delete message comes back.
		                        mQihuaJni.RemoveCar(listCar.get(pos).carNumber);
		                        mQihuaJni.UploadUserFlowInfoToServer();
		                    }
		                }
		            }, context);
				return true;
			}
		});
	}
	
	private void initsetData1() {
		data1.clear();
	}
	
	private void initsetData2() {
		data2.clear();
		useCarTypes.clear();
		useCarTypes = dbSevice.getFlowSubtypeByType(1);
		// 全部 is placed first, so box index 0 stands for all subtypes and each later index is one
		// past its useCarTypes position.
		data2.add("全部");
		for (FlowType flow : useCarTypes) {
			data2.add(flow.name);
		}
	}
	
	private void initView() {
		titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		titleRight.setVisibility(View.VISIBLE);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setText("确定");
		tvRight.setTextSize(16);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("选择车辆");
		
		tv_limit=(TextView) findViewById(R.id.tv_limit);
		LimitInfo limitInfo = dbSevice.getLimitInfo();
		// The banner shows only when a limit record exists.
		if (limitInfo != null) {
			tv_limit.setVisibility(View.VISIBLE);
			tv_limit.setText("今日停驶尾号" + limitInfo.content + "及临时限行，请谨慎选择车辆");
		} else {
			tv_limit.setVisibility(View.GONE);
			tv_limit.setText("今日停驶尾号x和v及临时限行，请谨慎选择车辆");
		}
		
		selectbox = (SelectBox) findViewById(R.id.selctbox);
		selectbox.interceptBoxClickEvent(true, false);
		selectbox.setSelectedInfo("添加", null);
		selectbox.setArrowVisible(false, true);
		list_choose_vehicle = (DragListView) findViewById(R.id.list_choose_vehicle);
		
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		
		list_choose_vehicle.setRefreshableAndLoadMoreable(false, false);
	}

	/**
	 * Reads the cars for the subtype on a worker thread and swaps them into listCar on the UI
	 * thread. type is not used, and state is the box index, shifted down by one as in initData.
	 */
	private void loadMyApplyFlowInfo(int type, final int state) {
    	showLoadingDialog();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				final List<CarInfo> tempList =  dbSevice.getFlowCarInfo(state - 1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing and refilling in place keeps listCar the same object the
						// adapter was built with.
						listCar.clear();
						listCar.addAll(tempList);
						adapter.setList(listCar);
					}
				});
				
				dismissDialog();
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_layout_leftRel:
				finish();
				break;
			case R.id.title_layout_rightRel:
				// Ignores taps that FastClickUtil reports as too quick.
				if (!FastClickUtil.isFastClick()) {
					// The adapter's pick starts as an empty string, so confirming before ticking a
					// car only shows a toast.
					if (TextUtils.isEmpty(adapter.getCarNumber())) {
						showToast("请选择车牌号");
					} else {
						Intent intent = new Intent();
						intent.putExtra("carI", adapter.getCarNumber());
						// The caller gets the plate number under the key carI with result code 0.
						setResult(0, intent);
						finish();
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ADD_CAR:
				if (data != null) {
					CarInfo info = (CarInfo) data.getSerializableExtra("car");
					// Reloads only when the add screen returns a car; the new list object is
					// handed to the adapter so both refer to it again.
					if (info != null) {
						 listCar = dbSevice.getFlowCarInfo(selectbox.getSelectedIndex2() - 1);
						 adapter.setList(listCar);
					}
				}
				break;
			default:
				break;
		}
	}
    
    @Override
    public void HanderRecvMsg(int winMsgid, int errorcode, int tcpmsgtype, String buffer, String from, String sendtime) {
    	super.HanderRecvMsg(winMsgid, errorcode, tcpmsgtype, buffer, from, sendtime);
        switch (winMsgid) {
            // 删除车辆完成
            case 200704:
            	dismissDialog();
            	// A new adapter drops the car picked before the delete.
            	adapter = new ChooseVehicleAdapter(context, listCar);
            	list_choose_vehicle.setAdapter(adapter);
            	// Passes the raw box index; loadMyApplyFlowInfo subtracts the one itself.
            	loadMyApplyFlowInfo(0, selectbox.getSelectedIndex2());
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the details of one car passed as the "carinfo" extra and lets the user edit it. The edit
 * button opens AddCarActivity with the current car and type 1 under request code 7758. When that
 * returns result 0 with data, the "car2" extra replaces the held car and the views are refilled.
 * initView must run before initData, because initData writes into the views that initView looks
 * up.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;

import java.util.ArrayList;
import java.util.List;

/**
 * 用车说明
 * 
 */
public class VehicleInstructionActivity extends BaseActivity implements View.OnClickListener {



	private TextView titlecontext, tv_department, tv_vehicle_type, edit_place_start, edit_way_to_place,
			edit_bourn, edit_person_count, edit_content, tvRight;
	private RelativeLayout titleLeft, titleRight;
	private List<CarInfo> listCar = new ArrayList<CarInfo>();
	/**
	 * Starts as an empty CarInfo but is replaced by the extra, so it is null when none was passed,
	 * and the edit screen then receives null.
	 */
	private CarInfo carinfo = new CarInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instruction_vehicle);

		initView();
		
		// Loaded after initView so the views exist; with no extra, the views keep their layout
		// text.
		carinfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		
		if(carinfo != null) {
			initData(carinfo);
			
		}
		
	}

	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Refreshes only for this request with result 0 and non-null data; anything else leaves
		// the shown car unchanged.
		if (requestCode == 7758 && resultCode == 0) {
			
			if(data != null) {
				
				CarInfo car = (CarInfo) data.getSerializableExtra("car2");

				carinfo = car;
				
				initData(carinfo);
			}
		}
		
	}

	/**
	 * Fills views whose ids don't match their content: the number goes into tv_department, brand
	 * into edit_bourn, model into edit_way_to_place, km value into edit_person_count and
	 * description into edit_content.
	 */
	private void initData(CarInfo carinfo) {

		tv_department.setText("" + carinfo.carNumber); 
		// The type name comes from the local database, as the subtype of flow type 1 keyed by the
		// car's carType.
		FlowType flowtype = dbSevice.getFlowSubtypeByTypeID(1, carinfo.carType);
		tv_vehicle_type.setText("" + flowtype.name); 
		// carState 1 shows dispatchable; any other value shows not dispatchable.
		if(carinfo.carState == 1) {
			edit_place_start.setText("可派");
		}else {
			edit_place_start.setText("不可派");
		}
		edit_bourn.setText("" + carinfo.carBrand);
		edit_way_to_place.setText("" + carinfo.carModel);
		edit_person_count.setText("" + carinfo.kmValue);
		edit_content.setText("" + carinfo.cardesc);
		
	}

	private void initView() {
		titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		titleRight.setVisibility(View.VISIBLE);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setText("编辑");
		tvRight.setTextSize(16);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("车辆详情");
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);

		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
		edit_place_start = (TextView) findViewById(R.id.edit_place_start); // 可不可派
		edit_bourn = (TextView) findViewById(R.id.edit_bourn);
		edit_way_to_place = (TextView) findViewById(R.id.edit_way_to_place);
		edit_person_count = (TextView) findViewById(R.id.edit_person_count);
		edit_content = (TextView) findViewById(R.id.edit_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.title_layout_rightRel:
			Intent intent = new Intent(VehicleInstructionActivity.this, AddCarActivity.class);
			intent.putExtra("carinfo", carinfo);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 7758);
			break;
		default:
			break;
		}

	}

}

/*
 * Lets the user enter or edit a car's plate, type, dispatch state, brand, model, mileage and
 * description, then sends it through the native bridge and hands the result back to the caller.
 * initData fills the form from an optional "carinfo" extra. The two popups write carType and
 * carState into the shared carInfo, and setSubmit copies the text fields into it before calling
 * AddCar and the upload. The screen closes only when HanderRecvMsg gets method id 200704,
 * returning carInfo under "car2" when the "type" extra is 1 and under "car" otherwise.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout titleLeft, titleRight;
    private TextView titlecontext, tvRight;
    /**
     * Refilled by selectUserCarType each time the type popup opens; the type listener indexes it
     * by popup position, so it must keep the same order as the labels shown.
     */
    private List<FlowType> UseCarTypes = new ArrayList<>();//车辆类型
    /**
     * Holds the values that setSubmit sends and that are returned to the caller. Only carState and
     * carType are copied from the passed car. Otherwise carType changes only when a type is picked
     * from the popup.
     */
    private CarInfo carInfo = new CarInfo();
    private EditText edit_cph,edit_pp,edit_cx,edit_incarNmb,edit_content;
    private TextView car_type,zhuangtai;
    private RelativeLayout rl_car_parent_type,ll_state_parent;
    /**
     * Labels for the state popup: index 0 is 可派 and index 1 is 不可派, which the state listener turns
     * into carState 1 and 2.
     */
    List<String> carState = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_car_activity);
        initView();
        initData();

    }

    private void initData() {
        // A new car starts in state 1 to match the 可派 label set next; an edit intent overwrites
        // both below.
        carInfo.carState =1;
        zhuangtai.setText("可派");
        // Optional car to edit; when it is absent the form stays empty and carType keeps CarInfo's
        // default.
        CarInfo car = (CarInfo) getIntent().getSerializableExtra("carinfo");
        if(car!=null){
            carInfo.carState = car.carState;
            carInfo.carType = car.carType;
            // Any carState other than 1 is shown as 不可派.
            if(car.carState==1){
                zhuangtai.setText("可派");
            }else{
                zhuangtai.setText("不可派");
            }


            edit_cph.setText(car.carNumber);
            // The type label is looked up by carType in subtype group 1, the same group
            // selectUserCarType lists.
            car_type.setText(""+dbSevice.getFlowSubtypeByTypeID(1,car.carType).name);
            edit_pp.setText(car.carBrand);
            edit_cx.setText(car.carModel);
            // Mileage is shown as decimal text, so a stored 0 appears as "0".
            edit_incarNmb.setText(car.kmValue+"");
            edit_content.setText(car.cardesc);

        }
    }

    private void initView() {
            titleLeft =  (RelativeLayout) findViewById(R.id.title_layout_leftRel);
            titleRight =  (RelativeLayout) findViewById(R.id.title_layout_rightRel);
            titleRight.setVisibility(View.VISIBLE);
            tvRight = (TextView) findViewById(R.id.tvRight);
            tvRight.setText("确定");
            tvRight.setTextSize(16);
            titlecontext = (TextView) findViewById(R.id.title_layout_title);
            titlecontext.setText("车辆详情");
            titleLeft.setOnClickListener(this);
            titleRight.setOnClickListener(this);

        edit_cph = (EditText) findViewById(R.id.edit_cph);
        car_type = (TextView) findViewById(R.id.car_type);
        zhuangtai = (TextView) findViewById(R.id.zhuangtai);
        rl_car_parent_type = (RelativeLayout) findViewById(R.id.rl_car_parent_type);
        ll_state_parent = (RelativeLayout) findViewById(R.id.ll_state_parent);
        rl_car_parent_type.setOnClickListener(this);
        ll_state_parent.setOnClickListener(this);
        edit_pp = (EditText) findViewById(R.id.edit_pp);
        edit_cx = (EditText) findViewById(R.id.edit_cx);
        edit_incarNmb = (EditText) findViewById(R.id.edit_incarNmb);
        edit_content = (EditText) findViewById(R.id.edit_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_car_parent_type:
               selectUserCarType();
                break;
            case R.id.ll_state_parent:
               selectUserCarState();
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel://提交
                setSubmit();
                break;
            default:
                break;
        }
    }

        /*
         * 选择车辆状态
         */
        private void selectUserCarState() {
            ListPopup listPopup = new ListPopup(this);
            // Cleared before refilling so repeated opens do not stack duplicate labels.
            carState.clear();
            carState.add("可派");
            carState.add("不可派");
            listPopup.show(ll_state_parent, carState, userCarStateListener);

        }
    private ListPopup.ClickItemListener userCarStateListener = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int position) {
            zhuangtai.setText(carState.get(position));
            // Positions are 0-based, so 可派 (0) stores 1 and 不可派 (1) stores 2, matching the check
            // against 1 in initData.
            carInfo.carState = position + 1;
        }
    };

    private void setSubmit() {
        carInfo.carNumber = ""+edit_cph.getText().toString();
        carInfo.carBrand = ""+edit_pp.getText().toString();
        carInfo.carModel = ""+edit_cx.getText().toString();

        // An empty mileage field leaves kmValue as it was, which for a new car is CarInfo's
        // default.
        String String_incarNmb = edit_incarNmb.getText().toString();
        if(!TextUtils.isEmpty(String_incarNmb)){
            carInfo.kmValue = Integer.parseInt(String_incarNmb);
        }

        carInfo.cardesc = ""+edit_content.getText().toString();


        // The checks run after the fields are copied, so a failed check still leaves carInfo
        // updated but sends nothing.
        if(TextUtils.isEmpty(carInfo.carNumber)){
            Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Validates the shown type label rather than carInfo.carType; the label is set only by
        // initData or the type popup.
        String car_type1 = ""+car_type.getText().toString();
        if(TextUtils.isEmpty(car_type1)){
            Toast.makeText(this, "请选择用车类型", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog stays up until HanderRecvMsg gets 200704 and dismisses it.
        showLoadingDialog();
        mQihuaJni.AddCar(carInfo.carNumber,  carInfo.carType,  carInfo.carState,  carInfo.carBrand,  carInfo.carModel,  carInfo.kmValue,  carInfo.cardesc);
        mQihuaJni.UploadUserFlowInfoToServer();

    }

    /*
        * 选择车辆类型
        */
    private void selectUserCarType() {
        ListPopup listPopup = new ListPopup(this);
        List<String> aa = new ArrayList<>();
        // Replaces UseCarTypes on every open so the listener reads the same list the labels were
        // built from.
        UseCarTypes = dbSevice.getFlowSubtypeByType(1);
        for (FlowType param : UseCarTypes) {
            aa.add(param.name);
        }
        listPopup.show(rl_car_parent_type, aa, userCarTypeListener);

    }
    private ListPopup.ClickItemListener userCarTypeListener = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int position) {
            car_type.setText(UseCarTypes.get(position).name);
            // Stores the subtype id, not the name; initData maps it back to a name with
            // getFlowSubtypeByTypeID.
            carInfo.carType = UseCarTypes.get(position).subtype;
        }
    };
    /**
     * Runs the base handler first; here only method id 200704 is acted on, and its status value is
     * not checked.
     */
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 200704:
                dismissDialog();
                // For example, a caller that passed type 1 reads the car from "car2", and any
                // other or missing type reads "car"; the result code is 0 either way.
                if(getIntent().getIntExtra("type", 0)==1){
                    Intent intent = new Intent();
                    intent.putExtra("car2", carInfo);
                    setResult(0, intent);
                    finish();

                }else {
                    Intent intent = new Intent();
                    intent.putExtra("car", carInfo);
                    setResult(0, intent);
                    finish();
                }


                break;
            default:
                break;
        }
    }


}

/*
 * Menu screen that starts either a vehicle request (AddVehicleApply) or a seal request
 * (AddChapterApply). Each option uses startActivity, not startActivityForResult, so this menu
 * stays underneath and gets nothing back; the back title button closes it.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.FastClickUtil;

/**
 * 描述：选择申请类型
 */
public class ChooseApplyTypeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLeft;
    private RelativeLayout r_vehicle_relay, r_chapter_relay;//用车、用章

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_apply_type_layout);
        initView();

    }

    private void initView() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        ((TextView) findViewById(R.id.title_layout_title)).setText("选择申请类型");
        r_vehicle_relay = (RelativeLayout) findViewById(R.id.r_vehicle_relay);
        r_chapter_relay = (RelativeLayout) findViewById(R.id.r_chapter_relay);

        titleLeft.setOnClickListener(this);
        r_vehicle_relay.setOnClickListener(this);
        r_chapter_relay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r_vehicle_relay:
                // FastClickUtil skips the launch on a rapid second tap, so one tap opens one
                // screen.
                if (!FastClickUtil.isFastClick()) {
                    Intent vehicle = new Intent(this, AddVehicleApply.class);
                    startActivity(vehicle);
                }
                break;
            case R.id.r_chapter_relay:
                if (!FastClickUtil.isFastClick()) {
                    Intent chapter = new Intent(this, AddChapterApply.class);
                    startActivity(chapter);
                }
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

}

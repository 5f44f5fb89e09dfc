/*
 * Shows a fixed approval-instructions page titled 审批说明, whose only action is the back title button
 * that closes it.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;

public class ApproveInstructions extends BaseActivity implements View.OnClickListener{
  private RelativeLayout titleLeft;
    private TextView titlecontext,tv_approve_instructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_instructions_activity);
        initView();
    }

    private void initView() {
            titleLeft =  (RelativeLayout) findViewById(R.id.title_layout_leftRel);
            titlecontext = (TextView) findViewById(R.id.title_layout_title);
            titlecontext.setText("审批说明");
        // Looked up but given no text here, so it shows whatever the layout provides.
        tv_approve_instructions = (TextView) findViewById(R.id.tv_approve_instructions);
        titleLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;

            default:
                break;
        }
    }

}

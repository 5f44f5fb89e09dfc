/*
 * Configures the shared people picker for choosing message recipients. It sets a very large
 * selection cap and picker type 4 before the base setup runs, then narrows the cap to 100 when
 * fromType is "remind" or "telNotice". The base class drives the picker and calls the overrides
 * here to decide which tabs show, whether phone contacts may be picked and how already-chosen
 * nodes are marked. On confirm, the chosen users are filtered, de-duplicated and stored in
 * ChooseHelper before the screen returns RESULT_OK.
 */
package com.ixvivik.qihua.choose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class Message_Choose extends ChoosePeopleActivity {

    public String groupName = "";
    public int groupId;

    public int type = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so they are already in place while the
        // base class sets up; fromType is only read after that call returns.
        maxSelectedUser = 1000000;
        choose_people_type = 4;
        super.onCreate(savedInstanceState);

        if (fromType.equals("remind") || fromType.equals("telNotice")) {
            maxSelectedUser = 100;
        }
    }

    @Override
    public void btnYesClicked() {
        super.btnYesClicked();
        // Keeps only users whose isInCompany is 0 and drops repeated UserIDs, keeping the first;
        // e.g. selections (id 5, 0), (id 5, 0), (id 7, 1) leave just the first id 5 entry.
        ArrayList<UserInfor> userarray = new ArrayList<UserInfor>();
        for (UserInfor model : selectedArray) {
            if (model.isInCompany == 0) {
                boolean isin = false;
                for (UserInfor u : userarray) {
                    if (u.UserID == model.UserID) {
                        isin = true;
                        break;
                    }
                }
                if (!isin) {
                    userarray.add(model);
                }
            }
        }
        ChooseHelper.setAllSelectedUser(userarray);
        Intent intent = new Intent();
        // The result intent carries no extras; the picked users travel only through ChooseHelper.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 切换页签时更新标签的背景和文字颜色
    @Override
    protected void onPageSelectedPosition(int position) {
        switch (position) {
            // Any position other than 0 or 1 leaves both tabs unchanged.
            case 0:
                choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
                choose_ll_zu.setBackgroundResource(R.drawable.corners_bgright1);
                choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.white));
                tv_zu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                break;
            case 1:
                choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft1);
                choose_ll_zu.setBackgroundResource(R.drawable.corners_bgright);
                choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                tv_zu.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public boolean isAllowChooseContact() {
        return false;
    }

    @Override
    public int getAlreadyChosenNodeType() {
        // Returns 0 for the addpart, addjoin and flow_choose_driver callers and 1 for every other
        // fromType.
        return (fromType.equals("addpart") || fromType.equals("addjoin") || fromType.equals("flow_choose_driver")) ? 0 : 1;
    }

    @Override
    public boolean calculateDisableUser() {
        return super.calculateDisableUser();
    }

    @Override
    public boolean showGroupFragment() {
        // The driver-choosing flow never shows the group tab; every other caller defers to the
        // base class.
        return fromType.equals("flow_choose_driver") ? false : super.showGroupFragment();
    }

}

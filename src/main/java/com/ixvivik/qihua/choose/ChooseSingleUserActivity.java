/*
 * Single-pick screen: when the base class reports a chosen user, it returns that user under the
 * "user" extra and closes.
 */
package com.ixvivik.qihua.choose;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.choose.single.AbsChooseSingleUserActivity;
import com.ixvivik.qihua.enty.UserInfor;

/**
 *选人
 */
public class ChooseSingleUserActivity extends AbsChooseSingleUserActivity{
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setTitle("选择联系人");
    }

	@Override
	protected void onChooseUser(UserInfor userInfor) {
        Intent intent = new Intent();
        intent.putExtra("user", userInfor);
        // Result code 0 has the same value as RESULT_CANCELED, so callers must check for the
        // "user" extra rather than for RESULT_OK.
        setResult(0, intent);
        finish();
	}
}

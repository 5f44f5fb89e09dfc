/*
 * An activity that only shows the qihua_seach_message layout and adds no behaviour of its own.
 */
package com.ixvivik.qihua.ui;

import android.os.Bundle;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;

public class SeachChatMessage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qihua_seach_message);
	}

}

/*
 * Shows the teleinfo layout with one back button whose tap acts like the Back key on the host
 * activity. The button is looked up once the activity exists and released when the view is torn
 * down.
 */
package com.ixvivik.qihua.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvivik.qihua.R;

public class TeleInfoFragment extends Fragment implements View.OnClickListener{
   private Button back;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.teleinfo, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		back = (Button) getView().findViewById(R.id.teleinfo_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		// Dropping the reference lets the old button be collected. initView sets it again if the
		// view is rebuilt.
		back = null;
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		if (v == back) {
			getActivity().onBackPressed();
		}
	}
}

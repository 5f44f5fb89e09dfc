/*
 * Lets the user crop a photo in a ClipImageLayout. Tapping save clips the bitmap, compresses it to
 * JPEG at quality 100, and returns the bytes under the extra "bitmap" with RESULT_OK before
 * finishing. The launching intent must carry a Parcelable extra named "uri", and the caller
 * receives the result through onActivityResult.
 */
package com.ixvivik.qihua.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.browPhotoAcitivity;
import com.ixvivik.qihua.utils.MLog;

import java.io.ByteArrayOutputStream;

/**
 * 图片截取
 * 
 */
public class ClipPhotoActivity extends BaseActivity implements
		View.OnClickListener {

	private ClipImageLayout mClipImageLayout;
	private TextView save_clipPhoto_btn;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_picture_layout);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		save_clipPhoto_btn = (TextView) findViewById(R.id.save_clipPhoto_btn);
		save_clipPhoto_btn.setOnClickListener(this);
		// getExtras() returns null when the launching intent has no extras, and this line then
		// throws; callers must always put "uri".
		uri = getIntent().getExtras().getParcelable("uri");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.save_clipPhoto_btn:

			MLog.i("aaa", "====save_clipPhoto_btn====");
			// The clip comes from the current crop frame of the layout, so it reflects whatever
			// pan or zoom the user applied.
			Bitmap bitmap = mClipImageLayout.clip();
			MLog.i("aaa", "====1====");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			MLog.i("aaa", "====2====");
			// Quality 100 keeps the JPEG as large as possible. The whole byte array then travels
			// inside the result intent.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// bitmap转换成byte数组
			MLog.i("aaa", "====3====");
			byte[] datas = baos.toByteArray();
			MLog.i("aaa", "====4====");
			Intent intent = new Intent(this, browPhotoAcitivity.class);
			MLog.i("aaa", "====5====");
			intent.putExtra("bitmap", datas);
			// setResult must run before finish(); otherwise the caller gets RESULT_CANCELED with
			// no data.
			setResult(RESULT_OK, intent);
			MLog.i("aaa", "====6====");
			finish();
			break;
		}
	}

}

/*
 * Shows the image paths passed in the intent as full-screen pages, opening at the requested index
 * and showing "current/total" in the title. Each page loads its image into a PhotoView through
 * ImageLoaderUtils. The save action looks up the current page's image in the Universal Image
 * Loader disk cache and copies it to the gallery. Both paths turn relative paths into server URLs
 * the same way, so the cache lookup uses the URL the page loaded.
 */
package com.ixvivik.qihua.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.SaveImageToGalleryUtil;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ChatMessageGalleryActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ViewPager pager;
	private SaveImageToGalleryUtil su;
	private RelativeLayout back;
	private TextView saveToGallery;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_message_gallery);
		setSwipeBackEnable(false);
		su = new SaveImageToGalleryUtil(this);
		// Without the extra, imagePaths stays an empty list and the pager has no pages.
		if(getIntent().getStringArrayListExtra("imgPathList")!=null){
			imagePaths = getIntent().getStringArrayListExtra("imgPathList");
		}
		int index =getIntent().getIntExtra("selectedIndex",0);
		title = (TextView) findViewById(R.id.tv_chat_message_gallery);
		pager = (ViewPager) findViewById(R.id.viewpager_chat_messsage_gallery);
		
		pager.setAdapter(new SamplePagerAdapter(this));
		// An out-of-range index is ignored: the pager stays on page 0 and the title stays unset
		// until the page changes. For example, index 2 of 5 paths shows "3/5".
		if(index<imagePaths.size()){
			pager.setCurrentItem(index);
			title.setText(index+1+"/"+imagePaths.size());
		}
		saveToGallery = (TextView) findViewById(R.id.save_to_gallery);
		saveToGallery.setOnClickListener(this);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				title.setText(position+1+"/"+imagePaths.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		    finish();
			break;
		case R.id.save_to_gallery:
			saveToGallery();
			break;
		default:
			break;
		}
	}
	
	//保存到相册
	private void saveToGallery(){
		String url = imagePaths.get(pager.getCurrentItem());
		String name = FileUtils.UrlFileName(url);
		if(!url.toLowerCase().contains("file://")&& !url.toLowerCase().startsWith("http")){
			url= QIhuaAPP.getSeverUrl(url)+url;
		}
		// The save succeeds only if the image is already cached on disk under exactly this URL,
		// for example after its page has loaded it.
		File f = ImageLoader.getInstance().getDiskCache().get(url);
		if(f.exists()){
			su.saveToGallery(f.getAbsolutePath(),name);
			Toast.makeText(this, "已保存到相册", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
		}
	}

	class SamplePagerAdapter extends PagerAdapter {
		private Context mContext;
		@Override
		public int getCount() {
			return imagePaths == null ? 0 : imagePaths.size();
		}
		public SamplePagerAdapter(Context context){
			mContext = context;
		}
		@Override
		public View instantiateItem(ViewGroup container,final int position) {
			// Each page gets a fresh view. It is added to the container and returned as the page
			// key, which isViewFromObject matches by identity and destroyItem removes.
			View  v =  LayoutInflater.from(mContext).inflate(R.layout.viewpagecontent, null);
			PhotoView photoView = (PhotoView) v.findViewById(R.id.iv_photo);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			String url = imagePaths.get(position);
			if(!url.toLowerCase().contains("file://")&& !url.toLowerCase().startsWith("http")){
				url= QIhuaAPP.getSeverUrl(url)+url;
			}
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(photoView, url, R.drawable.pic_default);
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
}

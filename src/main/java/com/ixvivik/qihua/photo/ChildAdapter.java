/*
 * Fills a photo-picker grid from a list of image paths, with an optional leading camera tile. It
 * marks and toggles selected paths in a list shared with its caller, and caps the selection at
 * five. Thumbnails come from NativeImageLoader, sized by the last measured cell. Taps on a photo
 * or on the camera tile are passed on to a MyOnClickListener.
 */
package com.ixvivik.qihua.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.photo.MyImageView.OnMeasureListener;
import com.ixvivik.qihua.photo.NativeImageLoader.NativeImageCallBack;
import com.ixvivik.qihua.utils.MyOnClickListener;
import com.ixvivik.qihua.utils.UnitConversionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter {
	private List<String> datasList; // 图片数据集合
	/**
	 * The constructor replaces this list with the caller's own list, so selections made here are
	 * seen by the caller without copying.
	 */
	private ArrayList<String> selectList = new ArrayList<String>(); // 选中数据集合
	protected LayoutInflater mInflater;
	private Context mContext; // 上下文
	/**
	 * A single point shared by every cell; each MyImageView measure overwrites it, and its latest
	 * value is the size passed to the loader.
	 */
	private Point mPoint = new Point(0, 0); // 用来封装ImageView的宽和高的对象
	private GridView mGridView;
	private int imageWidth;
	private boolean hasCamera;
	private MyOnClickListener listener;

	public ChildAdapter(Context context, List<String> list, ArrayList<String> selectList,
			GridView mGridView, int screenWidth) {// 构造函数
		this.datasList = list;
		this.mContext = context;
		this.selectList = selectList;
        
		// Three square cells per row after a 20dp margin, e.g. a 1080px screen where 20dp is 60px
		// gives (1080 - 60) / 3 = 340px.
		imageWidth = (screenWidth - UnitConversionUtils.dip2px(context, 20))
					/ 3;
		this.mGridView = mGridView;
		this.mInflater = LayoutInflater.from(context);

	}
	
	/**
	 * Both getCount and the position shift in getView read this flag, so the grid only reflects a
	 * change after its data is refreshed.
	 */
	public void setShowCamera(boolean isShow){
		hasCamera = isShow;
	}
	@Override
	public int getCount() { // 要显示多少项
		if(hasCamera){
			return datasList.size()+1;
		}
		return datasList.size();
	}

	@Override
	public Object getItem(int position) { // 根据位置position来获得数据
		// Returns the position itself, not the path.
		return position;
	}

	@Override
	public long getItemId(int position) { // 根据position获得Item的标识
		return position; // 没有设置单独的标识，直接返回position
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) { // 构造Item的过程，pos是当前Item的位置
		final int position;
		// With the camera tile, grid slot 0 becomes position -1 and slot n shows datasList[n - 1],
		// e.g. 10 paths give 11 slots and slot 3 shows index 2.
		if(hasCamera){
			position = pos - 1;
		}else{
			position = pos;
		}
		ViewHolder viewHolder = null; // 定义一个ViewHolder对象来存储Item对象中的字段
		if (view == null) {
			view = mInflater.inflate(R.layout.photo_grid_child_item, null); // 把自定义的布局文件装载进来
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (MyImageView) view.findViewById(R.id.child_image);
			viewHolder.view_shade = view.findViewById(R.id.view_shade_whilt);
			viewHolder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
			viewHolder.view_camera = view.findViewById(R.id.view_camera);
			viewHolder.view_image = (View) view.findViewById(R.id.view_image);
			// 重写自己的OnMeasureListener里面的onMeasureSize()回调函数来设置ImageView的宽和高
			viewHolder.mImageView.setOnMeasureListener(new OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			view.setTag(viewHolder);
			// Layout params are set only on newly inflated cells; recycled cells keep the ones
			// they already have.
			view.setLayoutParams(new AbsListView.LayoutParams(imageWidth,
					imageWidth));

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if(position>=0){
			viewHolder.view_image.setVisibility(View.VISIBLE);
			viewHolder.view_camera.setVisibility(View.GONE);
			final String path = datasList.get(position);
			
			viewHolder.mImageView.setTag(path); // 这里设置标记是为了确保mImageView和Bitmap的对应性
			final int i = position;
			//为图片绑定事件
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(selectList.contains(path)){
						selectList.remove(path);
					}else{
						// A size above 4 means five are already chosen, so a sixth is refused with
						// a toast; unticking is always allowed.
						if(selectList.size()>4){
							selectList.remove(path);
							Toast.makeText(mContext, "最多选择5张",Toast.LENGTH_SHORT).show();
						}else{
							selectList.add(path);
						}
		            }
					notifyDataSetChanged();
					if (listener != null) {
		            	// The last argument tells the listener the kind of tap: 2 for a photo with
		            	// its data index, 1 for the camera tile with index 0.
		            	listener.onClick(v, 0, i,2);
		            }
				}
			});
			//绑定数据
			if (selectList.contains(path)) {
				viewHolder.iv_check.setVisibility(View.VISIBLE);
				viewHolder.view_shade.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_check.setVisibility(View.GONE);
				viewHolder.view_shade.setVisibility(View.GONE);
			}
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,mPoint, new NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							 // Finds the ImageView by its path tag instead of using this holder,
							 // so if the cell was recycled for another path, the bitmap is dropped
							 // rather than shown in the wrong cell.
							 ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
		                        if (bitmap != null && mImageView != null) {
		                            mImageView.setImageBitmap(bitmap);
		                        }
						}
					});
			if (bitmap != null) { // 如果缓存存在
				viewHolder.mImageView.setImageBitmap(bitmap);
			} else {
				// A placeholder shape stays until the loader callback supplies the bitmap.
				viewHolder.mImageView.setImageResource(R.drawable.listview_draw_shape);
			}
		}else{
			viewHolder.view_image.setVisibility(View.GONE);
			viewHolder.view_camera.setVisibility(View.VISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
		            	listener.onClick(v, 0, 0,1);
		            }
				}
			});
		}
		
		return view;
	}
  
	public static class ViewHolder { // 存放控件的ViewHolder
		public MyImageView mImageView;
		public View view_shade;
		public ImageView iv_check;
		public View view_camera;
		private View view_image;
		
	}
	
	public void setMyOnClickListener(MyOnClickListener listener) {
		this.listener = listener;
	}
}

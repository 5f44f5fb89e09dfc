/*
 * Renders each car as a plate number, a type icon and a check box, and keeps one selected plate in
 * carNumber. Tapping an enabled box stores that car's plate and redraws the list, so every row's
 * box is rechecked against the new value and only matching rows stay ticked. The list reference is
 * shared with the caller and replaced through setList.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.utils.ImageLoaderUtils;

import java.util.List;

public class ChooseVehicleAdapter extends BaseAdapter {

	private List<CarInfo> list;
	private Context context;
	/**
	 * Starts empty, so getCarNumber returns an empty string until a box is tapped.
	 */
	String carNumber ="";

	public ChooseVehicleAdapter(Context context,List<CarInfo> list) {
		this.context = context;
		this.list = list;
	}
	
	public void setList(List<CarInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public String getCarNumber(){
		return carNumber;
	}
	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int positon) {
		return list.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {

		Viewholder holder;
		// Rows are inflated once and then reused; the holder kept in the tag saves the view
		// lookups on reuse.
		if (convertview == null) {
			holder = new Viewholder();
			convertview = LayoutInflater.from(context).inflate(R.layout.item_add_choose_car, null);
			holder.tv_nmb = (TextView)convertview.findViewById(R.id.txtNmb);
			holder.img_Type = (ImageView)convertview.findViewById(R.id.imgType);
			holder.checkBox = (CheckBox)convertview.findViewById(R.id.Check1);
			convertview.setTag(holder);
		}else {
			holder = (Viewholder) convertview.getTag();
		}
		
		final CarInfo carInfo = list.get(position);
		holder.tv_nmb.setText(carInfo.carNumber);
		// Types 1 to 4 get their own icon; 0 and any other value share the same one.
		switch (carInfo.carType) {
			case 0:
				ImageLoaderUtils.getinstance(context).getImage(holder.img_Type, "", R.drawable.bssq_qt);
				break;
			case 1:
				ImageLoaderUtils.getinstance(context).getImage(holder.img_Type, "", R.drawable.bssq_zf);
				break;
			case 2:
				ImageLoaderUtils.getinstance(context).getImage(holder.img_Type, "", R.drawable.bssq_yj);
				break;
			case 3:
				ImageLoaderUtils.getinstance(context).getImage(holder.img_Type, "", R.drawable.bssq_lgb);
				break;
			case 4:
				ImageLoaderUtils.getinstance(context).getImage(holder.img_Type, "", R.drawable.bssq_ts);
				break;
			default:
				ImageLoaderUtils.getinstance(context).getImage(holder.img_Type, "", R.drawable.bssq_qt);
				break;
		}
		
		// Each call sets the checked state from carNumber, ignoring case, because a reused view
		// still carries the previous row's state.
		holder.checkBox.setChecked(carNumber.equalsIgnoreCase(carInfo.carNumber));
		holder.checkBox.setTag(carInfo);
		// Only cars with carState 1 can be ticked; the others get a disabled box and icon.
		if (carInfo.carState == 1) {
			holder.checkBox.setEnabled(true);
			holder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
		} else {
			holder.checkBox.setEnabled(false);
			holder.checkBox.setButtonDrawable(R.drawable.xzlxr_xz_disable);
		}
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CarInfo info = (CarInfo) v.getTag();
						// Uses the row's captured car rather than the tag; notifyDataSetChanged
						// then redraws the list so the old pick loses its tick.
						carNumber = carInfo.carNumber;
						notifyDataSetChanged();
					}
				});
		return convertview;
	}
	
	class Viewholder{
		CheckBox checkBox;
		ImageView img_Type;
		TextView tv_nmb;
	}
	
}

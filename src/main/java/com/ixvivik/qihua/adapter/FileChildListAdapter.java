/*
 * Lists Document entries as file rows showing the name, an icon chosen from the file path and a
 * formatted size; the last-modified text is filled in but kept hidden.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class FileChildListAdapter extends BaseAdapter {
	private Context context;
	private List<Document> mData = new ArrayList<Document>();

	/**
	 * Stores the caller's list itself rather than a copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	public FileChildListAdapter(Context context, List<Document> mData) {

		this.context = context;
		this.mData = mData;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// Each row is inflated once and its views cached in a ViewHolder tag for reuse by recycled
		// rows.
		if (convertView == null) {
			
			convertView = View.inflate(context, R.layout.cell_file_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.iv_fileicon = (ImageView) convertView.findViewById(R.id.iv_fileicon);
			viewHolder.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
			viewHolder.tv_filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
			viewHolder.tv_lastmodified = (TextView) convertView.findViewById(R.id.tv_lastmodified);
			convertView.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Document file = mData.get(i);
		viewHolder.tv_filename.setText(file.fileName);
		Utility.setFujianIcon(viewHolder.iv_fileicon, file.filePath);
		
		String fileSizeN = Utility.formatThemeSize(file.fileSize);
		viewHolder.tv_filesize.setText(fileSizeN);
		viewHolder.tv_lastmodified.setText(Utility.formatTimestampFormat(file.lastmodified));
		// The formatted date is set on every bind and the view is then hidden, so rows show only
		// the name, icon and size.
		viewHolder.tv_lastmodified.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder {
		
		ImageView iv_fileicon;
		
		TextView tv_filename;
		
		TextView tv_filesize;
		TextView tv_lastmodified;

	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

}

package com.ixvivik.qihua.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.photo.NativeImageLoader.NativeImageCallBack;

import java.util.List;

/**
 * 相册文件夹列表：封面、文件夹名、图片数
 */
public class GroupAdapter extends BaseAdapter {
    private List<ImageBean> list;
    private ListView mListView;
    private LayoutInflater mInflater;
    private Point mPoint = new Point(0, 0);

    public GroupAdapter(Context context, List<ImageBean> list, ListView listView) {
        this.list = list;
        this.mListView = listView;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ImageBean mImageBean = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.photo_group_item, null);
            viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.group_image);
            viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);
            viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count);
            viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTextViewTitle.setText(mImageBean.getFolderName());
        viewHolder.mTextViewCounts.setText(mImageBean.getImageCounts() + "张");
        String path = mImageBean.getTopImagePath();
        viewHolder.mImageView.setTag(path);
        Bitmap bitmap = path == null ? null : NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            viewHolder.mImageView.setImageBitmap(bitmap);
        } else {
            viewHolder.mImageView.setImageResource(R.drawable.listview_draw_shape);
        }
        return convertView;
    }

    static class ViewHolder {
        MyImageView mImageView;
        TextView mTextViewTitle;
        TextView mTextViewCounts;
    }
}

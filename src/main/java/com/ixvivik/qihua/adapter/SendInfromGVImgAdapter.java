/*
 * Backs a grid of chosen pictures followed by one trailing add cell. The count is one more than
 * the number of paths. Positions below the path count load their file through the image loader,
 * and the last position shows the add icon.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of the pictures picked for a message, by local path, followed by one "add picture" cell.
 */
public class SendInfromGVImgAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imagePaths;

    public SendInfromGVImgAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        // For example, three paths give four cells, and position 3 is the add cell.
        return imagePaths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < imagePaths.size() ? imagePaths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell is a bare ImageView, so a recycled view is reused as it is, and only new
        // cells get their size and scale type.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // The cell size is 70 dp converted to pixels by the screen density; at density 2 that
            // is 140 px square.
            int size = (int) (70 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (position < imagePaths.size()) {
            ImageLoader.getInstance().displayImage("file://" + imagePaths.get(position), imageView);
        } else {
            // Any pending load on a recycled view is cancelled first; otherwise a photo that
            // finishes late could replace the add icon.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.add_jiahao);
        }
        return imageView;
    }
}

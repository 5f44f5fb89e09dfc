/*
 * Binds user-show entries to grid cells, each showing an image, the user's name, duty and company,
 * with the extra label hidden. The cell image width is worked out once in the constructor from the
 * screen width, and every getView sets the image height from it. The activity feeds the adapter
 * its list through the constructor and later through setData.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.customview.waterwave_progress.WidgetUtil;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;

public class MyGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Usershow> data = new ArrayList<>();
    private DisplayImageOptions options;
    /**
     * Cell image width in pixels, set once in the constructor; scale multiplies it to give the
     * image height.
     */
    int imageW = 0;
float scale = 1;


    public MyGridViewAdapter(Context context, ArrayList<Usershow> data) {
        mContext = context;
        this.data = data;

        int screenW = ToolUtils.getScreenWidth(context);

        // Two columns share the screen width less 30 dp; on a 1080-px screen where Dp2Px returns
        // 90, each image is (1080 - 90) / 2 = 495 px wide.
        this.imageW = (screenW-WidgetUtil.Dp2Px(context,30))/2;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mengyoufengcai1)
                .showImageForEmptyUri(R.drawable.mengyoufengcai1)
                .showImageOnFail(R.drawable.mengyoufengcai1).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    /**
     * The adapter keeps the caller's list reference, so later changes to that list show up on the
     * next refresh.
     */
    public void setData(ArrayList<Usershow> list) {
       this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero cells instead of a failed size call.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so every field below is set again for each position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.ally_item, parent, false);
        }
        ImageView imgHead = BaseViewHolder.get(convertView,
                R.id.ally_imageHead);
        TextView txtName = BaseViewHolder.get(convertView,
                R.id.ally_name);
        TextView post = BaseViewHolder.get(convertView,
                R.id.ally_position);
        TextView company = BaseViewHolder.get(
                convertView, R.id.ally_company);
        TextView label = BaseViewHolder.get(convertView,
                R.id.label);

        Usershow user = data.get(position);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgHead.getLayoutParams();
        // With scale at 1 the height equals imageW, so a 495-px-wide cell gets a 495-px-high
        // image.
        layoutParams.height = (int) (imageW * scale);
        imgHead.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        // The URL is the base returned by getSeverUrl for the picture path, followed by that same
        // path.
        ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(user.pictrue)+data.get(position).pictrue,imgHead,options);
        txtName.setText(user.username);
        post.setText(user.duty);
        company.setText(user.compname);
        // The grid never shows the label, so it is hidden on every bind, including recycled cells.
        label.setVisibility(View.GONE);
        return convertView;
    }

}

/*
 * Binds search results to list rows showing a round image, the user's name, duty, company and
 * industry names. The activity passes its list in the constructor and swaps in each new search
 * result with setData. Images load through the shared image loader with one placeholder for
 * loading, empty and failed cases.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class SearchListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<Usershow> data = new ArrayList<>();
    private DisplayImageOptions options;


    /**
     * The adapter keeps the passed list reference, not a copy.
     */
    public SearchListViewAdapter(Context mContext, ArrayList<Usershow> data) {

        this.context = mContext;
        this.data = data;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mengyoufengcai1)
                .showImageForEmptyUri(R.drawable.mengyoufengcai1)
                .showImageOnFail(R.drawable.mengyoufengcai1).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setData(ArrayList<Usershow> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty list instead of failing.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ally_search_listview_item, parent, false);
        }
        RoundImageView imgHead = BaseViewHolder.get(convertView,
                R.id.flow_imgHead);
        TextView txtName = BaseViewHolder.get(convertView,
                R.id.txtName);
        TextView post = BaseViewHolder.get(convertView,
                R.id.post);
        TextView company = BaseViewHolder.get(
                convertView, R.id.company);
        TextView label = BaseViewHolder.get(convertView,
                R.id.label);
        ImageView arrow = BaseViewHolder.get(convertView, R.id.arrow);

        Usershow user = data.get(position);
        // The image URL is built the same way as in the grid adapter.
        ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(user.pictrue)+data.get(position).pictrue,imgHead,options);
        txtName.setText(user.username);
        post.setText(user.duty);
        company.setText(user.compname);
        // Industry names separated by the ideographic comma, such as "A、B", are shown as "A B";
        // the field on the entry itself is rewritten, so later binds find nothing left to replace.
        user.industryname = user.industryname.replaceAll("、", " ");
        label.setText(user.industryname);
        return convertView;
    }
}

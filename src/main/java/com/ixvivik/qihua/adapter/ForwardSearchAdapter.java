/*
 * Lists user search results, one UserInfor per row, with avatar, name, position and a department
 * line fetched from DBSevice on every bind. The list passed to the constructor is kept by
 * reference, so changes the caller makes to it show up once the view refreshes. The contact search
 * row layout is reused, with its header, text avatar and call button hidden on every row.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class ForwardSearchAdapter extends BaseAdapter
{
    /**
     * The same list object the caller passed in; the adapter never replaces it.
     */
    private ArrayList<UserInfor> arrayList;
    private Context context;
    private DBSevice dbSevice;

    public ForwardSearchAdapter(Context context, ArrayList<UserInfor> arrayList, DBSevice dbSevice)
    {
        this.context = context;
        this.arrayList = arrayList;
        this.dbSevice = dbSevice;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentview, ViewGroup parent) {
        final ViewHolder hold;

        if (contentview == null) {
            hold = new ViewHolder();
            contentview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_search, null, false);
            hold.headLL = (LinearLayout) contentview.findViewById(R.id.search_item_head);
            hold.headTv = (TextView) contentview.findViewById(R.id.head_tv);
            hold.imgIcon = (RoundImageView) contentview.findViewById(R.id.imgHead);
            hold.imagetext = (TextView)contentview.findViewById(R.id.contact_imagetext);
            hold.txtContent = (TextView) contentview.findViewById(R.id.txtContet);
            hold.txtName = (TextView) contentview.findViewById(R.id.txtName);
            hold.phoneCall = (ImageView) contentview.findViewById(R.id.imgCall);
            hold.txtpost = (TextView) contentview.findViewById(R.id.txtpost);
            contentview.setTag(hold);
        } else {
            hold = (ViewHolder) contentview.getTag();
        }
        // These parts are hidden on every bind, not only at inflate time, so recycled rows never
        // show them.
        hold.headLL.setVisibility(View.GONE);
        hold.imagetext.setVisibility(View.GONE);
        hold.phoneCall.setVisibility(View.GONE);
        UserInfor userInfo = arrayList.get(position);

        // The avatar URL is the server prefix for the icon name plus the name itself, falling back
        // to moren_icon.
        ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(hold.imgIcon, QIhuaAPP.getSeverUrl(userInfo.user_icon) + userInfo.user_icon, R.drawable.moren_icon);
        // The department text comes from a database lookup by UserID each time the row is bound.
        hold.txtContent.setText(dbSevice.getUserDeptStrDisplay(userInfo.UserID));
        hold.txtName.setText(userInfo.Name);
        hold.txtpost.setText(userInfo.Position);
        return contentview;
    }

    /**
     * Holds the row's child views in the view tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder
    {
        public LinearLayout headLL;
        public TextView headTv;
        public RoundImageView imgIcon;
        public TextView imagetext;
        public TextView txtContent;
        public TextView txtName;
        public ImageView phoneCall;
        public TextView txtpost;
    }
}

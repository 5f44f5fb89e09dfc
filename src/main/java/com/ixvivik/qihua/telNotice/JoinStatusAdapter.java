/*
 * Binds the user rows of a reply-status list from the list object passed in, so its owner
 * refreshes rows by editing that list and calling notifyDataSetChanged. Rows reuse item_user_list,
 * with their views cached in a ViewHold tag. Each row shows the avatar, name and two detail lines,
 * plus an extra text line from Areacode when one is present.
 */
package com.ixvivik.qihua.telNotice;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class JoinStatusAdapter extends BaseAdapter {

    ArrayList<UserInfor> userInfors = new ArrayList<>();
    public JoinStatusAdapter(ArrayList<UserInfor> arrayList, DBSevice dbSevice) {
        userInfors = arrayList;
    }

    @Override
    public int getCount() {
        return userInfors.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached child views for one row, reused whenever a row view is recycled.
     */
    public class ViewHold {
        public TextView txtName;
        public TextView txtDepart;
        public TextView txtPosition;
        public TextView txtContent;
        public RoundImageView imgIcon;
        public ImageView phoneCall;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            // New rows are inflated and their views looked up once, including txtContent, which
            // the Areacode line needs.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, null, false);
            hold.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
            hold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            hold.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);
            hold.txtDepart = (TextView) convertView.findViewById(R.id.txtDepart);
            hold.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            hold.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        UserInfor userInfor = userInfors.get(position);
        // The avatar URL joins the server prefix from getSeverUrl with the icon name, with
        // moren_icon as the fallback image.
        ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(hold.imgIcon, QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon, R.drawable.moren_icon);
        // Address fills the txtPosition view and Position fills txtDepart.
        hold.txtPosition.setText(userInfor.Address);
        hold.txtName.setText(userInfor.Name);
        hold.txtDepart.setText(userInfor.Position);
        String reason = userInfor.Areacode;
        // Both branches set text and visibility because rows are recycled: without the else, a row
        // with an empty Areacode would keep showing the previous user's text.
        if(!TextUtils.isEmpty(reason)){
        	hold.txtContent.setText(reason);
        	hold.txtContent.setVisibility(View.VISIBLE);
        }else{
        	hold.txtContent.setText("");
        	hold.txtContent.setVisibility(View.GONE);
        }
        return convertView;
    }
}

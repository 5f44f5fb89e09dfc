/*
 * Binds recipient rows for FsfwActivity from the very list object passed in, so the activity
 * changes rows by editing that list and calling notifyDataSetChanged. Each row inflates
 * item_user_list once and keeps its child views in a ViewHold stored as the view's tag. Every bind
 * then fills in the avatar, the name and two detail lines.
 */
package com.ixvivik.qihua.telNotice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class FsfwAdapter extends BaseAdapter{

    ArrayList<UserInfor> userInfors=new ArrayList<>();

    public FsfwAdapter(ArrayList<UserInfor> arrayList){
        userInfors=arrayList;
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
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once.
        if(convertView==null){
            hold=new ViewHold();
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list,null,false);
            hold.imgIcon=(RoundImageView)convertView.findViewById(R.id.imgHead);
            hold.txtName=(TextView)convertView.findViewById(R.id.txtName);
            hold.txtPosition=(TextView)convertView.findViewById(R.id.txtPosition);
            hold.txtDepart=(TextView)convertView.findViewById(R.id.txtDepart);
            hold.phoneCall = (ImageView)convertView.findViewById(R.id.imgCall);
            convertView.setTag(hold);
        }
        else{
           hold=(ViewHold)convertView.getTag();
        }
        UserInfor userInfor=userInfors.get(position);
        // The avatar URL is the server prefix chosen by getSeverUrl for the icon, followed by the
        // icon name itself, with moren_icon passed as the fallback image.
        ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(hold.imgIcon,QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon,R.drawable.moren_icon);
        // Address goes into the txtPosition view and Position into txtDepart.
        hold.txtPosition.setText(userInfor.Address);
        hold.txtName.setText(userInfor.Name);
        hold.txtDepart.setText(userInfor.Position);
        return convertView;
    }
}

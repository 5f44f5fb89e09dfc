/*
 * Binds TelNoticeReply items to list rows showing the sender's avatar, name and position, a
 * formatted time and the reply text. The list is the caller's own object, so the caller changes it
 * and then calls notifyDataSetChanged. Rows are recycled through a ViewHold stored as each row's
 * tag.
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
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter{
    private ArrayList<TelNoticeReply> replys = new ArrayList<TelNoticeReply>();
    private String account;
    private DBSevice dbSevice;

    public ReplyAdapter(ArrayList<TelNoticeReply> replys
                        , String account,DBSevice dbSevice){
        // Keeps the caller's list itself, replacing the empty list made by the field initializer.
        this.replys = replys;
        this.account = account;
        this.dbSevice = dbSevice;
    }

    @Override
    public int getCount() {
        return replys.size();
    }

    @Override
    public Object getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        // A new row is inflated and its views are looked up once; a recycled row reuses the
        // ViewHold from its tag.
        if (convertView == null) {
            hold = new ViewHold();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tel_notice_reply, null, false);
            hold.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
            hold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            hold.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);
            hold.delete = (ImageView) convertView.findViewById(R.id.delete);
            hold.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            hold.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            convertView.setTag(hold);
        }else {
            hold = (ViewHold)convertView.getTag();
        }
        final TelNoticeReply reply = replys.get(position);
        // Each reply needs a non-null userInfor. The image address is the server prefix for the
        // icon followed by the icon value, with moren_icon as the fallback drawable.
        ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(hold.imgIcon, QIhuaAPP.getSeverUrl(reply.userInfor.user_icon)+ reply.userInfor.user_icon, R.drawable.moren_icon);
        hold.txtTime.setText(StringUtils.getNewsData(reply.CreateTime));
        hold.txtName.setText(reply.userInfor.Name);
        hold.txtPosition.setText(reply.userInfor.Position);
        hold.txtContent.setText(reply.SendContent);
        // The delete icon is set to GONE on every row.
        hold.delete.setVisibility(View.GONE);
        hold.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the reply by ID from the database, removes the list item at the position
                // captured when this row was bound, then redraws.
                dbSevice.deleteReplyNoticeById(reply.ID);
                replys.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views so getView skips findViewById on recycled rows.
     */
    public class ViewHold{
        public RoundImageView imgIcon;
        public TextView txtName;
        public TextView txtPosition;
        public ImageView delete;
        public TextView txtTime;
        public TextView txtContent;
    }
}

/*
 * Lists meeting notices, each row with a pin marker, a read or Revoke marker, a shortened subject
 * and summary, the formatted creation time and a sender name. The list is held by reference. For
 * each row, getView reads one Notice, asks StringUtils whether it is still pinned, and looks the
 * sender up in the local database. When no name is found there, it uses the name stored on the
 * notice.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class MeetingNoticeLeftAdapter extends BaseAdapter {

    private ArrayList<Notice> list = new ArrayList<Notice>();
    private Context context;
    private DBSevice db;

    public MeetingNoticeLeftAdapter(ArrayList<Notice> list, Context context, DBSevice db) {
        this.list = list;
        this.context = context;
        this.db = db;
    }

    /**
     * Replaces the list without notifying, so the caller refreshes the view afterwards. A null
     * list shows as empty.
     */
    public void setList(ArrayList<Notice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate the layout and cache their child views; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_item_notice_left, null);
            holder.Img_Photo = (RoundImageView) convertView
                    .findViewById(R.id.Img_Photo);
            holder.img_read = (ImageView) convertView
                    .findViewById(R.id.ImgRead);


            holder.img_zhiding = (ImageView) convertView
                    .findViewById(R.id.img_zhiding);
            holder.title_name = (TextView) convertView
                    .findViewById(R.id.title_name);
            holder.title_content = (TextView) convertView
                    .findViewById(R.id.title_content);
            holder.msg_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_tv_time);
            holder.msg_tv_luokuang = (TextView) convertView
                    .findViewById(R.id.msg_tv_luokuang);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notice notice = list.get(position);

        // StringUtils decides from the pin end time and the pin flag. Otherwise the marker is
        // hidden, so a recycled row doesn't keep it.
        if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
            holder.img_zhiding.setVisibility(View.VISIBLE);
            holder.img_zhiding.setImageResource(R.drawable.to_top);
        } else {
            holder.img_zhiding.setVisibility(View.GONE);
        }

        // Revoke is checked before SeeFlag: Revoke "1" shows yichehu whatever the read flag says.
        // Otherwise, SeeFlag "1" hides the marker and any other value shows no_read. Both are
        // String comparisons called on the fields, so Revoke and SeeFlag must be non-null.
        if (notice.Revoke.equals("1")) {
            holder.img_read.setVisibility(View.VISIBLE);
            holder.img_read.setImageResource(R.drawable.yichehu);
        } else {
            if (notice.SeeFlag.equals("1")) {
                holder.img_read.setVisibility(View.GONE);
            } else {
                holder.img_read.setVisibility(View.VISIBLE);
                holder.img_read.setImageResource(R.drawable.no_read);
            }
        }

        // The subject and summary are limited to 10 characters plus "..." by subStr.
        holder.title_name.setText(subStr(notice.Subject,10));
        holder.title_content.setText(subStr(notice.Summary,10));

        holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));

        UserInfor senduser =  db.getUserInfor(notice.sendUser);

        // The photo view is hidden on every row.
        holder.Img_Photo.setVisibility(View.GONE);
        // Uses the stored user's name when it is present and non-empty, otherwise the notice's
        // sendname. Either way the name is cut to 5 characters.
        if(senduser!=null){
            if(senduser.Name !=null && senduser.Name.length()>0){
                holder.msg_tv_luokuang.setText("来自： "+subStr(senduser.Name,5));
            }else{
                holder.msg_tv_luokuang.setText("来自： "+subStr(notice.sendname,5));
            }
        }else{
            holder.msg_tv_luokuang.setText("来自： "+subStr(notice.sendname,5));

        }

        return convertView;
    }

    /**
     * Returns str unchanged when it has at most number characters, otherwise its first number
     * characters plus "...". For example, subStr("abcdefghijkl", 10) gives "abcdefghij...". str
     * must not be null.
     */
    private String subStr(String str, int number) {
        String tstr = str;
        if (tstr.length() > number) {
            tstr = tstr.substring(0, number) + "...";
        }
        return tstr;
    }



    class ViewHolder {
        RoundImageView Img_Photo;
        ImageView img_read;
        ImageView img_zhiding;
        TextView title_name;
        TextView title_content;
        TextView msg_tv_time;
        TextView msg_tv_luokuang;
    }
}

/*
 * Backs a list of notices from which the user picks one to associate, drawing each row with a
 * shortened subject and summary, a formatted creation time, a sender label and a check box. The
 * choice lives in associateNoticeId. The constructor seeds it, and a check-box tap replaces it
 * with the tapped notice's ID and refreshes the list, so only rows with that ID stay checked.
 * getAssociateNoticeId hands the choice back to the caller. Tapping elsewhere on a row reloads the
 * notice from the database and opens it in WebViewActivity.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AssociateNoticeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list so the paging setList can clear and append before any full list is
     * given. setList(ArrayList) replaces this reference, and later appends then go into the
     * caller's list.
     */
    private List<Notice> list = new ArrayList<Notice>();
    private DBSevice db;
    /**
     * ID of the chosen notice, 0 unless the constructor or a tap sets another. Every getView call
     * reads it to set the check boxes.
     */
    private int associateNoticeId = 0;

    public AssociateNoticeAdapter(Context context, DBSevice db,int associateId) {
        this.context = context;
        this.db = db;
        this.associateNoticeId = associateId;
    }

    /**
     * Swaps in the caller's list without notifying, so the caller must refresh the view. A null
     * list makes getCount report 0.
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
        // A new row inflates the layout once and caches its child views in a ViewHolder kept as
        // the tag. A recycled row reuses that holder, so every field below must be set on each
        // call or it would show another notice's values.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_associate_notice,null);
            holder.title_name = (TextView) convertView
                    .findViewById(R.id.title_name);

            holder.title_content = (TextView) convertView
                    .findViewById(R.id.title_content);

            holder.msg_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_tv_time);

            holder.msg_tv_luokuang = (TextView) convertView
                    .findViewById(R.id.msg_tv_luokuang);

            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notice notice = list.get(position);
        holder.title_name.setText(subStr(notice.Subject,10));
        holder.title_content.setText(subStr(notice.Summary,10));


        holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));

        // The sender label prefers the local user record's name. It falls back to the notice's own
        // sendname when the user is unknown or the name is empty.
        UserInfor senduser =  db.getUserInfor(notice.sendUser);

        if(senduser!=null){
            if(senduser.Name !=null && senduser.Name.length()>0){
                holder.msg_tv_luokuang.setText("来自： "+subStr(senduser.Name,5));
            }else{
                holder.msg_tv_luokuang.setText("来自： "+subStr(notice.sendname,5));
            }
        }else{
            holder.msg_tv_luokuang.setText("来自： "+subStr(notice.sendname,5));

        }

        // The checked state is derived from the stored choice on every bind, so a recycled row
        // can't carry a stale tick. For example, with associateNoticeId 7 only rows whose
        // notice.ID is 7 show checked.
        holder.checkBox.setChecked(associateNoticeId==notice.ID);
        // The listener reads the notice from the clicked view's tag rather than from the position.
        holder.checkBox.setTag(notice);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notice notice= (Notice) v.getTag();
                // Storing the new ID and refreshing redraws the visible rows, which unchecks the
                // previously chosen row. Tapping a box that is already checked stores the same ID
                // again, so the refresh checks it again.
                associateNoticeId=notice.ID;
                notifyDataSetChanged();

            }
        });
        holder.msg_tv_luokuang.setVisibility(View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is reread from the database by ID, so the page opens with the stored
                // record rather than the list copy. That record must exist, because its URL,
                // subject and type are read directly.
                Notice temp = db.getNoticeById(notice.ID);
                Intent intent = new Intent(context, WebViewActivity.class).putExtra("key_intowebviewpage", temp.URL)
                        .putExtra("key_webviewpagetitle", temp.Subject).putExtra("key_compytitle", temp.Type + "")
                        .putExtra("key_webviewpagetitle", "官网").putExtra("data", temp).putExtra("titleType", "tongzhi");

                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Returns str unchanged when it has at most number characters, otherwise its first number
     * characters followed by "...". For example, subStr("abcdefghijkl", 10) gives "abcdefghij...".
     * str must not be null.
     */
    private String subStr(String str, int number) {
        String tstr = str;
        if (tstr.length() > number) {
            tstr = tstr.substring(0, number) + "...";
        }
        return tstr;
    }




    /**
     * Paging loader. A fromIndex of 0 starts over by clearing the held list, and any other value
     * appends the page to it. A null page adds nothing, but the view is still refreshed.
     */
    public void setList( int fromIndex ,List<Notice> list) {
        if (fromIndex == 0) {
            this.list.clear();

        }

        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }
    public int getAssociateNoticeId(){
        return associateNoticeId;
    }


    class ViewHolder {
        TextView title_name;
        TextView title_content;
        TextView msg_tv_time;
        TextView msg_tv_luokuang;
        CheckBox checkBox;
    }


}

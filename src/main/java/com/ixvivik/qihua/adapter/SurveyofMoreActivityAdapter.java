package com.ixvivik.qihua.adapter;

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

import java.util.ArrayList;

/**
 * Lists Notice rows with a revoked or unread marker, the subject, the formatted creation time and
 * the sender.
 */
public class SurveyofMoreActivityAdapter extends BaseAdapter {

    private ArrayList<Notice> list;
    private Context context;
    private DBSevice db;

    public SurveyofMoreActivityAdapter(ArrayList<Notice> list, Context context,DBSevice db) {
        super();
        this.list = list;
        this.context = context;
        this.db=db;

    }


    /**
     * Replaces the list reference (not a copy) and redraws at once.
     */
    public void setList(ArrayList<Notice> list) {
        this.list = list;
        this.notifyDataSetChanged();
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
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.survey_item, null);
            holder.img_read = (ImageView) convertView.findViewById(R.id.ImgRead);
            holder.ImgNotRead = (ImageView) convertView.findViewById(R.id.ImgNotRead);
            holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            holder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            holder.msg_tv_luokuang = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notice notice = list.get(position);
        // img_read is always hidden. ImgNotRead serves as both the revoked marker and the unread
        // marker.
        holder.img_read.setVisibility(View.GONE);

         // Revoke and SeeFlag must be non-null, since equals is called on them. A revoked notice
         // shows the yichehu image whatever SeeFlag holds.
         if(notice.Revoke.equals("1"))
        {
            holder.ImgNotRead.setVisibility(View.VISIBLE);
            holder.ImgNotRead.setImageResource(R.drawable.yichehu);
        }
        else if(notice.SeeFlag.equals("1"))
        {
            holder.ImgNotRead.setVisibility(View.GONE);
        }else
        {
            holder.ImgNotRead.setVisibility(View.VISIBLE);
        }
        holder.title_name.setText(notice.Subject);
        holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));

        // The sender is looked up in the local DB on every bind. The DB name is preferred, and
        // notice.sendname is used when no user is found or the name is empty.
        UserInfor infor=db.getUserInfor(notice.sendUser);
        if(infor!=null)
        {
            if(infor.Name!=null&&infor.Name.length()>0)
                holder.msg_tv_luokuang.setText("来自： "+infor.Name);
            else
                holder.msg_tv_luokuang.setText("来自： "+notice.sendname);
        }else
        {
            holder.msg_tv_luokuang.setText("来自： "+notice.sendname);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView img_read;
        ImageView ImgNotRead;
        TextView title_name;
        TextView msg_tv_time;
        TextView msg_tv_luokuang;
    }

}

/*
 * Binds a list of Notice objects to rows of the message_item_left layout for a BaseAdapter-backed
 * list. Each row's child views are found once and cached in a ViewHolder stored as the row's tag,
 * so recycled rows skip the lookups. getView fills a row with a top marker, a read or revoked
 * icon, a shortened subject and summary, a formatted time and a sender label. The sender label
 * comes from a lookup through the shared DBSevice.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class AnnouncemenLeftFragmentAdapter extends BaseAdapter {
 
	/**
	 * Rows read this list directly; it may be null, in which case getCount reports 0.
	 */
	private ArrayList<Notice>list;
	private Context context;
    private DBSevice  db;
    
    
    public AnnouncemenLeftFragmentAdapter(ArrayList<Notice> list,Context context,DBSevice db){
    	this.list=list;
    	this.context=context;
    	this.db=db;
    }
    
    
    /**
     * Only swaps the reference; nothing in this method tells the list view that the data changed.
     */
    public void setList(ArrayList<Notice> list) {
		this.list=list;
	}
    
    @Override
	public int getCount() {
		return list==null?0:list.size();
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
		ViewHolder  holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are cached in a new holder; otherwise the holder from the tag is reused.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.message_item_left,null);
			holder.Img_Photo=(RoundImageView)convertView.findViewById(R.id.Img_Photo);
			holder.img_read=(ImageView)convertView.findViewById(R.id.ImgRead);
			holder.img_zhiding=(ImageView)convertView.findViewById(R.id.img_zhiding);
			holder.title_name=(TextView)convertView.findViewById(R.id.title_name);
			holder.title_content=(TextView)convertView.findViewById(R.id.title_content);
			holder.msg_tv_time=(TextView)convertView.findViewById(R.id.msg_tv_time);
			holder.msg_tv_luokuang=(TextView)convertView.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final Notice  notice=(Notice)list.get(position);
		  //---------当载打开时置顶图片----------
		  if(StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){
				 holder.img_zhiding.setVisibility(View.VISIBLE);
				 holder.img_zhiding.setImageResource(R.drawable.to_top);
			 }else{
				 holder.img_zhiding.setVisibility(View.GONE);
			 }
		
		    //---------消息在什么情况下显示不同的图标----------
			if(notice.Revoke.equals("1")){
				holder.img_read.setVisibility(View.VISIBLE);
				holder.img_read.setImageResource(R.drawable.yichehu);
			}else{
				if(notice.SeeFlag.equals("1")){
					holder.img_read.setVisibility(View.GONE);
				}else{
					holder.img_read.setVisibility(View.VISIBLE);
					holder.img_read.setImageResource(R.drawable.no_read);	
				}
			
			}	
		
		
			//-----------加载标题文字-----------
			if(notice.Subject.length()>10){
				holder.title_name.setText(notice.Subject.substring(0, 10)+"...");
			}else{
				holder.title_name.setText(notice.Subject);
			}
	
			//-----------加载新闻的摘要-----------
			if(notice.Summary.length()>10){
				holder.title_content.setText(notice.Summary.substring(0, 10)+"...");
			}else{
				holder.title_content.setText(notice.Summary);
			}
	
		   //-----------新闻发布的时间-----------
			holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));
			//-----------新闻发布的人名字-----------
			UserInfor user=db.getUserInfor(notice.sendUser);
			 // The photo view is hidden for every row, so no avatar is shown here.
			 holder.Img_Photo.setVisibility(View.GONE);
			// The looked-up user's Name, cut to 5 characters by subStr, is preferred. If no user
			// is found or the name is empty, the notice's own sendname is used.
			if(user!=null){
				if(!TextUtils.isEmpty(user.Name)){
					holder.msg_tv_luokuang.setText("来自： "+subStr(user.Name,5));	
				}else{
					holder.msg_tv_luokuang.setText("来自： "+notice.sendname);
				}
	          			}else{
				holder.msg_tv_luokuang.setText("来自： "+notice.sendname);	
				
				}
		
		
		return convertView;
	}
	  class  ViewHolder{
		  
		  ImageView Img_Photo;
		  ImageView img_zhiding;
		  ImageView img_read;
		  TextView title_name;
		  TextView title_content;
		  TextView msg_tv_time;
		  TextView msg_tv_luokuang;
	  }
	  
	/**
	 * Returns str unchanged when its length is at most number; otherwise it returns the first
	 * number characters plus "...". For example, a 7-character name with number 5 becomes 5
	 * characters followed by "...".
	 */
	private String subStr(String str, int number) {
		if (str.length() > number) {
			return str.substring(0, number) + "...";
		} else {
			return str;
		}
	}

}

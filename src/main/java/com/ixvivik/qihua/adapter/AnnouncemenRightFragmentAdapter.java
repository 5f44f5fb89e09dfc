/*
 * Binds Notice objects to rows of the message_item_right layout, reusing row views through a
 * tagged ViewHolder. Each row carries an action icon whose click hands that row's Notice to the
 * owning AnnouncementFragmentRight through ImgOnClick. The icon and top marker depend on the
 * notice's draftflag, SendStatus and Revoke, checked in that order. The subject is shortened, the
 * summary is shortened or replaced by the content, and the time is formatted before the row is
 * returned.
 */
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
import com.ixvivik.qihua.fragmentTab.AnnouncementFragmentRight;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class AnnouncemenRightFragmentAdapter extends BaseAdapter {
 
	/**
	 * The initial empty list is replaced by whatever the constructor receives, which may be null;
	 * getCount then reports 0.
	 */
	private ArrayList<Notice>list=new ArrayList<Notice>();
	private Context context;
	/**
	 * Receives the ImgOnClick callback for the action icon in each row.
	 */
	private AnnouncementFragmentRight  announcementFragmentRight;
    private DBSevice  db;
   
    
	public AnnouncemenRightFragmentAdapter(ArrayList<Notice> list,Context context,DBSevice db,AnnouncementFragmentRight  announcementFragmentRight){
    	this.list=list;
    	this.context=context;
    	this.db=db;
    	this.announcementFragmentRight=announcementFragmentRight;
    }
    
    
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder  holder;
		// Inflates the layout and caches its views only when no recycled row is offered; recycled
		// rows get their holder back from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.message_item_right,null);
			holder.img_zhiding=(ImageView)convertView.findViewById(R.id.img_zhiding);
			holder.title_name=(TextView)convertView.findViewById(R.id.title_name);
			holder.title_content=(TextView)convertView.findViewById(R.id.title_content);
			holder.msg_tv_time=(TextView)convertView.findViewById(R.id.msg_tv_time);
			holder.draft=(ImageView)convertView.findViewById(R.id.draft);
			holder.msg_tv_luokuang=(TextView)convertView.findViewById(R.id.msg_tv_luokuang);
			holder.image_color=(ImageView)convertView.findViewById(R.id.image_color);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The listener is attached again on every bind, so a recycled icon uses the current, final
		// position. The Notice is fetched from the list at click time.
		holder.image_color.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Notice  notice=(Notice)list.get(position);
			 announcementFragmentRight.ImgOnClick(notice);
				
			}
		});
		final Notice  notice=(Notice)list.get(position);
			// The draft marker and action icon are reset first because a recycled row may carry
			// another notice's state.
			holder.draft.setVisibility(View.GONE);
				holder.image_color.setVisibility(View.VISIBLE);
			
			// A draft (draftflag 1) hides the top marker and the action icon and shows the draft
			// marker. Otherwise SendStatus "1" shows chongfa without a top marker. Only the
			// remaining notices get the top-marker check, then chehu when Revoke is "0" and
			// yichehu for any other value.
			if(notice.draftflag != null && notice.draftflag==1){
				 holder.img_zhiding.setVisibility(View.GONE);
				holder.draft.setVisibility(View.VISIBLE);
				holder.image_color.setImageResource(R.drawable.draft_edit);
				holder.image_color.setVisibility(View.GONE);
			}else if(notice.SendStatus.equals("1")){  //是否重发
				 holder.img_zhiding.setVisibility(View.GONE);
				holder.image_color.setImageResource(R.drawable.chongfa);
			}else{
				
				 //---------当载打开时置顶图片----------
				  if(StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){
						 holder.img_zhiding.setVisibility(View.VISIBLE);
						 holder.img_zhiding.setImageResource(R.drawable.to_top);
					 }else{
						 holder.img_zhiding.setVisibility(View.GONE);
					 } 
				//---------消息在什么情况下显示不同的图标----------
				if(notice.Revoke.equals("0")){
					holder.image_color.setImageResource(R.drawable.chehu);
				}else{
					holder.image_color.setImageResource(R.drawable.yichehu);
				}
				
			}
			
			
			//-----------加载标题文字-----------
			if(notice.Subject.length()>12){
				holder.title_name.setText(notice.Subject.substring(0, 12)+"...");
			}else{
				holder.title_name.setText(notice.Subject);
			}
	
			//-----------加载新闻的摘要-----------
			if(notice.Summary.length()>10){
				holder.title_content.setText(notice.Summary.substring(0, 10)+"...");
			}else{
				holder.title_content.setText(notice.Summary);
			}
			// When the summary is empty, up to 10 characters of the notice content fill the row
			// instead.
			if(null==holder.title_content.getText()||holder.title_content.getText().length()==0){
				if(notice.content.length()>10){
					holder.title_content.setText(notice.content.substring(0, 10)+"...");
				}else{
					holder.title_content.setText(notice.content);
				}
				
			}
	
		   //-----------新闻发布的时间-----------
			holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));
			//-----------新闻发布的人名字-----------
			UserInfor user=db.getUserInfor(notice.sendUser);
			if(user!=null){
				if(user.Name!=null&&user.Name.length()>0)
	          	{
					holder.msg_tv_luokuang.setText("来自： "+subStr(user.Name,5));
				}else{
					holder.msg_tv_luokuang.setText(notice.sendname);
				}
	          			}else{
				holder.msg_tv_luokuang.setText(notice.sendname);
			}
			holder.msg_tv_luokuang.setText("");
		
		return convertView;
	}
	  class  ViewHolder{
		  ImageView draft;
		  ImageView img_zhiding;
		  TextView title_name;
		  TextView title_content;
		  TextView msg_tv_time;
		  TextView msg_tv_luokuang;
		  ImageView image_color;
	  }
	  
	  /**
	   * Same rule as the left adapter: strings longer than number are cut to number characters
	   * plus "...".
	   */
	  private String subStr(String str, int number) {
			if (str.length() > number) {
				return str.substring(0, number) + "...";
			} else {
				return str;
			}
		}


}

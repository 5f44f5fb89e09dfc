/*
 * Shows a group's members as a grid of round avatars, each with an optional name label and a
 * delete badge, and lets the user open a member's profile or remove a member. getView binds each
 * row and stores the member object on the avatar and the row index on the delete badge as view
 * tags. onClick reads these tags back to route a tap either to the profile screen or to a
 * confirmation dialog. On confirm, the dialog calls the native group-delete routine with the
 * account from setAccont and then removes the member from the shared list. setAccont must
 * therefore be called before any delete is confirmed.
 */
package com.ixvivik.qihua.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.List;

public class headAdapter extends BaseAdapter implements View.OnClickListener {
	  private final Context mContext; 
	  private List<UserInfor> list;
	  protected DisplayImageOptions  holdOptions;
	  private LayoutInflater inflater;  
	  private ImageLoader imageLoader = ImageLoader.getInstance();
	  /**
	   * ID of the logged-in user, read once at construction; getView compares each member's UserID
	   * with it to keep the delete badge off the user's own avatar.
	   */
	  private int UserAccont;
	  /**
	   * Edit mode: while true, delete badges are shown for every member except the current user.
	   */
	  private boolean flag=false;
	  private String accont;
	  private boolean isGroupSet;
	  QihuaJni qihuaJni;
	  Dialog dialog = null;
		/**
		 * Toggles edit mode and redraws the visible items so the badges appear or vanish at once.
		 */
		public void setFlag(boolean flag){
			this.flag=flag;
			notifyDataSetChanged();
		}
		public void setAccont(String accont){
			this.accont=accont;
		}
	    /**
	     * Takes an Activity rather than a plain Context because the inflater comes from
	     * getLayoutInflater; isGroupSet makes the name label visible on newly inflated items.
	     */
	    public headAdapter(Activity mContext, List<UserInfor> list,boolean isGroupSet) { 
	        this.mContext = mContext;  
	        inflater = mContext.getLayoutInflater();
	        this.list=list;
	        this.isGroupSet=isGroupSet;
	        qihuaJni=QIhuaAPP.getContxtQihuajin(mContext);
	        UserAccont=QIhuaAPP.getUserID();
	        // Loading, empty-URI and failed loads all fall back to the default avatar; RGB_565
	        // halves bitmap memory compared with ARGB_8888.
	        holdOptions= new DisplayImageOptions.Builder()  
	        .showImageOnLoading(R.drawable.moren_icon) 		.showImageForEmptyUri(R.drawable.moren_icon) 		
      			.showImageOnFail(R.drawable.moren_icon) 		
      			.cacheInMemory(true) 	
      			.cacheOnDisc(true) 	
      			.considerExifParams(true)
      			.bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	     }
	    /**
	     * A null list is ignored, so the adapter keeps showing its previous data.
	     */
	    public void setData(List<UserInfor> list) {
	    	if(list!=null){
	    		this.list=list;
	    		notifyDataSetChanged();
	    	}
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
	    
	    /**
	     * Returning false makes every item non-selectable, so only the avatar and delete views
	     * react to taps.
	     */
	    @Override
		public boolean isEnabled(int position) { 
			return false;
		}
	    
	    @Override 
	    public View getView(int position, View view, ViewGroup parent) {
	    	ViewHolder holder;
	        if (view == null) {
	            view = inflater.inflate(R.layout.head_item, null);  
	            holder = new ViewHolder();  
	            holder.name=(TextView)view.findViewById(R.id.head_item_name);
	            // Visibility is set only when the view is first inflated, so a recycled view keeps
	            // whatever it had.
	            if(isGroupSet){
	            holder.name.setVisibility(View.VISIBLE);
	            }
	            holder.imgIcon=(RoundImageView) view.findViewById(R.id.imgIcon);
	            holder.imgIcon.setClickable(true);
	            holder.imgIcon.setOnClickListener(this);
	            holder.delete=(ImageView)view.findViewById(R.id.delete);
	            holder.delete.setOnClickListener(this);
	            holder.qunzhuTag=(ImageView) view.findViewById(R.id.qunzhuTag);
	            view.setTag(holder);
	            
	        } else {
	            holder = (ViewHolder) view.getTag();  
	        }
	        UserInfor infor=list.get(position);
	        if(infor!=null){
	        	holder.name.setText(infor.Name);
	            // The full image URL is built from the server prefix returned by getSeverUrl
	            // followed by the icon path itself.
	            imageLoader.displayImage(getSeverUrl(infor.user_icon)+infor.user_icon,holder.imgIcon,holdOptions);
	            // The member object travels on the avatar tag so onClick can pass it to the
	            // profile screen.
	            holder.imgIcon.setTag(infor);
			}else{
				holder.imgIcon.setImageResource(R.drawable.moren_icon);
			}
	        // The row index is stored as an Integer, which onClick casts back to pick the member
	        // to remove.
	        holder.delete.setTag(position);
	        
	        if(infor!=null && infor.UserID == UserAccont){
	        	holder.delete.setVisibility(View.GONE);
	        }else{
	        	holder.delete.setVisibility(View.GONE);
	        }
	          
	        // Net rule: the badge is visible only when flag is true and the member is not the
	        // current user; in every other case it is hidden.
	        if(flag){
	        	holder.delete.setVisibility(View.VISIBLE);
	        	if(infor!=null && infor.UserID == UserAccont){
	        		holder.delete.setVisibility(View.GONE);
	        	}
	        }else{
	        	holder.delete.setVisibility(View.GONE);
	        	if(infor!=null && infor.UserID == UserAccont){
	        		holder.delete.setVisibility(View.GONE);
	        	}
	        }
	        holder.qunzhuTag.setVisibility(View.GONE);
	        
	        return view;
	    }
	    
	    private class ViewHolder {  
	    	TextView name; 
	    	ImageView delete;
	    	ImageView qunzhuTag;
	    	RoundImageView imgIcon;
	    	
	    }  
	    /**
	     * Asks the native layer for the file server that holds this icon and adds the http scheme
	     * in front.
	     */
	    public String getSeverUrl(String iconurl){
			
			return "http://" + qihuaJni.GetFileServer("" + iconurl);
		}
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.delete:
				// A return value of 0 from isNetworkAvailable means no connection, so a toast is
				// shown and no dialog opens.
				if(Utility.isNetworkAvailable(mContext)==0){
					ConUtil.showToast(mContext, "连接服务器失败，请检查网络");
				}else{
				int pos=(Integer) v.getTag();
				showDeleteUserDialog(pos);
				}
				break;
				
			case R.id.imgIcon:
				if (v.getTag() != null) {
					UserInfor userInfo = (UserInfor) v.getTag();
					mContext.startActivity(new Intent(mContext,
							UserInforAcitvity.class).putExtra("User", userInfo));
				}
				break;
			}
			
		}
		
		private void showDeleteUserDialog(final int position)
		{
			
			// Any dialog already open is dismissed first, so the field only ever holds a single
			// live dialog.
			if(dialog!=null){
				 dialog.dismiss();
				 dialog = null;
			 }
			 dialog = new AlertDialog.Builder(mContext).create();
			 dialog.setCancelable(true);
		     dialog.show();
		     LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 View view = mInflater.inflate(R.layout.dialog_common_twobutton_view, null, false);
			 Window window = dialog.getWindow();
			 window.setLayout(
			 android.view.WindowManager.LayoutParams.WRAP_CONTENT,
			 android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			 window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			 window.setContentView(view);
			 TextView title = (TextView) view.findViewById(R.id.tv_title);
			 title.setText("删除提示");
			 TextView content = (TextView) view.findViewById(R.id.tv_content);
			 content.setText("您确定移除" + list.get(position).Name + "?");
			 
			 Button cancleBtn = (Button) view.findViewById(R.id.bt_cancle);
			 Button sureBtn = (Button) view.findViewById(R.id.bt_ok);
			 cancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			 });
			 // The native delete runs first, then the local list is changed; position was captured
			 // when the dialog opened, so the list must not shift while the dialog is showing.
			 sureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qihuaJni.GroupDelUser(""+accont, ""+list.get(position).Account);
					list.remove(position);
					notifyDataSetChanged();
					dialog.dismiss();
				}
			 });
		}

}

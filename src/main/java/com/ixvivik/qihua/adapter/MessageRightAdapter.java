/*
 * Binds Notice records to rows showing a shortened subject, a summary, a date, a sign-off line and
 * two status icons. getView reuses rows through a ViewHolder. For each row it picks the icons from
 * the draft flag, send status, pin time and revoke state. It then builds the sign-off from the
 * sender's UserInfor in DBSevice. Taps on the round icon go back to MessageLayoutRight.ImgOnClick
 * with that row's Notice.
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
import com.ixvivik.qihua.fragmentTab.MessageLayoutRight;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * @ClassName: MessageRightAdapter
 * @Description: 新闻公告的Adapter
 */
public class MessageRightAdapter extends BaseAdapter {
	private ArrayList<Notice> list;
	private Context context;
	private DBSevice db;					//数据库连接
	private MessageLayoutRight messageLayoutRight;


	public MessageRightAdapter(ArrayList<Notice> list, Context context,
			DBSevice db,MessageLayoutRight messageLayoutRight) {
		super();
		this.list = list;
		this.context = context;
		this.db=db;
		this.messageLayoutRight=messageLayoutRight;
		
	}

	/**
	 * Swaps the list reference only; the caller has to call notifyDataSetChanged to redraw.
	 */
	public void setList(ArrayList<Notice> list) {
		this.list = list;
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item_right, null);
			holder.img_zhiding=(ImageView) convertView.findViewById(R.id.img_zhiding);				//置顶标志
			holder.title_name = (TextView) convertView
					.findViewById(R.id.title_name);												//标题
			holder.title_content = (TextView) convertView
					.findViewById(R.id.title_content);											//内容
			holder.msg_tv_time = (TextView) convertView
					.findViewById(R.id.msg_tv_time);											//时间
			holder.draft=(ImageView) convertView
					.findViewById(R.id.draft);        											// 草稿
			holder.msg_tv_luokuang=(TextView) convertView
					.findViewById(R.id.msg_tv_luokuang);										//落款
			holder.image_color=(ImageView) convertView
					.findViewById(R.id.image_color);											//圆点
			
			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();
		  //给圆点图片添加点击事件
		    holder.image_color.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Notice notice = (Notice) list.get(position);
					messageLayoutRight.ImgOnClick(notice);
				}
			});
		Notice notice = list.get(position);

		// Reset first because the branches below change only some icons, and a recycled row may
		// still show another notice's draft state.
		holder.draft.setVisibility(View.GONE);
		holder.image_color.setVisibility(View.VISIBLE);

		// 草稿箱，草稿,置顶不需要显示
		if ((notice.draftflag != null && notice.draftflag==1)) {
			holder.img_zhiding.setVisibility(View.GONE);
			holder.draft.setVisibility(View.VISIBLE);
			holder.image_color.setVisibility(View.GONE);
		} else {
			if (notice.SendStatus.equals("1")) {
				holder.img_zhiding.setVisibility(View.GONE);
				//重发的
			
				ImageLoaderUtils.getinstance(context).getImage(
						holder.image_color, "", R.drawable.chongfa);
			} else {
				//置顶时间是否过了
				
				if(StringUtils.isShowTopImg(notice.endtoptime, notice.istop)){
					holder.img_zhiding.setVisibility(View.VISIBLE);
					ImageLoaderUtils.getinstance(context).getImage(
							holder.img_zhiding, "", R.drawable.to_top);
				}else{
					holder.img_zhiding.setVisibility(View.GONE);
				}
			
				if (notice.Revoke.equals("0")) {
					ImageLoaderUtils.getinstance(context).getImage(
							holder.image_color, "", R.drawable.chehu);
				} else {
					ImageLoaderUtils.getinstance(context).getImage(
							holder.image_color, "", R.drawable.yichehu);
				}
			}
		}
		
		// Example: a 15-character subject shows its first 12 characters plus "...", while one of
		// exactly 12 shows whole. The summary uses a limit of 10 the same way.
		if (notice.Subject.length() > 12) {
			holder.title_name.setText(notice.Subject.substring(0, 12) + "...");	//标题如果大于12个字就要截断
		} else {
			holder.title_name.setText(notice.Subject);
		}

		if (notice.Summary.length() > 10) {
			holder.title_content
					.setText(notice.Summary.substring(0, 10) + "...");			//内容如果大于10个字就截断
		} else {
			holder.title_content.setText(notice.Summary);
		}

		// An empty summary falls back to the body text, cut at the same 10 characters.
		if (holder.title_content.getText() == null
				|| holder.title_content.getText().length() == 0) {
			if (notice.content.length() > 10) {
				holder.title_content
						.setText(notice.content.substring(0, 10) + "...");	//内容如果大于10个字就截断
			} else {
				holder.title_content.setText(notice.content);
			}
		}

		holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));		//设置时间
		UserInfor info = db.getUserInfor(notice.sendUser);
		// subtype 0, 1 and 2 each map to a bracketed label; any other subtype leaves it empty.
		String type = "";
		if (notice.subtype == 0) {
			type = "<普通通知>";
		} else if (notice.subtype == 1) {
			type = "<会议通知>";
		} else if (notice.subtype == 2) {
			type = "<活动通知>";
		}
		// A stored sender with a non-empty Name gets only the label. A stored sender without a
		// name gets sendname plus the label, and a sender not in the database gets sendname alone.
		if (info != null) {
		    if(info.Name!=null&&info.Name.length()>0){
		    	holder.msg_tv_luokuang.setText("" + type);
		    }else{
		    	holder.msg_tv_luokuang.setText(notice.sendname + " " + type);	
		    }
		} else {
			holder.msg_tv_luokuang.setText(notice.sendname);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView img_zhiding;										//置顶标志

		TextView title_name;										//标题
         
		TextView title_content;										//内容

		TextView msg_tv_time;										//时间

		ImageView draft;												//草稿

		TextView msg_tv_luokuang;									//落款

		ImageView image_color;										//圆点
	}

}

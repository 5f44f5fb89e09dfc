/*
 * Binds news items to list rows, showing a status badge, an optional pin icon, a thumbnail,
 * shortened title and body text, and an action button. The action button records the tapped item
 * in revokNews, builds popList from that item's state, and shows a ListPopup. listener2 maps the
 * chosen label back to the owning IssuedActivity. The adapter keeps only a reference to the list
 * it is given, so callers replace it through setList and then call notifyDataSetChanged.
 */
package com.ixvivik.qihua.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class IssuedActivityAdapter extends BaseAdapter {

	private List<NewsVo> list;
	private Context context;
	private QihuaJni jni;
	private IssuedActivity issuedActivity;

	public IssuedActivityAdapter(List<NewsVo> list, Context context,IssuedActivity activity,QihuaJni jni) {
		this.list = list;
		this.context = context;
		this.issuedActivity = activity;
		this.jni = jni;
	}

	public List<NewsVo> getList() {
		return list;
	}

	public void setList(List<NewsVo> list) {
		this.list = list;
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
		// Row ids are positions, so they change when rows are removed or filtered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse the cached holder, so every field below is reset on each bind, or it
		// would keep the previous item's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_issued_item,null);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.image_little = (ImageView) convertView.findViewById(R.id.Image);
			holder.title = (TextView) convertView.findViewById(R.id.txtName);
			holder.content = (TextView) convertView.findViewById(R.id.txtContet);

			holder.ding = (ImageView) convertView.findViewById(R.id.image_ding);
			holder.time = (TextView) convertView.findViewById(R.id.txtTime);

			holder.read = (TextView) convertView.findViewById(R.id.time_read);
			holder.imagebtn = (ImageView) convertView.findViewById(R.id.img_cz);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsVo news = list.get(position);
		holder.image_little.setVisibility(View.VISIBLE);
		holder.imagebtn.setVisibility(View.VISIBLE);
		holder.ding.setVisibility(View.GONE);
		
		// The pin is shown only when CreateTime is non-empty, toptime has one or two characters,
		// and StringUtils.isShowTopImg agrees.
		if(news.CreateTime!=null&&news.CreateTime.length()>0&&news.toptime!=null&&news.toptime.length()>0&&news.toptime.length()<=2){
			if(StringUtils.isShowTopImg(news.endtoptime,news.istop)) {
				holder.ding.setVisibility(View.VISIBLE);
		        holder.ding.setImageResource(R.drawable.ding);
			}else{
				holder.ding.setVisibility(View.GONE);
			}
		}else{
			holder.ding.setVisibility(View.GONE);
		}
		// The first matching state wins, so a draft whose ApproveFlag is 2 still shows the draft
		// badge. Items in approval or approved keep the button's space but hide it.
		if (news.draftflag != null && news.draftflag==1) {//草稿
			holder.image_little.setImageResource(R.drawable.draft);
			holder.imagebtn.setVisibility(View.GONE);
		} else if (news.SendStatus == 1) {//未发布
			holder.image_little.setImageResource(R.drawable.news_weifabu);
		} else if (news.Revoke == 1) {//已撤回
			holder.image_little.setImageResource(R.drawable.news_yichehui);
		} else if (news.ApproveFlag == 0) {//审批中
			holder.image_little.setImageResource(R.drawable.news_shenpizhong);
			holder.imagebtn.setVisibility(View.INVISIBLE);
		} else if (news.ApproveFlag == 1) {//已通过
			holder.image_little.setVisibility(View.GONE);
			holder.imagebtn.setVisibility(View.INVISIBLE);
		} else if (news.ApproveFlag == 2) {//被驳回
			holder.image_little.setImageResource(R.drawable.news_beibohui);
		}

		String topurl = "";
		if(news.PictureFile!=null&&news.PictureFile.length()>0)
		{
			// Only the first comma-separated picture is used, for example "a.jpg,b.jpg" gives
			// "a.jpg". With no picture the empty path is still prefixed with the file server host.
			String[] urls = news.PictureFile.split(",");
			topurl = urls[0];
		}
		topurl = "http://"+jni.GetFileServer(topurl+"")+topurl;
		ImageLoaderUtils.getinstance(context).getImage(holder.imgHead, topurl, R.drawable.xinwen03);
		String title = list.get(position).Subject;
		// A subject longer than 15 characters is cut, so a 20-character one shows its first 15
		// characters followed by "...".
		if (title.length() > 15) {
			title = title.substring(0, 15) + "...";
		}
		holder.title.setText(title);
		String content = list.get(position).content;
		if (content.length() > 15) {
			content = content.substring(0, 15) + "...";
		}
		holder.content.setText(content);
		holder.time.setText(StringUtils.getNewsData(news.CreateTime));
		// The read count text is set but the view stays invisible.
		holder.read.setVisibility(View.INVISIBLE);
        holder.read.setText(news.ReadTimes+"人已读");
		holder.imagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The tapped item is stored in a field because listener2 acts on it after the
				// popup closes.
				revokNews = list.get(position);
				ShowListPopup(v);
			}
		});
		return convertView;
	}
	/**
	 * Labels of the open popup; listener2 reads the chosen label from here by index.
	 */
	private ArrayList<String> popList = new ArrayList<String>();
	private NewsVo revokNews;
	public void ShowListPopup(View v){
		if(revokNews==null)
			return;
		if (popList == null) {
			popList = new ArrayList<String>();
		} else
			popList.clear();
		if (revokNews.draftflag != null && revokNews.draftflag==1) {
			//草稿
			popList.add("编辑");
			popList.add("删除");
		}else if (revokNews.SendStatus == 1) {
			// 未发送
			popList.add("发布");
			popList.add("编辑");
			popList.add("删除");
		}else if (revokNews.Revoke == 1||revokNews.ApproveFlag==0||revokNews.ApproveFlag==1) {
			// Revoked, in-approval and approved items show no popup.
			return;
		}else if (revokNews.ApproveFlag == 2) {

			popList.add("被驳回理由");
			popList.add("编辑");
			popList.add("删除");
		}
		ListPopup listPopup = new ListPopup(context);
		listPopup.show(v.findViewById(R.id.img_cz), popList, listener2);
	}

	public ListPopup.ClickItemListener listener2 = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int position) {
			// Choices are told apart by their label text, so these strings must match the ones
			// added in ShowListPopup.
			String strType = popList.get(position);
			if (strType.equals("编辑")) {
				issuedActivity.EditNews(revokNews);
			}else if (strType.equals("发布")) {
				issuedActivity.ReSendNews(revokNews);
			}else if(strType.equals("被驳回理由")){
				issuedActivity.ShowLiyou(revokNews);
			} else if (strType.equals("删除")) {
				issuedActivity.DelNews(revokNews);
			}
		}

	};
	class ViewHolder {
		TextView time;
		ImageView imgHead;
		TextView title;
		TextView content;
		TextView read;
		ImageView ding;
		ImageView image_little;

		ImageView imagebtn;
	}

}

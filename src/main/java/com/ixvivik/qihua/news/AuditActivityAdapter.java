/*
 * Binds NewsVo rows for AuditActivity and turns each row's action button into a popup menu whose
 * entries call back into the activity. getView shows a pin badge, a status image chosen from
 * Revoke and ApproveFlag, a thumbnail, and shortened subject and summary text. Tapping a row's
 * button stores that row in revokNews and rebuilds popList. listener2 later reads both to map the
 * tapped label to EditNews, RevokNews, ApproNews, BohuiNews or DelNews.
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

public class AuditActivityAdapter extends BaseAdapter{
	private List<NewsVo> list;
	private Context context;
	private AuditActivity auditActivity;
	private QihuaJni jni;
	public AuditActivityAdapter(List<NewsVo> list, Context context, AuditActivity auditActivity, QihuaJni jni){
		this.list = list;
		this.context = context;
		this.auditActivity = auditActivity;
		this.jni = jni;
	}
	
	public List<NewsVo> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
	 */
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when there is no recycled view, and caches its child views in a
		// ViewHolder kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_audit_item, null);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.image_little = (ImageView)convertView.findViewById(R.id.Image);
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

		NewsVo news = list.get(position);
		
		
		// Recycled views keep the previous row's visibility, so each flag is reset to its default
		// before the per-row checks.
		holder.read.setVisibility(View.INVISIBLE);
		holder.image_little.setVisibility(View.VISIBLE);

		holder.imagebtn.setVisibility(View.VISIBLE);
		holder.ding.setVisibility(View.GONE);
		// The pin badge shows only when CreateTime is non-empty, toptime has 1 or 2 characters,
		// and isShowTopImg returns true.
		if(news.CreateTime != null && news.CreateTime.length() > 0){
			if(news.toptime!=null&&news.toptime.length()>0&&news.toptime.length()<=2){
				if(StringUtils.isShowTopImg(news.endtoptime,news.istop)){
					holder.ding.setVisibility(View.VISIBLE);
					holder.ding.setImageResource(R.drawable.ding);
				}else{
					holder.ding.setVisibility(View.GONE);
				}
			}else{
				holder.ding.setVisibility(View.GONE);
			}
		}else{
			holder.ding.setVisibility(View.GONE);
		}
		// A revoked item always shows the revoked image. Otherwise ApproveFlag 0 shows the pending
		// image, 1 hides the image, and 2 shows the rejected image and hides the action button
		// with INVISIBLE, which keeps its layout space.
		if(news.Revoke == 1){
			holder.image_little.setImageResource(R.drawable.news_yichehui);
		}else{
			if(news.ApproveFlag == 0){
				holder.image_little.setImageResource(R.drawable.news_daishenpi);
			}else if(news.ApproveFlag == 1){
				holder.image_little.setVisibility(View.GONE);
			}else if(news.ApproveFlag == 2){
				holder.image_little.setImageResource(R.drawable.news_yibohui);
				holder.imagebtn.setVisibility(View.INVISIBLE);
			} 
		}
		
		

		String url ="";
		if(news.PictureFile!=null&&news.PictureFile.length()>0){
			url =news.PictureFile.split(",")[0] ;
		}
		url = "http://" + jni.GetFileServer(""+url) + url;
		ImageLoaderUtils.getinstance(context).getImage(holder.imgHead, url, R.drawable.xinwen03);
		
		String subject = list.get(position).Subject;
		// A 20-character subject becomes its first 15 characters plus "..."; the summary is cut
		// the same way at 12.
		if (subject.length() > 15) {
			subject = subject.substring(0, 15) + "...";
		}
		holder.title.setText(subject);
		
		String content = list.get(position).Summary;
		if(content.length()>12){
			content = content.substring(0, 12) + "...";
		}
		holder.content.setText(content);
		
		holder.time.setText(StringUtils.getNewsData(news.CreateTime));
		// The read count is filled in even though the view was set INVISIBLE above.
		holder.read.setText(news.ReadTimes+"人已读");
		
		holder.imagebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click reads the row from whichever list the adapter holds when tapped, and
				// stores it for listener2.
				revokNews = list.get(position);
				ShowListPopup(v);
			}
		});

		
		return convertView;
	}
	class ViewHolder {
		ImageView imgHead;
		ImageView	image_little,ding,imagebtn;
		TextView	title,content,time,read;
	}
	private NewsVo revokNews;
	/**
	 * Entries depend on status: revoked items get edit and delete, ApproveFlag 1 gets revoke,
	 * ApproveFlag 0 gets approve and reject, and ApproveFlag 2 returns without a popup. popList is
	 * reused, so it is cleared first.
	 */
	public void ShowListPopup(View v){
		if(revokNews != null){
			if(popList == null){
				popList = new ArrayList<String>();
			}else{
				popList.clear();
			}
			if(revokNews.Revoke == 1){
				popList.add("编辑");
				popList.add("删除");
			}else{
				if(revokNews.ApproveFlag == 1){
					popList.add("撤回");
				}else if(revokNews.ApproveFlag == 0){
					popList.add("通过");
					popList.add("驳回");
				}else if(revokNews.ApproveFlag == 2){
					return;
				}
			}
			ListPopup listPopup  = new ListPopup(context);
			listPopup.show(v.findViewById(R.id.img_cz), popList, listener2);
		}
	}
	private ArrayList<String> popList = new ArrayList<String>();
	
	/**
	 * Looks up the tapped position in popList and calls the matching activity method with
	 * revokNews. Matching is by label, so these strings must stay identical to those added in
	 * ShowListPopup.
	 */
	public ListPopup.ClickItemListener listener2 = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			String str = popList.get(position);
			if(str.equals("编辑")){
				auditActivity.EditNews(revokNews);
			}else if(str.equals("撤回")){
				auditActivity.RevokNews(revokNews.ID);
			}else if(str.equals("通过")){
				auditActivity.ApproNews(revokNews.ID);
			}else if(str.equals("驳回")){
				auditActivity.BohuiNews(revokNews);
			}else if(str.equals("删除")){
				auditActivity.DelNews(revokNews);
			}
		}
	};
	
	
}

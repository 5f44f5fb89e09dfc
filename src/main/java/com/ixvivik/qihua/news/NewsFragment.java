/*
 * Shows one news category as a pull-to-refresh list, chosen by the newsBarID argument. ID 10086
 * reads getAllNews(100) and adds a banner carousel header. ID 10087 reads getAllNews(200). Any
 * other ID reads news of that type. Each onResume or pull-down calls refrushMessageDatas, which
 * builds the list in setListData on a new thread, moving pinned items to the top, then posts
 * updateList to the Handler to refresh Fragment3Adapter and show or hide the empty image. Tapping
 * a row reports it with SetSeeInfo and opens WebViewActivity with the item.
 */
package com.ixvivik.qihua.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.Kanner;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragGridView;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseFragment{
    private  Fragment3Adapter adapter;
    private DragListView mListView;
    DBServiceNews dbnews;
    private List<NewsVo> list;
    LinearLayout mLinearLayout;
    TextView mTextView;
    ViewPager mViewPager;
    private View viewbanner;
    private ImageView empty_view;
    private Kanner kanner;

    /**
     * Stays null when the fragment has no arguments; when a bundle is present but lacks the key,
     * getInt gives 0.
     */
    private Integer newsBarID;
    
    private QihuaJni jni;
    int LASTPOINT=0;
    ArrayList<HashMap<String, String>> bannerSourceList = new ArrayList<HashMap<String,String>>();
    List<ImageView> mImageViewList = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, and
     * posted runnables run there. NewsofMoreActivity builds these fragments in onCreate, so
     * updateList runs on the main thread.
     */
    private Handler mhHandler = new Handler();

    private void getParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
        	newsBarID = bundle.getInt("newsBarID");
        }
    }
    @Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Runs before onCreateView, so dbnews exists when onCreateView reads the banners.
		jni = QIhuaAPP.getContxtQihuajin(getActivity());
        dbnews = new DBServiceNews(getActivity(), Save
				.getDBName(getActivity().getApplicationContext()), jni);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 

	{
    	
    	getParams();
	   View view	= inflater.inflate(R.layout.newsfragment3, container, false);
	   mListView=(DragListView) view.findViewById(R.id.listView3);
	   empty_view=(ImageView)view.findViewById(R.id.empty_view);
	   // Refresh is enabled and load-more is disabled, which is why onLoadMore below does nothing.
	   mListView.setRefreshableAndLoadMoreable(true,false);
	   bannerSourceList=dbnews.getBanners();
	   list = new ArrayList<NewsVo>();
	    if (newsBarID == 10086) {//最新
	    	// The banner header is kept in a field, so it is built and filled by initData only
	    	// once, even when the fragment's view is recreated.
	    	if(viewbanner==null)
	    	{
	    	viewbanner=(View)inflater.inflate(R.layout.fragment_yingyong, null);
	        kanner=(Kanner)viewbanner.findViewById(R.id.kanner);
	        DragGridView dragGridView=(DragGridView)viewbanner.findViewById(R.id.dragGridView);
	        dragGridView.setVisibility(View.GONE);
	        initData();
	    	}
		    // A View can have only one parent. A header left over from an earlier view must be
		    // detached, or addHeaderView would fail when it attaches it again.
		    if (viewbanner.getParent() instanceof ViewGroup) {
		    	((ViewGroup) viewbanner.getParent()).removeViewInLayout(viewbanner);
		    }
		    mListView.addHeaderView(viewbanner);
			// Pushes the empty image 200dp down so that it shows below the banner header instead
			// of behind it.
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)empty_view.getLayoutParams();
			mLayoutParams.setMargins(mLayoutParams.leftMargin,DataTools.dip2px(getActivity(), 200),
					mLayoutParams.rightMargin,mLayoutParams.bottomMargin);
		}
	    adapter = new Fragment3Adapter(list);
	    mListView.setAdapter(adapter);
		return view;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	refrushMessageDatas();
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				if (FastClickUtil.isFastClick()) {
					return;
				}
				// ListView positions count header rows. With one header, tapped position 3 maps to
				// adapter item 2.
				int T_postion = position-mListView.getHeaderViewsCount();//skip the list header views
				NewsVo item = (NewsVo) adapter.getItem(T_postion);
				mQihuaJni.SetSeeInfo(4, item.ID);
				startActivity(new Intent(getActivity(), WebViewActivity.class)
								.putExtra("key_intowebviewpage", item.URL)
								.putExtra("key_webviewpagetitle", item.Subject)
								.putExtra("data",(Serializable)item)
								.putExtra("key_compytitle",  ""+item.Type));
			}
		});
		mListView
			.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
				@Override
				public void onRefresh() {
					refrushMessageDatas();
				}
				
				@Override
				public void onLoadMore() {
					
				}
			});
	}
    
    /**
     * Fills the carousel from the banner rows' picture, subject and url keys. When there are no
     * banners, it still passes one-element arrays, so the Kanner always gets at least one entry.
     */
    private void initData(){
    	if (bannerSourceList.size()>0) {
        	String[] mTitleArrays = new String[bannerSourceList.size()];
        	String[] mImageURLArrays = new  String[bannerSourceList.size()];
        	String[] mwebURLArrays = new  String[bannerSourceList.size()];
        		for (int i = 0; i < bannerSourceList.size(); i++) {
        			mImageURLArrays[i] = bannerSourceList.get(i).get("picture");
        			mTitleArrays[i] = bannerSourceList.get(i).get("subject");
        			mwebURLArrays[i] = bannerSourceList.get(i).get("url");
        		}
        		kanner.setImagesUrl(mImageURLArrays,mTitleArrays,mwebURLArrays);
    			
        	} else {
        		String[] mTitleArrays = new String[1];
        		String[] mImageURLArrays = new  String[1];
        		String[] mwebURLArrays = new  String[1];
        		mImageURLArrays[0] = "10086";
        		mTitleArrays[0] = "10086";
        		mwebURLArrays[0] = "http://www.sample-company.example";
        		kanner.setImagesUrl(mImageURLArrays,mTitleArrays,mwebURLArrays);
        	}
    }
    
    /**
     * The database read runs off the main thread. Only updateList, which touches views, is posted
     * back through mhHandler.
     */
    private void refrushMessageDatas() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				setListData();
				mhHandler.post(new Runnable() {
					public void run() {
						updateList();
					}
				});
			
			}
		}).start();
	}
    
    /**
     * Banners are read again here, but only initData uses bannerSourceList, so the refreshed value
     * does not reach the carousel.
     */
    private void setListData() {
        if(dbnews==null)
        dbnews = new DBServiceNews(getActivity(), Save
				.getDBName(getActivity().getApplicationContext()), jni);
 
		bannerSourceList=dbnews.getBanners();
    	list = new ArrayList<NewsVo>();
    	 if (newsBarID == 10086) {//最新
     	       list = dbnews.getAllNews(100);
     	       
         } else if (newsBarID == 10087) {//最热
         	list = dbnews.getAllNews(200);
         } else {
         	list = dbnews.getNewsByType(newsBarID);
         }
        ArrayList<NewsVo> tempDataArray = new ArrayList<NewsVo>();
    	// The loop walks this copy while it removes items from list, which avoids modifying the
    	// collection it is iterating.
    	tempDataArray.addAll(0, list);
    	ArrayList<NewsVo> tempArray = new ArrayList<NewsVo>();
    	if (tempDataArray.size() > 0) {
			for (NewsVo news : tempDataArray) {
				// An item counts as pinned when it has an approve time, a toptime of 1 or 2
				// characters, and StringUtils.isShowTopImg accepts its endtoptime and istop.
				if (news.AppvoreTime != null && news.AppvoreTime.length() > 0
						&& news.toptime != null && news.toptime.length() > 0
						&& news.toptime.length() <= 2&& StringUtils.isShowTopImg(news.endtoptime,news.istop)) {
					 list.remove(news);//删掉这条新闻
	                 tempArray.add(0, news);
					
				}
			}
		}
    	// Pinned items were added at index 0 of tempArray, so they are stored in reverse order.
    	// Inserting each at index 0 of list reverses them again. For pinned A then B: tempArray
    	// becomes [B, A], and list becomes [A, B, …].
    	if (tempArray.size() > 0) {
    		for (int i = 0; i < tempArray.size(); i++) {
				list.add(0, tempArray.get(i));
			}
		}
    }

	/**
	 * Builds the adapter only if onCreateView has not done so yet. It then copies list into it,
	 * ends the pull-to-refresh animation and shows the empty image only when list is empty.
	 */
	private void updateList() {
		if (adapter == null) {
			adapter = new Fragment3Adapter(list);
			mListView.setAdapter(adapter);
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		mListView.completeRefresh();
		if (list.size()>0) {
			empty_view.setVisibility(View.GONE);
		}else{
			empty_view.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * kanner is released here and again in onDestroy. Setting it to null makes the second release
     * a no-op.
     */
    @Override
    public void onDetach() {
    	super.onDetach();
    	if (kanner!=null) {
    		kanner.release();
    		kanner=null;
		}
    	
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (kanner!=null) {
    		kanner.release();
    		kanner=null;
		}
    }
	/**
	 * Binds NewsVo rows to fragment1_item, using ViewHolder tags so recycled rows skip
	 * findViewById.
	 */
	class Fragment3Adapter extends BaseAdapter {
		private List<NewsVo> list = new ArrayList<NewsVo>();

		public Fragment3Adapter(List<NewsVo> list) {
			this.list = list;
		}

		/**
		 * Clears and refills the adapter's own list rather than switching references, so the list
		 * passed to the constructor is the one that changes.
		 */
		public void setList(List<NewsVo> list) {
			this.list.clear();
			this.list.addAll(list);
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
			// Row IDs are plain positions, so they change whenever the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment1_item, null);
				holder.imgHead = (ImageView) convertView
						.findViewById(R.id.imgHead);
                holder.image_ding = (ImageView)convertView
                        .findViewById(R.id.image_ding);
				holder.title = (TextView) convertView
						.findViewById(R.id.txtName);
				holder.content = (TextView) convertView
						.findViewById(R.id.txtContet);
				holder.time = (TextView) convertView.findViewById(R.id.txtTime);
				holder.read = (TextView) convertView.findViewById(R.id.time_read);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewsVo news = list.get(position);
            MLog.i("aaa", "news.SeeFlag =" + news.SeeFlag);
            if (news.SeeFlag == 1) {
                holder.title.setTextColor(getResources().getColor(R.color.read_flag));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.black));
            }
			String url = "";
			// PictureFile may hold several comma-separated paths; only the first is shown, and
			// xinwen03 is shown while it loads or if it fails.
			if (news.PictureFile != null
					&& news.PictureFile.length() > 0) {
				url = news.PictureFile.split(",")[0];
			}
			url = "http://"
					+ jni.GetFileServer("" + url) + url;
		    ImageLoaderUtils.getinstance(getActivity()).getImage(holder.imgHead,
					url, R.drawable.xinwen03);
			
			String subject = list.get(position).Subject;
			// Subjects over 15 characters are cut to 15 and followed by "...". A 20-character
			// subject is shown as 18 characters.
			if (subject.length()>15) {
				subject=subject.subSequence(0, 15)+"...";
			}
			holder.title.setText(subject);
			String content = list.get(position).Summary;
			if (content.length()>15) {
				content=content.subSequence(0, 15)+"...";
				
			}
			holder.content.setText(content);
			if (news.AppvoreTime != null
					&& news.AppvoreTime.length() > 0) {
				holder.time.setText(StringUtils
						.getNewsData(news.AppvoreTime));
			} else {
				holder.time.setText("");
			}
            holder.read.setText("" + news.ReadTimes + "次阅读");
            // This repeats the pin rule from setListData and also excludes a toptime of "0".
            // Because rows are recycled, each branch must set the icon's visibility.
            if (news.AppvoreTime != null&& news.AppvoreTime.length() > 0&&news.toptime!=null&&!news.toptime.equals("0")&&news.toptime.length()>0&&news.toptime.length()<=2) {
				if (StringUtils.isShowTopImg(news.endtoptime,news.istop)) {
                    holder.image_ding.setVisibility(View.VISIBLE);

                    holder.image_ding.setImageResource(R.drawable.to_top);
                    MLog.i("time","news.AppvoreTime"+news.AppvoreTime);
                    MLog.i("time"," news.toptime"+news.toptime);
				}else{
					holder.image_ding.setVisibility(View.GONE);

                    MLog.i("time","news.AppvoreTime1"+news.AppvoreTime);
                    MLog.i("time"," news.toptime1"+news.toptime);
				}				
			}else{
                holder.image_ding.setVisibility(View.GONE);

						}
			return convertView;
		}

		class ViewHolder {
			ImageView imgHead;
            ImageView image_ding;
			TextView title;
			TextView content;
			TextView time;
			TextView read;
		}
	}
	
	/**
	 * Delegates to BaseFragment. The switch handles no method IDs of its own.
	 */
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1,
			String arg2, String arg3) {

		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
			default:
				break;
		}
	}
	
}

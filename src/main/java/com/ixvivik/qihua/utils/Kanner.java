/*
 * Shows a looping, auto-advancing image banner: a ViewPager whose page list is padded with a copy
 * of the last image in front and a copy of the first image at the end, a row of dot indicators,
 * and a caption. Callers pass either image names, which are turned into http addresses through
 * QihuaJni.GetFileServer, or drawable ids. setImagesUrl and setImagesRes inflate the layout and
 * build imageViews and iv_dots. showTime then attaches KannerPagerAdapter, a page listener that
 * keeps the dots and caption in step and jumps silently off the padding pages, and a Handler task
 * that advances every delayTime ms. Clicking a page opens WebViewActivity with that slide's link.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class Kanner extends FrameLayout {
    private ViewPager vp;
    /**
     * Cleared while the user drags and set again when the pager settles or flings; the task keeps
     * rescheduling itself but only advances while this is true.
     */
    private boolean isAutoPlay;
    /**
     * Pages of the pager: count + 2 entries when there are several images (a padding copy at each
     * end), one entry for a single network image.
     */
    private List<ImageView> imageViews;
    /**
     * One dot per real image; dot i belongs to pager page i + 1.
     */
    private List<ImageView> iv_dots;
    private TextView bannerText;
    private Context context;
    private int currentItem;//当前卡片的索引
    private int delayTime;//间隔时间
    private LinearLayout ll_dot;//装小圆点 的父容器
    /**
     * Number of real images; only the multi-image paths set it, and auto-play and the idle jump
     * read it.
     */
    private int count;
    /**
     * Links opened on click, indexed like the real images.
     */
    private String url[];
    private String imagesUrl[];
    private String bannername[];
    /**
     * Bound to the thread that builds the view and runs the auto-play task; release sets it to
     * null.
     */
    private Handler handler = new Handler();
    private ImageLoader mImageLoader;
    private LinearLayout mmm;
    public KannerPagerAdapter kannerPagerAdapter = new KannerPagerAdapter();
    private DisplayImageOptions options;

    public Kanner(Context context) {
        this(context, null);
    }

    public Kanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The image loader is set up first because initImgFromNet needs mImageLoader and options.
     */
    public Kanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initImageLoader(context);
        initData();
    }

    private void initData() {
        imageViews = new ArrayList<>();
        iv_dots = new ArrayList<>();
        // Auto-play interval in milliseconds.
        delayTime=5000;
    }
    /*
     * 设置网络图片
     */

    public void setImagesUrl(String[] imagesUrl, String[] bannername, String[] urls) {
        // The three arrays are parallel: entry i of imagesUrl, bannername and urls describe the
        // same slide, and bannername must have an entry 0 for the first caption.
        initLayout();
        bannerText.setText(""+bannername[0]);
        initImgFromNet(imagesUrl);
        showTime(bannername);
        url=urls;
        this.imagesUrl = imagesUrl;
        this.bannername = bannername;
    }

    /*
     * 设置本地图片资源
     * 如果跳转，应在新的界面重新设置ViewPager.setOnPageChangeListener()
     * */
    public void setImagesRes(int[] imagesRes, String[] bannername) {
        // Same steps as setImagesUrl, but images come from drawable ids and the first caption is
        // not set here; captions only change on page selection.
        initLayout();
        initImgFromRes(imagesRes);
        showTime(bannername);
    }
    /**
     * Call this before setting images again: initLayout inflates another kanner_layout into this
     * view each time and clears only imageViews, so old children and dots would otherwise remain.
     */
    public void removelayouts(){
        this.removeAllViews();
        imageViews.clear();
        iv_dots.clear();
    }

    private void initLayout() {
        imageViews.clear();
        View view = LayoutInflater.from(context).inflate(R.layout.kanner_layout, this, true);//指定父控件，强行显示出来
        vp = (ViewPager) view.findViewById(R.id.vp);
        bannerText = (TextView) view.findViewById(R.id.main_lin_text);
        ll_dot = (LinearLayout) view.findViewById(R.id.ll_dot);
        ll_dot.removeAllViews();
    }

    private void initImgFromRes(int[] imagesRes) {
        count = imagesRes.length;
        for (int i = 0; i < count; i++) {//小圆点
            ImageView iv_dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 1;
            params.rightMargin = 1;
            iv_dot.setImageResource(R.drawable.dot_blur);
            ll_dot.addView(iv_dot, params);
            iv_dots.add(iv_dot);
        }
        // The first real page starts focused, matching setCurrentItem(1) in showTime; an empty
        // array fails here.
        iv_dots.get(0).setImageResource(R.drawable.dot_focus);
        // Builds count + 2 pages: page 0 repeats the last image and page count + 1 repeats the
        // first, e.g. images A,B,C give C,A,B,C,A, so a swipe past either end lands on a copy
        // before the idle jump.
        for (int i = 0; i <= count + 1; i++) {//图片
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) iv.setImageResource(imagesRes[count - 1]);
            else if (i == count + 1) iv.setImageResource(imagesRes[0]);
            else iv.setImageResource(imagesRes[i - 1]);
            imageViews.add(iv);
        }
    }

    private void initImgFromNet(final String[] imagesUrl) {
        MLog.i("url", "u==asdf   asdfsd  ");
        // Several images get dots and padded pages; a single image gets one page, no dots shown
        // and no looping.
        if (imagesUrl.length > 1) {
            MLog.i("url", "u==fdsf   asdfsd  ");

            count = imagesUrl.length;
            for (int i = 0; i < count; i++) {//小圆点
                ImageView iv_dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
                params.leftMargin = 10;
                params.rightMargin = 10;
                iv_dot.setImageResource(R.drawable.dot_blur);
                ll_dot.addView(iv_dot, params);
                iv_dots.add(iv_dot);
            }
            iv_dots.get(0).setImageResource(R.drawable.dot_focus);

            String u;
            for (int i = 0; i <= count + 1; i++) {//图片
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                MLog.i("url", "u==0   asdfsd  ");
                if (i == 0) {
                    u = "http://" + QihuaJni.getInstance(null).GetFileServer(imagesUrl[count - 1]);
                    mImageLoader.displayImage(u + imagesUrl[count - 1], iv, options);
                    MLog.i("url", "u==0  " + u);
                } else if (i == count + 1) {
                    u = "http://" + QihuaJni.getInstance(null).GetFileServer(imagesUrl[0]);
                    mImageLoader.displayImage(u + imagesUrl[0], iv, options);
                    MLog.i("url", "u==1  " + u);
                } else {
                    u = "http://" + QihuaJni.getInstance(null).GetFileServer(imagesUrl[i - 1]);
                    mImageLoader.displayImage(u + imagesUrl[i - 1], iv, options);
                    MLog.i("url", "u==2  " + u);
                }
                imageViews.add(iv);
            }
        } else {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // A single entry equal to this literal shows the bundled banner drawable and hides the
            // mmm layout instead of loading from the network; any other single entry hides the
            // dots and loads that image.
            if (imagesUrl[0].equals("10086")) {
                ImageLoaderUtils.getinstance(context).getImage(iv, "", R.drawable.banner);
                mmm = (LinearLayout) findViewById(R.id.mmm);
                mmm.setVisibility(View.GONE);
            } else {
                ll_dot.setVisibility(View.GONE);
                String u = "http://" + QihuaJni.getInstance(null).GetFileServer(imagesUrl[0]);
                mImageLoader.displayImage(u + imagesUrl[0], iv, options);
            }
            imageViews.add(iv);
        }
    }

    private void showTime(final String[] bannername) {
        vp.setAdapter(kannerPagerAdapter);
        vp.setFocusable(true);
        // Page 0 is the padding copy, so the first real image is page 1.
        vp.setCurrentItem(1);//左滑初始值应为1
        currentItem = 1;
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Dot i is focused when page i + 1 is selected; on padding pages 0 and count + 1
                // no dot matches, so all are blurred until the idle jump.
                for (int i = 0; i < iv_dots.size(); i++) {//设置小圆点的焦点
                    if (i == position - 1) iv_dots.get(i).setImageResource(R.drawable.dot_focus);
                    else iv_dots.get(i).setImageResource(R.drawable.dot_blur);
                }
                if(position==0){
                    bannerText.setText(""+bannername[0]);
                } else {
                    // The caption index is (position - 1) modulo the dot count, so with three
                    // images page 4, the copy of the first, shows caption 0.
                    bannerText.setText(""+bannername[(position - 1)%iv_dots.size()]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case 0://空闲状态
                        // When scrolling stops on a padding page, jump without animation to the
                        // real page it copies (0 to count, count + 1 to 1), then sync currentItem
                        // so auto-play continues from the visible page.
                        if (vp.getCurrentItem() == 0) vp.setCurrentItem(count, false);
                        else if (vp.getCurrentItem() == count + 1) vp.setCurrentItem(1, false);
                        currentItem = vp.getCurrentItem();
                        isAutoPlay = true;
                        break;
                    case 1://手指拖动中
                        isAutoPlay = false;
                        break;
                    case 2://松手后自动滑动中
                        isAutoPlay = true;
                        break;
                }
            }
        });

        if (imageViews.size() > 1) startPlay();//只有一张的时候不自动播放
    }

    private void startPlay() {
        isAutoPlay = true;
        // Removing pending callbacks first keeps a single task chain running when images are set
        // again.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(task, delayTime);
    }

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (isAutoPlay) {
                // Advances one page and wraps from count + 1 back to 1: with count 3, 1→2→3→4,
                // then 4 % 4 + 1 = 1. On the wrap it jumps to page 1 without animation and reruns
                // at once, so the next visible move is an animated step to page 2.
                currentItem = currentItem % (count + 1) + 1;
                if (currentItem == 1) {
                    vp.setCurrentItem(currentItem, false);
                    handler.post(task);
                } else {
                    vp.setCurrentItem(currentItem);
                    handler.postDelayed(task, delayTime);
                }
            } else {
                // While the user drags, the task only reschedules itself so auto-play resumes
                // later.
                handler.postDelayed(task, delayTime);
            }
        }
    };
    public class KannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Includes the padding pages, so the pager can scroll onto them.
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = imageViews.get(position);

            // The click turns the pager position into a slide index: used directly when there is
            // one page, minus one otherwise to skip the leading padding page. It fills a NewsVo
            // from the parallel arrays and passes both the link and the object to WebViewActivity.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NewsVo data = new NewsVo();
                    if(imageViews.size() == 1){
                        if (!imagesUrl[0].equals("10086")){
                            data.ID = position;
                            data.Subject = bannername[position];
                            data.sendName = "";
                            data.Senduser = "";
                            data.PictureFile = imagesUrl[position];
                            data.URL = url[position];
                            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("key_intowebviewpage", url[position]).putExtra("data", data));
                        }
                    }else{
                        data.ID = position-1;
                        data.Subject = bannername[position-1];
                        data.sendName = "";
                        data.Senduser = "";
                        data.PictureFile = imagesUrl[position-1];
                        data.URL = url[position-1];
                        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("key_intowebviewpage", url[position - 1]).putExtra("data", data));
                    }

                }
            });
            // Page views come from imageViews rather than being created here, and destroyItem
            // removes that same instance, so the list owns every page view.
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }
    }

    /**
     * Configures the global ImageLoader singleton: lower thread priority, MD5-named disk cache
     * files, newest requests first and one cached size per image in memory. options show the app
     * icon while loading, for an empty address and on failure, and cache in memory and on disk as
     * RGB_565 bitmaps.
     */
    public void initImageLoader(final Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.qihua_app_icon)//default bitmap
                .showImageForEmptyUri(R.drawable.qihua_app_icon)
                .showImageOnFail(R.drawable.qihua_app_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().init(config);
        mImageLoader = ImageLoader.getInstance();
    }

    public void release(){
        // Stops auto-play and drops the handler; call this once the banner is no longer shown.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

}

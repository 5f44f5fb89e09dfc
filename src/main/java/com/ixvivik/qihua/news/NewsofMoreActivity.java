/*
 * Hosts a tabbed ViewPager with one NewsFragment per news bar. Two fixed bars come first: newest
 * with ID 10086 and hottest with ID 10087. The bars read from DBSevice follow them. Each fragment
 * gets its bar's ID as the newsBarID argument, which NewsFragment uses to choose what to load. The
 * title bar offers back and, unless the two authorization checks both return 0, an add button that
 * opens SetNewsActivity.
 */
package com.ixvivik.qihua.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.jni.QihuaJni;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewsofMoreActivity extends FragmentActivity implements
        View.OnClickListener {

    private List<Fragment> fragments = new ArrayList<Fragment>();
    RelativeLayout titleleft;

    ImageView titleright;
    private LinearLayout ll_news;
    private QihuaJni qihuaJni;
    ArrayList<Companynewsbar> titleName = new ArrayList<Companynewsbar>();
    private DBSevice db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_newsof_more);
        qihuaJni = QIhuaAPP.getContxtQihuajin(this);
        db = QIhuaAPP.getInstance().dbSevice();
        Companynewsbar newestBar = new Companynewsbar();
        Companynewsbar hottestBar = new Companynewsbar();
        newestBar.NewsBarName = "最新";
        hottestBar.NewsBarName = "最热";
        newestBar.NewsBarID = 10086;
        hottestBar.NewsBarID = 10087;
        titleName = db.getNewsTitle();
        // Both bars are inserted at index 0, so the later insert comes first: the tabs read
        // newest, hottest, then the database bars.
        titleName.add(0, hottestBar);
        titleName.add(0, newestBar);

        initView();

    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_btnBack);
        titleright = (ImageView) findViewById(R.id.iv_add);
        // The add button is hidden only when both AuthServiceCreate(2) and GetApproveAuth return
        // 0; otherwise it stays visible.
        if (qihuaJni.AuthServiceCreate(2)==0) {
            if(qihuaJni.GetApproveAuth() == 0){
                titleright.setVisibility(View.GONE);
            }
        }
        ll_news = (LinearLayout) findViewById(R.id.ll_news);
        ll_news.setVisibility(View.GONE);
        titleright.setOnClickListener(this);
        titleleft.setOnClickListener(this);
        // Clearing first keeps fragments the same length as titleName, which both getItem and
        // getCount depend on.
        fragments.clear();

        for (int i = 0; i < titleName.size(); i++) {
            NewsFragment fragment = new NewsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("newsBarID", titleName.get(i).NewsBarID);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        final TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(
                getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                this.finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this, SetNewsActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getCount equals titleName.size(), so any position the pager asks for is already in
            // range and the modulo leaves it unchanged.
            return titleName.get(position % titleName.size()).NewsBarName;
        }

        @Override
        public int getCount() {
            return titleName.size();
        }
    }

}

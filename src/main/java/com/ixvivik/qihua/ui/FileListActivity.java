/*
 * Shows five FileDocomentFragment pages, created with indexes 1 to 5 and titled DOC, PPT, XLS, PDF
 * and TXT, in a ViewPager driven by a sliding tab strip. The pager and tab strip come from the
 * layout, and the fragments and adapter are built in initData. fillView joins them and opens the
 * page the caller asked for. needFilter is read from the intent and exposed through isNeedFilter.
 */
package com.ixvivik.qihua.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.BaseNewActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.fragment.FileDocomentFragment;
import com.ixvivik.qihua.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FileListActivity extends BaseNewActivity {

    private PagerSlidingTabStrip pagerTab;
    private ViewPager viewPager;
    private FragmentViewPagerAdapter adapter;

    private ListView listview;
    private boolean needFilter = false;

    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public void initViewFromXML() {
        setContentView(R.layout.activity_filelist);
        pagerTab = (PagerSlidingTabStrip) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
    }

    @Override
    public void initData() {
        needFilter = getIntent().getBooleanExtra("needFilter", false);
        fragments.add(FileDocomentFragment.newInstance(1));
        fragments.add(FileDocomentFragment.newInstance(2));
        fragments.add(FileDocomentFragment.newInstance(3));
        fragments.add(FileDocomentFragment.newInstance(4));
        fragments.add(FileDocomentFragment.newInstance(5));

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments, new
                String[]{"DOC", "PPT", "XLS", "PDF", "TXT"});
    }

    @Override
    public void fillView() {
        // Needs initViewFromXML and initData to have run first, since viewPager, pagerTab and
        // adapter stay null until then.
        viewPager.setAdapter(adapter);
        pagerTab.setViewPager(viewPager);
        // The type extra is 1-based while pages are 0-based: no extra gives 1 and so page 0 (DOC),
        // and type 4 gives page 3 (PDF).
        viewPager.setCurrentItem(getIntent().getIntExtra("type", 1) - 1);
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public boolean isNeedFilter(){
        return needFilter;
    }
}

/*
 * Pages through fixed guide pages built in code, each a centered text on its own background color.
 * One button either moves to the next page or, on the last page, opens MainActivity and closes the
 * guide. The button label follows the current page through onPageSelected, so swipes and button
 * presses keep it in step. isLastPage decides both the label and what the button does.
 */
package com.ixvivik.qihua.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;

/**
 * First-run guide, opened once by the splash. The user pages through the guide pages (by swiping
 * or with the button, "下一页"); on the last page the button ("立即体验") opens the login screen.
 */
public class NewHandActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parallel to PAGE_COLORS: index i gives page i's text and color, so both arrays must stay the
     * same length. The page count comes from this array.
     */
    private static final int[] PAGE_TEXTS = {R.string.guide_page1, R.string.guide_page2, R.string.guide_page3};
    private static final int[] PAGE_COLORS = {R.color.core_guide1, R.color.core_guide2, R.color.core_guide3};

    private ViewPager pager;
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        setContentView(R.layout.activity_new_hand);
        // Paging sideways must not close the guide.
        setSwipeBackEnable(false);
        pager = (ViewPager) findViewById(R.id.new_hand_pager);
        startButton = (Button) findViewById(R.id.new_hand_start);
        startButton.setOnClickListener(this);
        pager.setAdapter(new GuideAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping and button presses both end here, so the label always matches the page.
                startButton.setText(isLastPage() ? R.string.guide_start : R.string.guide_next);
            }
        });
    }

    private boolean isLastPage() {
        // With three pages, the last index is 2.
        return pager.getCurrentItem() == PAGE_TEXTS.length - 1;
    }

    @Override
    public void onClick(View v) {
        if (!isLastPage()) {
            // Moves one page with the pager's scroll animation; the label then changes in
            // onPageSelected.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            return;
        }
        // Finishing the guide means Back from MainActivity does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TEXTS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built on demand and removed in destroyItem, so only the pages the pager
            // keeps exist at any time.
            TextView page = new TextView(NewHandActivity.this);
            page.setId(R.id.new_hand_page);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(20);
            page.setTextColor(getResources().getColor(R.color.white));
            page.setBackgroundResource(PAGE_COLORS[position]);
            page.setText(PAGE_TEXTS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

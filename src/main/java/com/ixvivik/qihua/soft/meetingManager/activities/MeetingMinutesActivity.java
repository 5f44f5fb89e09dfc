/*
 * Hosts two meeting-minutes lists in a ViewPager, page 0 for the left fragment and page 1 for the
 * right, with two tab texts and a shared search box. Every page change runs setSelect, which
 * restyles the tabs and reloads the current page through refresh. Every edit of the search box
 * also calls refresh. refresh reloads everything when the box is empty and runs a text search on a
 * new thread otherwise. The extra fromValue=100, given at creation or in a new intent, selects
 * page 1.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesLeftFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesRightFragment;

/**
 * 会议纪要：我接收的 / 我编写的两页，带搜索。"fromValue"=100 时打开"我编写的"。
 */
public class MeetingMinutesActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager pager;
    private EditText searchEdit;
    private TextView woshoudaode, wofachude;
    /**
     * Both fragments are created once and returned by the adapter, so refresh can call them
     * directly.
     */
    private MeetingMinutesLeftFragment layoutLeft = new MeetingMinutesLeftFragment();
    private MeetingMinutesRightFragment layoutRight = new MeetingMinutesRightFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_minutes);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        woshoudaode = (TextView) findViewById(R.id.woshoudaode);
        wofachude = (TextView) findViewById(R.id.wofachude);
        woshoudaode.setOnClickListener(this);
        wofachude.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_news);
        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps the other page's fragment alive, so switching pages does not recreate
        // it.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? layoutLeft : layoutRight;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelect(position);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called on every edit, including the clearing done in setSelect, so each change
                // reloads the current page.
                refresh();
            }
        });
        // Any fromValue other than 100, or a missing one, opens page 0.
        int page = getIntent().getIntExtra("fromValue", 0) == 100 ? 1 : 0;
        pager.setCurrentItem(page, false);
        // Called directly because moving to the page that is already current, such as 0, does not
        // fire onPageSelected; this still styles the tabs and loads the list.
        setSelect(page);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getIntExtra("fromValue", 0) == 100) {
            // When page 1 is already shown, no page change will happen, so refresh is called by
            // hand. Otherwise the page change runs setSelect, which reloads.
            if (pager.getCurrentItem() == 1) {
                refresh();
            } else {
                pager.setCurrentItem(1, false);
            }
        }
    }

    /**
     * 当前页按搜索框重新加载：有文字搜索，没有文字全部
     */
    private void refresh() {
        final String text = searchEdit.getText().toString().trim();
        final Fragment fragment = pager.getCurrentItem() == 0 ? layoutLeft : layoutRight;
        // Skips fragments that are not yet attached, for example during onCreate, before the pager
        // has added them.
        if (!fragment.isAdded()) {
            return;
        }
        // An empty or blank-only box reloads the full list with initData on the calling thread.
        if (text.length() == 0) {
            if (fragment == layoutLeft) {
                layoutLeft.initData();
            } else {
                layoutRight.initData();
            }
            return;
        }
        // A search runs searchData on a new thread, one per non-empty edit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fragment == layoutLeft) {
                    layoutLeft.searchData(text);
                } else {
                    layoutRight.searchData(text);
                }
            }
        }).start();
    }

    private void setSelect(int i) {
        woshoudaode.setBackgroundResource(i == 0 ? R.drawable.corners_bgleft : R.drawable.corners_bgleft1);
        woshoudaode.setTextColor(getResources().getColor(i == 0 ? R.color.white : R.color.qihua_blue_style));
        wofachude.setBackgroundResource(i == 1 ? R.drawable.corners_bgright : R.drawable.corners_bgright1);
        wofachude.setTextColor(getResources().getColor(i == 1 ? R.color.white : R.color.qihua_blue_style));
        // Either branch reloads exactly once: clearing the text fires the text watcher, which
        // calls refresh, so refresh is not called here as well.
        if (searchEdit.getText().length() > 0) {
            // 清空搜索框，由输入监听刷新列表
            searchEdit.setText("");
        } else {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.woshoudaode:
                // Tab clicks only move the pager, and the page change does the styling and the
                // reload.
                pager.setCurrentItem(0, false);
                break;
            case R.id.wofachude:
                pager.setCurrentItem(1, false);
                break;
        }
    }
}

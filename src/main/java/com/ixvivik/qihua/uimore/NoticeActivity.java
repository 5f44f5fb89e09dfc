/*
 * Shows announcements on two ViewPager pages, received ones on page 0 (left fragment) and authored
 * ones on page 1 (right fragment), with two tab labels restyled to mirror whichever page is
 * selected. An intent extra "fromValue" equal to NoticeManager.ANNOUNCE opens or switches to page
 * 1, both at first resume and when a new intent arrives. Text typed in the search box is passed to
 * the current page's fragment through searchData, and emptying the box reloads that page through
 * initData. Changing pages clears the search and reloads the new page. Dragging away either badge
 * marks items read and broadcasts a local refresh.
 */
package com.ixvivik.qihua.uimore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.adapter.MyFragmentAdapter;
import com.ixvivik.qihua.fragmentTab.AnnouncementFragmentLeft;
import com.ixvivik.qihua.fragmentTab.AnnouncementFragmentRight;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/*
 * 公告
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener
{

    ViewPager pager;
    /**
     * Tab titles, received first and authored second, indexed by page position.
     */
    private static final String[] CONTEN = new String[]{"我收到的", "我编写的"};
    FragmentAdapter adapter;
    TextView woshoudao, wofachu;

    /**
     * Both fragments are created once with the activity and reused as the pager's pages and as
     * targets of the direct initData and searchData calls.
     */
    AnnouncementFragmentLeft announlayoutLeft = new AnnouncementFragmentLeft();
    AnnouncementFragmentRight announlayoutRight = new AnnouncementFragmentRight();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private WaterDrop txtNewCom, txtNewMes;
    ImageView iv_add;

    RelativeLayout title_btnBack;
    private ClearEditText search_news;//输入关键词搜索框

    /**
     * Set in onCreate and cleared by the first onResume, so the starting page is chosen from the
     * intent only once and not on every return to the activity.
     */
    private boolean isFirstLoad = false;//首次加载

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        QIhuaAPP.destoryActivity("send");
        setContentView(R.layout.activity_notice);
        isFirstLoad = true;
        initView();

        // Must run after initView, because search_news is only assigned there.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0); //强制隐藏键盘
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isFirstLoad)
        {
            isFirstLoad = false;
            // A missing extra yields 0, which takes the page 0 branch.
            int fromId = getIntent().getIntExtra("fromValue", 0);
            if (fromId == NoticeManager.ANNOUNCE)
            {
                // Styling is applied directly in both branches because selecting the page already
                // shown, such as page 0 on a fresh pager, may not fire onPageSelected.
                pager.setCurrentItem(1, false);
                wofachu.setBackgroundResource(R.drawable.corners_bgright);
                wofachu.setTextColor(getResources().getColor(R.color.white));
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudao.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            }
            else
            {
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudao.setTextColor(getResources().getColor(R.color.white));
                wofachu.setBackgroundResource(R.drawable.corners_bgright1);
                wofachu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                pager.setCurrentItem(0, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only ANNOUNCE is acted on; any other value leaves the current page as it is.
        int activeId = intent.getIntExtra("fromValue", 0);
        if (activeId == NoticeManager.ANNOUNCE)
        {
            // If page 1 is already showing, it is reloaded in place; otherwise switching to page 1
            // fires onPageSelected, and setSelect does the reload and styling. isAdded keeps
            // initData from reaching a fragment that is not yet attached.
            if (pager.getCurrentItem() == 1&&announlayoutRight!=null&&announlayoutRight.isAdded())
            {
                announlayoutRight.initData();
            }
            else
            {
                pager.setCurrentItem(1, false);
            }
        }
    }

    private void initView()
    {

        // The list order fixes the page indexes: left fragment at 0, right fragment at 1.
        fragments.clear();
        fragments.add(announlayoutLeft);
        fragments.add(announlayoutRight);

        txtNewCom = (WaterDrop) findViewById(R.id.qihua_my_phone_list_leftRed);
        txtNewMes = (WaterDrop) findViewById(R.id.qihua_my_phone_list_rightRed);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        search_news = (ClearEditText) findViewById(R.id.search_news);

        iv_add.setOnClickListener(this);
        // When the native call with argument 4 returns 0, the add button is hidden, so the compose
        // screen cannot be opened from here.
        if (mQihuaJni.AuthServiceCreate(4) == 0)
        {
            iv_add.setVisibility(View.GONE);
        }

        title_btnBack.setOnClickListener(this);

        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        woshoudao = (TextView) findViewById(R.id.woshoudao);
        woshoudao.setOnClickListener(this);
        wofachu = (TextView) findViewById(R.id.wofachu);
        wofachu.setOnClickListener(this);


        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 exceeds the two pages, so neither fragment is torn down while the other
        // page is shown.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        // The watcher reads pager.getCurrentItem each time the text changes, so it always targets
        // the page showing at that moment.
        initEdit();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int arg0)
            {
                setSelect(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });

        // Dragging the left badge away marks every company notice read in the database, then sends
        // a refresh action through LocalBroadcastManager, which reaches only receivers registered
        // in this app process.
        txtNewCom.setOnDragCompeteListener(new DropCover.OnDragCompeteListener()
        {
            @Override
            public void onDrag()
            {
                dbSevice.updateAllCompanynotice();
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(NoticeActivity.this).sendBroadcast(intent);
            }
        });

        // Same as the left badge, but marks the message list as seen.
        txtNewMes.setOnDragCompeteListener(new DropCover.OnDragCompeteListener()
        {

            @Override
            public void onDrag()
            {
                dbSevice.updateAllMessageListSeeFlagRead();
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(NoticeActivity.this).sendBroadcast(intent);
            }
        });
    }

    /**
     * Highlights the tab for the selected page, clears any search, and reloads that page if its
     * fragment is attached.
     */
    @SuppressLint("NewApi")
    private void setSelect(int arg0)
    {
        switch (arg0)
        {
            case 0:
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudao.setTextColor(getResources().getColor(R.color.white));
                wofachu.setBackgroundResource(R.drawable.corners_bgright1);
                wofachu.setTextColor(getResources().getColor(R.color.qihua_blue_style));

                // Text is cleared only when present. Clearing runs the watcher's empty-text
                // branch, which also reloads the current page and hides the keyboard.
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0)
                {
                    search_news.setText("");
                }
                if (announlayoutLeft.isAdded())
                {
                    announlayoutLeft.initData();
                }
                break;
            case 1:
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudao.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                wofachu.setBackgroundResource(R.drawable.corners_bgright);
                wofachu.setTextColor(getResources().getColor(R.color.white));
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0)
                {
                    search_news.setText("");
                }
                if (announlayoutRight.isAdded())
                {
                    announlayoutRight.initData();
                }
                break;
        }
    }

    class FragmentAdapter extends MyFragmentAdapter
    {

        public FragmentAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            if (position == 0)
            {
                return announlayoutLeft;
            }
            else if (position == 1)
            {
                return announlayoutRight;
            }
            else
            {
                return announlayoutLeft;
            }

        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return CONTEN[position % CONTEN.length].toUpperCase();
        }

        @Override
        public int getCount()
        {
            return CONTEN.length;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }
    }



    /**
     * When the search box has text, clearing it lets the watcher reload the current page.
     * Otherwise the current page is reloaded directly, so either way the list is refreshed after
     * returning from another screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if (!TextUtils.isEmpty(search_news.getText().toString().trim()))
        {
            search_news.setText("");
        }
        else
        {
            if(pager.getCurrentItem() == 0)
            {
                if(announlayoutLeft!=null&&announlayoutLeft.isAdded())
                {
                    announlayoutLeft.initData();
                }

            }
            else if(pager.getCurrentItem() == 1)
            {
                if(announlayoutRight!=null&&announlayoutRight.isAdded())
                {
                    announlayoutRight.initData();
                }
            }
        }
    }

    @Override
    public void onClick(View arg0)
    {
        switch (arg0.getId())
        {
            case R.id.title_btnBack:
                NoticeActivity.this.finish();
                break;
            // The compose screen receives its title and the two hint texts through extras.
            case R.id.iv_add:
                Intent intent = new Intent(NoticeActivity.this, NewSendMessageActivity.class);
                intent.putExtra("title","公告");//标题
                intent.putExtra("titleStr","公告标题");//公告标题文字提示
                intent.putExtra("contentStr","公告内容");//公告内容文字提示
                startActivity(intent);
                break;
            // Tab clicks only switch the page without animation; restyling and reloading follow
            // through onPageSelected.
            case R.id.woshoudao:
                pager.setCurrentItem(0,false);
                break;
            case R.id.wofachu:
                pager.setCurrentItem(1,false);
                break;
            default:
                break;
        }
    }

    /**
     * On ACTION_DOWN, hides the keyboard when the touch falls outside the focused text field, then
     * dispatches normally. Other actions go to the window first and then fall back to the
     * activity's onTouchEvent, the same order Activity uses itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            // getCurrentFocus may return null; isShouldHideInput then returns false, so v is never
            // dereferenced while null.
            if (isShouldHideInput(v, ev))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * window-relative bounds. Example: a field at (20,100), 300 wide and 50 high, gives right 320
     * and bottom 150; a touch at (10,120) returns true, and one at (100,120) returns false. Points
     * exactly on an edge count as outside because the comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event)
    {
        if (v != null && (v instanceof EditText))
        {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)
            {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }
            else
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Whitespace-only text counts as empty after trim. Non-empty text starts a new thread on each
     * change, and that thread reads the box again, so it searches with whatever the box holds when
     * it runs.
     */
    private void initEdit()
    {
        search_news.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0)
                {

                    new Thread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // A page index other than 0 or 1 triggers no search.
                            if (pager.getCurrentItem() == 0)
                            {
                                announlayoutLeft.searchData(search_news.getText().toString().trim());
                            }
                            else if (pager.getCurrentItem() == 1)
                            {
                                announlayoutRight.searchData(search_news.getText().toString().trim());
                            }
                        }
                    }).start();
                }
                else
                {
                    // Emptying the box restores the full list of the current page and closes the
                    // keyboard.
                    if (pager.getCurrentItem() == 0)
                    {
                        announlayoutLeft.initData();
                    }
                    else if (pager.getCurrentItem() == 1)
                    {
                        announlayoutRight.initData();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

}

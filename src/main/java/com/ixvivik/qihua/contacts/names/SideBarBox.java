/*
 * Shows a box with an index letter as its title and a list of surnames below it. setData copies
 * the names, refreshes the list, resizes the box to fit them within two fifths of the screen
 * height and shows it. mHandler hides the box two seconds after setData, and again two seconds
 * after each touch on the list ends; a touch down cancels the pending hide. A tap on a row passes
 * that row's surname to OnFirstNameClickListener.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.customview.waterwave_progress.WidgetUtil;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;

/**
 * 索引字母对应的姓氏列表框，停止触摸2秒后自动隐藏
 */

public class SideBarBox extends LinearLayout {

    private TextView titleView; // 选中的字母
    private ListView listView; // 选中字母对应姓名的列表
    private ArrayList<String> names = new ArrayList<>(); // 某个字母对应的所有姓名
    private SideBarBoxAdapter adapter;
    private float titleH = 0; // 标题的高度
    private float itemH = 0; // 子项目的高度
    private float halfItemH = 0; // 半个子项目的高度
    private float maxH = 0; // 整个SideBarBox的最大高度，为屏幕的五分之二

    private OnFirstNameClickListener onFirstNameClickListener;
    private String letter;

    public SideBarBox(Context context) {
        super(context);
        initView();
    }

    public SideBarBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SideBarBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnFirstNameClickListener(OnFirstNameClickListener onFirstNameClickListener) {
        this.onFirstNameClickListener = onFirstNameClickListener;
    }

    interface OnFirstNameClickListener {
        void onFirstNameClick(String firstName);
    }

    /**
     * 计算某个字体的高度
     */
    private float calcuteHeight(int margin) {

        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(WidgetUtil.sp2px(getContext(), 18));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float h = Math.abs(metrics.bottom - metrics.top);
        h = h + WidgetUtil.Dp2Px(getContext(), margin);
        return h;

    }

    /**
     * 计算半个元素的高度
     */
    private float calcuteHalfItemH() {

        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(WidgetUtil.sp2px(getContext(), 18));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float h = Math.abs(metrics.bottom - metrics.top);
        h = h / 2 + WidgetUtil.Dp2Px(getContext(), 8) + 10;
        return h;
    }

    /**
     * 计算SideBarBox的实际高度
     */
    private float calcuteBoxH() {

        // If every row fits, the box is the title plus all rows; otherwise it holds as many whole
        // rows as fit plus halfItemH. E.g. with maxH 800, titleH 60 and itemH 50, 740 px remain
        // and 14 whole rows fit, so 5 names give 60 + 250 = 310, while 20 names give 14 * 50 + 60
        // = 760 plus halfItemH.
        int count = names.size(); // 含有的item的个数
        float totlomatch = maxH - titleH; // 用于计算能够容纳多少个子项目的高度
        int baseCount = (int) (totlomatch / itemH); // 能够容纳的子项目的最大个数
        float realMaxH = baseCount * itemH + titleH; // 能够容纳的子项目高度

        if (totlomatch < itemH * count)
            realMaxH = realMaxH + halfItemH; // 如果容不下最后一个，就加一半的值
        else realMaxH = titleH + itemH * count;
        return realMaxH;

    }

    private void initView() {

        titleH = calcuteHeight(18);
        itemH = calcuteHeight(16);
        halfItemH = calcuteHalfItemH();
        // The cap is taken once, when the view is built.
        maxH = (float) (ToolUtils.getScreenHeight(getContext()) * (2) / 5);
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.names_side_bar_box, this);
        titleView = (TextView) view.findViewById(R.id.sidebar_box_title);
        listView = (ListView) view.findViewById(R.id.sidebar_box_listview);
        adapter = new SideBarBoxAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onFirstNameClickListener != null) {
                    onFirstNameClickListener.onFirstNameClick(names.get(position));
                }
            }
        });
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        mHandler.removeCallbacksAndMessages(null); // 直接终止掉主动的倒计时
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Lifting or cancelling the touch restarts the two-second hide countdown.
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                        break;
                }

                // Returning false leaves the event to the ListView, so scrolling and row clicks
                // still work.
                return false;

            }
        });

    }

    /**
     * 设置数据
     */
    public void setData(String letter, ArrayList<String> names) {

        this.letter = letter; // 默认选中的字母
        titleView.setText(letter);
        // With null names the title changes but the previous rows stay.
        if (names != null) {
            this.names.clear();
            this.names.addAll(names);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        }

        // 重新计算高度
        float h = calcuteBoxH();
        // The box must already have layout params, as it does inside a parent layout; their height
        // is changed in place.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = (int) h;

        setVisibility(VISIBLE);
        // Clearing pending messages first means repeated setData calls restart the two-second
        // countdown instead of hiding the box early.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(0, 2000);

    }

    class SideBarBoxAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the box's own copy of names, so later changes to the list passed to setData do
            // not show here.
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is built fresh with 18sp centred black text; its 8dp vertical padding is
            // the margin that calcuteHeight(16) counts.
            TextView textView = new TextView(getContext());
            textView.setText(names.get(position));
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            textView.setPadding(0, WidgetUtil.Dp2Px(getContext(), 8), 0,
                    WidgetUtil.Dp2Px(getContext(), 8));
            textView.setLayoutParams(lp);
            return textView;
        }

    }

    /**
     * Created during field initialisation, so it uses the looper of the thread constructing the
     * view; any message, whatever its what value, hides the box.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setVisibility(GONE);
        }
    };
}

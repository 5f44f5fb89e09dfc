/*
 * Shows call-log entries as list rows and narrows them to the digits the user types. The
 * constructor uses one list as both the shown list (data) and the filter source (rawData).
 * getNewData builds a new shown list from the source and stores the match string. getView then
 * draws each row: the call-type prefix, the number with the match highlighted, an avatar or a
 * coloured initial, direction icons and number colours. Taps on a row are passed to
 * CallRowListener by their position in the shown list, so after filtering that position no longer
 * indexes rawData.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Row taps carry the position in data, the possibly filtered list, so the host must look up the
 * Call in the same filtered list.
 */
public class CallPhoneAdapter extends BaseAdapter {

    /** The screen whose call list this is (the call-log screen or the dial tab): it handles the row taps. */
    public interface CallRowListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
        void onRightImageClick(int position);
    }

    /**
     * Receives every click, long click and right-image click that the row listeners forward.
     */
    private CallRowListener mCallPhoneFragment;
    private Context mContext;
    /**
     * The list that getCount, getItem and getView read; getNewData replaces it with a filtered
     * copy.
     */
    private ArrayList<Call> data;
    private DisplayImageOptions options;
    /**
     * The filter source; it starts as the same list object as data, so changes made through
     * setRawData show up in data until getNewData replaces data.
     */
    private ArrayList<Call> rawData;
    private LayoutInflater mInflater;
    /**
     * Set by getNewData through matchPhone; while it is non-null, getView bolds and colours each
     * place it occurs in the number text.
     */
    private String matchStr; //模糊匹配的号码
    public CallPhoneAdapter(Context mContext, ArrayList<Call> data, CallRowListener mCallPhoneFragment) {
        super();
        this.mContext = mContext;
        this.data = data;
        rawData = data;
        this.mCallPhoneFragment = mCallPhoneFragment;


        // Avatar loading shows the default icon while loading, for an empty address and on
        // failure, and caches in memory and on disk; RGB_565 uses two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(
                        R.drawable.moren_icon)
                .showImageOnFail(
                        R.drawable.moren_icon)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    /**
     * Clears and refills the list passed to the constructor, without copying it, then redraws; any
     * filter already applied stays on the old data list until getNewData runs again.
     */
    public void setRawData(ArrayList<Call> rawDatas)  {
        rawData.clear();
        rawData.addAll(rawDatas);
        notifyDataSetChanged();
    }

    /**
     * 从原始list里筛选号码包含number的数据，放到新的list集合中，重新设置数据
     * @param number 匹配的号码
     */
    public void getNewData(String number) {

        // Friends match on their Account, turned into a String by concatenation; other callers
        // match on calluser. For example, number "138" keeps an entry whose calluser is
        // "13800001111", and an empty number keeps every entry.
        ArrayList<Call> list = new ArrayList<Call>();
        for (int i = 0; i < rawData.size();i++) {
            if (rawData.get(i).userInfor == null) {
                if (rawData.get(i).calluser.contains(number)) {
                    list.add(rawData.get(i));
                }
            } else {
                if ((rawData.get(i).userInfor.Account + "").contains(number)) {
                    list.add(rawData.get(i));
                }
            }
        }
        data = list;
        matchPhone(number);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows and never calls getView.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep the ViewHolder stored as their tag, so the lookups below run only when
        // a row is first inflated.
        mInflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.callphone_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rootRel1 = (RelativeLayout)convertView.findViewById(R.id.callphone_item_root1);
            viewHolder.rootRel2 = (RelativeLayout)convertView.findViewById(R.id.callphone_item_root2);
            viewHolder.icon = (RoundImageView)convertView.findViewById(R.id.callphone_item_iconImage);
            viewHolder.name = (TextView)convertView.findViewById(R.id.callphone_item_nameText);
            viewHolder.number = (TextView)convertView.findViewById(R.id.callphone_item_numberText);
            viewHolder.tel = (TextView)convertView.findViewById(R.id.callphone_item_telText);
            viewHolder.time = (TextView)convertView.findViewById(R.id.callphone_item_timeText);
            viewHolder.isComeImage1 = (ImageView)convertView.findViewById(R.id.callphone_item_isComeImage1);
            viewHolder.isComeImage2 = (ImageView)convertView.findViewById(R.id.callphone_item_isComeImage2);
            viewHolder.rightImage = (ImageView)convertView.findViewById(R.id.callphone_item_rightImage);
            viewHolder.rightImage2 = (ImageView)convertView.findViewById(R.id.callphone_item_rightImage2);
            viewHolder.duration = (TextView)convertView.findViewById(R.id.callphone_item_duration);
            viewHolder.imagetext = (TextView)convertView.findViewById(R.id.imagetext);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.time.setText(StringUtils.getNewsData(data.get(position).calltime));

        String phoneNub = "";

        //通话类型
        if (data.get(position).topstn == 0) { //voip
            if (data.get(position).videoflag == 0) {
                phoneNub = "[音频] ";
            } else if (data.get(position).videoflag == 1) {
                phoneNub = "[视频] ";
            }
        } else { //电话
            phoneNub = "[电话] ";
        }
        //通话类型+号码
        if (data.get(position).userInfor != null && phoneVisibleVoip(data.get(position).userInfor)) {
            if (data.get(position).userInfor.SeeFlag == 1) {
                if (data.get(position).topstn == 0) {
                    phoneNub += data.get(position).userInfor.Mobile;
                } else {
                    phoneNub += data.get(position).callnumber;
                }
            } else {
                phoneNub += "";
            }
        } else {
            phoneNub += data.get(position).callnumber;
        }

        // The text can only be empty when there is no prefix and nothing was added after it, so in
        // most rows the tel view stays visible.
        if (TextUtils.isEmpty(phoneNub)) {
            viewHolder.tel.setVisibility(View.GONE);
        } else {
            //号码中存在模糊匹配的部分时高亮显示
            if (matchStr != null && phoneNub.contains(matchStr)) {
                phoneNub = phoneNub.replace(matchStr, "<font color=\"#4cc1d2\"><b>" +
                        matchStr + "</b></font>");
            }
            viewHolder.tel.setText(Html.fromHtml(phoneNub));
            viewHolder.tel.setVisibility(View.VISIBLE);
            viewHolder.tel.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        // Both branches keep rootRel1 and hide rootRel2. A friend gets a loaded avatar image; a
        // non-friend gets the imagetext badge instead.
        UserInfor userInfor = data.get(position).userInfor;
        if (userInfor != null){//设置头像图片
            viewHolder.rootRel1.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.rootRel2.setVisibility(View.GONE);
            viewHolder.imagetext.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(userInfor.user_icon)+ userInfor.user_icon,viewHolder.icon ,options);
        }
        else{ //设置名字的图片
            viewHolder.rootRel1.setVisibility(View.VISIBLE);
            viewHolder.rootRel2.setVisibility(View.GONE);
            viewHolder.imagetext.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.GONE); //gone
            // The badge colour is the last of getCount() draws from nextInt(10), taken modulo 6 to
            // pick one of six drawables. A draw of 7, for example, gives 1, which is green. The
            // colour can change each time the row is rebound.
            int sj = 0; //随机数
            Random ra = new Random();
            //循环随机
            for (int i =0; i<getCount();i++) {
                sj = ra.nextInt(10);
            }
            switch(sj%6){
                case 0:
                    viewHolder.imagetext.setBackgroundResource(R.drawable.color_blue);
                    break;
                case 1:
                    viewHolder.imagetext.setBackgroundResource(R.drawable.color_green);
                    break;
                case 2:
                    viewHolder.imagetext.setBackgroundResource(R.drawable.color_light_blue);
                    break;
                case 3:
                    viewHolder.imagetext.setBackgroundResource(R.drawable.color_orange);
                    break;
                case 4:
                    viewHolder.imagetext.setBackgroundResource(R.drawable.color_yellow);
                    break;
                case 5:
                    viewHolder.imagetext.setBackgroundResource(R.drawable.color_pink);
                    break;

            }
        }
        String name;
        String subStr;
        // With no stored callname, the name comes from the phone contacts for non-friends or from
        // UserInfor.Name for friends, and the badge shows the literal "无". Otherwise the badge
        // shows the first character of callname.
        if (data.get(position).callname.length() == 0) { //没有存储name

            if (data.get(position).userInfor == null) { //非好友
                //查询通讯录中该号码的联系人名字
                name = new InsertPhone().getContactNameByPhoneNumber(mContext,data.get(position).callnumber);
            } else {
                name = data.get(position).userInfor.Name;
            }
            subStr = "无";
        } else {
            name = data.get(position).callname;
            subStr = name.substring(0, 1); //取首个字符
        }

        //设置名字和数量
        viewHolder.name.setText(name + " (" + data.get(position).count + ")");

        viewHolder.imagetext.setText(subStr);

        //通话状态、类型
        if (data.get(position).topstn == 0) { //voip电话
            if (data.get(position).Outcall == 0) { //呼入
                if (data.get(position).status == 0) {

                    viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_lvseboru);
                    viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_lvseboru);
                } else if (data.get(position).status == 1) {

                    viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_hongsheboru);
                    viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_hongsheboru);
                } else if (data.get(position).status == 2) {

                    viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_hongsheboru);
                    viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_hongsheboru);
                }
            } else if (data.get(position).Outcall == 1) { //呼出
                if (data.get(position).status == 0) {

                    viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_lvsebochu);
                    viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_lvsebochu);
                } else if (data.get(position).status == 1) {

                    viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_hongsebochu);
                    viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_hongsebochu);
                } else if (data.get(position).status == 2) {

                    viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_hongsebochu);
                    viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_hongsebochu);
                }
            }

            //通话是否接通
            if (data.get(position).status == 0) { //可接通
                viewHolder.tel.setTextColor(mContext.getResources().getColor(R.color.blue));
            } else if (data.get(position).status == 1) { //短时
                viewHolder.tel.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (data.get(position).status == 2) { //未接通
                viewHolder.tel.setTextColor(mContext.getResources().getColor(R.color.blue));
            } else if (data.get(position).status == 3) { //已拒绝
                viewHolder.tel.setTextColor(mContext.getResources().getColor(R.color.blue));
            }
        } else { //普通电话
            if (data.get(position).Outcall == 1) { //呼出

                viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_lvsebochu);
                viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_lvsebochu);
                viewHolder.tel.setTextColor(mContext.getResources().getColor(R.color.blue)); //可接通
            } else { //呼入

                viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_lvseboru);
                viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_lvseboru);
                viewHolder.tel.setTextColor(mContext.getResources().getColor(R.color.blue)); //可接通
                if (data.get(position).status == 3) { //已拒绝
                    viewHolder.isComeImage1.setImageResource(R.drawable.tonghua_hongsheboru);
                    viewHolder.isComeImage2.setImageResource(R.drawable.tonghua_hongsheboru);
                    viewHolder.tel.setTextColor(mContext.getResources().getColor(R.color.red)); //已拒绝
                }
            }
        }

        //设置点击事件
        viewHolder.rootRel1.setOnClickListener(new RootRelClick(position));
        viewHolder.rootRel2.setOnClickListener(new RootRelClick(position));
        viewHolder.rootRel1.setOnLongClickListener(new RootRelLongClick(position));
        viewHolder.rootRel2.setOnLongClickListener(new RootRelLongClick(position));

        viewHolder.rightImage.setOnClickListener(new RightImageClick(position));
        viewHolder.rightImage2.setOnClickListener(new RightImageClick(position));

        // A nonzero duration is turned into text by Utility.secToTime, but the view stays hidden
        // in both branches.
        if (data.get(position).duration == 0) {
            viewHolder.duration.setVisibility(View.GONE);
        } else {
            viewHolder.duration.setText(Utility.secToTime(data.get(position).duration));
            viewHolder.duration.setVisibility(View.GONE);
            viewHolder.duration.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        return convertView;
    }

    //模糊匹配
    public void matchPhone(String matchStr) {
        this.matchStr = matchStr;
    }

    /**
     * Holds the views found in one inflated row, so later binds can reach them without calling
     * findViewById again.
     */
    class ViewHolder {
        RelativeLayout rootRel1; //有头像
        RelativeLayout rootRel2; //无头像
        RoundImageView icon; //头像
        TextView name; //名字
        TextView number; //号码
        TextView tel; //通话号码和类型：[电话] 、[音频]、[视频]
        TextView time; //通话时间
        ImageView isComeImage1; //是否呼出
        ImageView isComeImage2; //是否呼出
        ImageView rightImage; //转为拨号按钮
        ImageView rightImage2; //转为拨号按钮
        TextView duration; //时间
        TextView imagetext; //没有头像，名字第一个字
    }

    /**
     * Sends taps on either right-hand image to the host with the row position captured at bind
     * time.
     */
    class RightImageClick implements View.OnClickListener {
          int position = 0;
        public RightImageClick(int position) {
            this.position = position;

        }

        @Override
        public void onClick(View view) {
            mCallPhoneFragment.onRightImageClick(position);
        }
    }

    class RootRelLongClick implements View.OnLongClickListener {
        int position;
        public RootRelLongClick(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            mCallPhoneFragment.onItemLongClick(position);
            return true;
        }
    }

    class RootRelClick implements View.OnClickListener {
        int position;
        public RootRelClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            mCallPhoneFragment.onItemClick(position);
        }
    }

    //判断联系人是否暴露了手机号，即是否同意给他人看到自己的手机号
    public boolean phoneVisibleVoip(UserInfor user) {
        boolean pVisible = false;
        if (!TextUtils.isEmpty(user.Mobile)) {
            if (QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(user.UserID,0) != 0) {
                pVisible = true;
            }
        }
        return pVisible;
    }
}

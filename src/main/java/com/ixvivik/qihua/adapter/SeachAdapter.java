/*
 * Shows one list of mixed search results: organization users (UserInfor), chat messages (Message)
 * and personal contacts (SeachAdapter.Call). getView picks the row layout by the item's runtime
 * type. It shows a section header above the first item of each run of the same type, so the caller
 * should group the list by type. Text that contains the string set through searchMatchStr is
 * highlighted. Avatars load through the shared ImageLoader, using a file-server URL that is
 * fetched once and then cached in Url.
 */
package com.ixvivik.qihua.adapter;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class SeachAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference and not copied; getCount and getView read it directly,
     * so the caller must call notifyDataSetChanged after changing it.
     */
    private ArrayList<Object> list;
    private QihuaJni qihuaJni;
    private String Url;
     /**
      * Every avatar shows moren_icon while loading, for an empty URI and on failure, is cached in
      * memory and on disk, and is decoded as RGB_565.
      */
     protected DisplayImageOptions options;
    private ImageLoader imageLoader =ImageLoader.getInstance();
    /**
     * Search text to highlight; it stays null until searchMatchStr is called, and then no
     * highlighting happens.
     */
    private  String	matchStr;

    public SeachAdapter(ArrayList<Object> list, QihuaJni qihuaJni) {
        super();
        this.list = list;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.qihuaJni = qihuaJni;
    }

    /**
     * Only stores the text; the caller must refresh the list for rows already on screen to pick it
     * up.
     */
    public void searchMatchStr(String matchStr)
    {
        this.matchStr=matchStr;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;

        // The holder is tagged onto each inflated row, so a recycled convertView skips the
        // findViewById lookups.
        if (convertView == null) {

            viewHold = new ViewHold();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_adapter, null,false);
            viewHold.imgHead= (RoundImageView) convertView.findViewById(R.id.imgHead);
            viewHold.txtTitle= (TextView) convertView.findViewById(R.id.txtTitle);
            viewHold.txtHead = (TextView) convertView.findViewById(R.id.txtHead);
            viewHold.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        if (list.get(position) instanceof UserInfor) {


            // The header is shown when the row is first in the list or the previous item has a
            // different type, and hidden inside a run. For example, [UserInfor, UserInfor,
            // Message] shows headers at positions 0 and 2 only.
            if(position==0)
            {
                viewHold.txtTitle.setVisibility(View.VISIBLE);
                viewHold.txtTitle.setText("组织");
            }else {
              if ((list.get(position-1) instanceof UserInfor))
              {
                  viewHold.txtTitle.setVisibility(View.GONE);
              }else
              {
                  viewHold.txtTitle.setVisibility(View.VISIBLE);
                  viewHold.txtTitle.setText("组织");
              }
            }
            UserInfor user = (UserInfor) list.get(position);
            viewHold.txtContent.setVisibility(View.VISIBLE);
            // Both the name and the mobile number pass through setMatchText, so the search text is
            // highlighted in either one.
            setMatchText(viewHold.txtHead,user.Name,matchStr);
            setMatchText(viewHold.txtContent,user.Mobile,matchStr);
            imageLoader.displayImage(getSeverUrl(user.user_icon)+user.user_icon,viewHold.imgHead,options);
        } else if (list.get(position) instanceof Message) {
            viewHold.txtContent.setVisibility(View.VISIBLE);
            if(position==0)
            {
                viewHold.txtTitle.setVisibility(View.VISIBLE);
                viewHold.txtTitle.setText("消息");
            }else {
                if ((list.get(position-1) instanceof Message))
                {
                    viewHold.txtTitle.setVisibility(View.GONE);
                }else
                {
                    viewHold.txtTitle.setVisibility(View.VISIBLE);
                    viewHold.txtTitle.setText("消息");
                }
            }

            Message user = (Message) list.get(position);
            // When issend is 1 the row shows the recipient touser; otherwise it shows the sender's
            // name and icon taken from userInfor.
            if(user.issend.intValue()==1)
            {
                viewHold.txtHead.setText(user.touser);
                viewHold.txtContent.setText(user.content);
                imageLoader.displayImage(getSeverUrl(""+"")+"",viewHold.imgHead,options);
            }else
            {
                viewHold.txtHead.setText(user.userInfor.Name);
                viewHold.txtContent.setText(user.content);
                imageLoader.displayImage(getSeverUrl(""+user.userInfor.user_icon)+user.userInfor.user_icon,viewHold.imgHead,options);
            }

        }else if (list.get(position) instanceof Call) {
            // The avatar is loaded from an empty URI, so the options show the default icon and no
            // earlier avatar stays on a recycled row.
            imageLoader.displayImage("",viewHold.imgHead,options);
            Call call = (Call) list.get(position);

            if(position==0)
            {
                viewHold.txtTitle.setVisibility(View.VISIBLE);
                viewHold.txtTitle.setText("个人");
            }else {
                if ((list.get(position-1) instanceof Call))
                {
                    viewHold.txtTitle.setVisibility(View.GONE);
                }else
                {
                    viewHold.txtTitle.setVisibility(View.VISIBLE);
                    viewHold.txtTitle.setText("个人");
                }
            }
            viewHold.txtContent.setText(call.phoneNumber);
            viewHold.txtHead .setText(call.name);
        }
        return convertView;
    }

    public class ViewHold {
        public RoundImageView imgHead;
        public TextView txtTitle;
        public TextView txtHead;
        public TextView txtContent;


    }

    /**
     * Url is built on the first call from the JNI file-server lookup. Later calls return the
     * cached value, and skip their iconid, for as long as it is at least 5 characters long.
     */
    public String getSeverUrl(String iconid) {
        if (Url == null||Url.length()<5) {
            Url = "http://" + qihuaJni.GetFileServer(""+iconid);
        }
        return Url;
    }


    /**
     * 将文本中与匹配字符串相同的部分高亮后显示到TextView中
     * @param tv
     * @param content
     * @param reg
     */
    public void setMatchText(TextView tv , String content, String reg) {
        // Each occurrence of reg is wrapped in bold colored font tags before HTML parsing. For
        // example, content "13800" with reg "38" becomes 1<font ...><b>38</b></font>00.
        if(reg != null && content != null && content.contains(reg)) {
            content = content.replace(reg, "<font color=\"#4cc1d2\"><b>" + reg + "</b></font>");
        }

        // A null content, or the literal text "null", is shown as an empty TextView.
        tv.setText(Html.fromHtml(content == null ? "" : (content== null ? "" :("null".equals(content) ? "" : content))));
    }

    /**
     * A plain holder for a personal contact row; getView reads only name and phoneNumber.
     */
    public static class Call {
        public String name;
        public String phoneNumber;
        public long date;
        public long duration;
        public int type;
    }
}

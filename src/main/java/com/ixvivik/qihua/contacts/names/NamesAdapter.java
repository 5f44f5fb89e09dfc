/*
 * Binds NameNode rows to the contacts list. Each row gets an avatar through Universal Image
 * Loader, a name, department text, and a letter header shown only on the first row of a section.
 * The call button reloads the user from the database service by ID and opens a shared call popup.
 * getPositionForSection lets the fragment map a side-bar letter to the first row with that letter.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.MakeCallPopupWindow;

import java.util.ArrayList;

public class NamesAdapter extends BaseAdapter {

    private Context context;
    /**
     * The fragment's own list, held by reference; the fragment refills it and calls
     * notifyDataSetChanged.
     */
    private ArrayList<NameNode> nameNodes;

    private DBSevice dbSevice;
    private MakeCallPopupWindow makeCallPopupWindow;

    protected DisplayImageOptions options;


    public NamesAdapter(Context context, ArrayList<NameNode> nameNodes, DBSevice dbSevice) {
        this.context = context;
        this.nameNodes = nameNodes;
        this.dbSevice = dbSevice;



        // One popup per adapter, reused by every row's call button.
        makeCallPopupWindow = new MakeCallPopupWindow(context, QihuaJni.getInstance(QIhuaAPP.getInstance()));

        // Loading, empty-URI and failure all show the default icon. Images are cached in memory
        // and on disk and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)//正在加载中的图片
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return nameNodes == null ? 0 : nameNodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the NameNode.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated row and stored in its tag; recycled rows
        // reuse the stored holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_names, null);
            viewHolder.names_item_character = (TextView) convertView.findViewById(R.id.names_item_character);
            viewHolder.names_item_avatar = (ImageView) convertView.findViewById(R.id.names_item_avatar);
            viewHolder.names_item_name = (TextView) convertView.findViewById(R.id.names_item_name);
            viewHolder.names_item_position = (TextView) convertView.findViewById(R.id.names_item_position);
            viewHolder.names_item__call = (ImageView) convertView.findViewById(R.id.names_item__call);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        final NameNode nameNode = nameNodes.get(position);

        configView(viewHolder, nameNode);

        // The listener is set again on each bind, so a recycled button acts on the current row's
        // node.
        viewHolder.names_item__call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads fresh UserInfor from the database by ID instead of using the node's copy,
                // so nameNode.userInfor must be non-null.
                UserInfor userInfor = dbSevice.getUserInfor(nameNode.userInfor.UserID);
                makeCallPopupWindow.showMakeCallPopup(v, userInfor);
            }
        });
        return convertView;
    }

    private void configView(ViewHolder viewHolder, NameNode nameNode) {


        // Every field is rewritten on bind, header visibility included, so a recycled row never
        // keeps a stale header.
        ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(nameNode.userInfor.user_icon) + nameNode.userInfor.user_icon, viewHolder.names_item_avatar, options);
        viewHolder.names_item_name.setText(nameNode.userInfor.Name);
        viewHolder.names_item_position.setText(nameNode.deptStr);
        // With flags set this way, rows lettered A, A, B show headers on rows 0 and 2 only.
        if (nameNode.isFirstSection) {
            viewHolder.names_item_character.setVisibility(View.VISIBLE);
            viewHolder.names_item_character.setText(nameNode.letter);
        } else {
            viewHolder.names_item_character.setVisibility(View.GONE);
        }
    }

    /**
     * 根据首字母获取其第一次出现的位置，找不到时返回-1
     */
    public int getPositionForSection(String letter) {
        // A linear scan where the first match wins. Letters A, B, B with "B" give 1; no match
        // gives -1. Every node's letter must be non-null.
        int position = -1;
        int len = nameNodes.size();
        for (int i = 0; i < len; i++) {
            if (nameNodes.get(i).letter.equals(letter)) {
                position = i;
                break;
            }
        }
        return position;
    }
    class ViewHolder {
        TextView names_item_character; // 首字母
        ImageView names_item_avatar; // 头像
        TextView names_item_name; // 用户名
        TextView names_item_position; // 职位
        ImageView names_item__call;//呼叫
    }
}

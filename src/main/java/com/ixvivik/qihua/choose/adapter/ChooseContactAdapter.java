/*
 * Binds a letter-sorted list of phone contacts to rows that show a coloured initial, an optional
 * letter header and a checkbox. Each contact is keyed by the first number in its numberList.
 * ChooseContactManager supplies whether that number is checked or enabled and records changes.
 * OnChooseListener enforces the selection cap, receives the changed number and refreshes the
 * chosen-count label. Headers come from the SectionIndexer pair, which matches a row's sort letter
 * against the first row carrying the same letter.
 */
package com.ixvivik.qihua.choose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.choose.manager.ChooseContactManager;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChooseContactAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> list = null;
    private Context context;
    private OnChooseListener onChooseListener;
    private ChooseContactManager chooseContactManager;

    public ChooseContactAdapter(Context context, List<SortModel> list,
                                OnChooseListener onChooseListener,
                                ChooseContactManager chooseContactManager) {
        this.context = context;
        this.list = list;
        this.onChooseListener = onChooseListener;
        this.chooseContactManager = chooseContactManager;
    }




    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder viewHolder;
        final SortModel mContent = list.get(position);

        // Rows are recycled: a new view stores its ViewHolder as the tag, and a reused view gets
        // its holder back from that tag, so every field below must be reset on each bind.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item1, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.person_name = (TextView) view.findViewById(R.id.person_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.callImage = (ImageView) view.findViewById(R.id.tel_item_call);
            viewHolder.contacts_allCheck = (CheckBox) view.findViewById(R.id.contacts_allCheck);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only the draw from the last loop pass is kept, so the initial's background is picked at
        // random among six colours each time a row is bound and can change when a row scrolls back
        // into view.
        int sj = 0;
        Random ra = new Random();
        for (int i = 0; i < getCount(); i++) {
            sj = ra.nextInt(10);
        }

        switch (sj % 6) {
            case 0:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_blue);
                break;
            case 1:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_green);
                break;
            case 2:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_light_blue);
                break;
            case 3:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_orange);
                break;
            case 4:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_yellow);
                break;
            case 5:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_pink);
                break;
        }
        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // E.g. with sort letters A, A, B the header shows on rows 0 and 2 and is hidden on row
            // 1, because its letter first appears at row 0.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.sortLetters);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        // The name must be non-empty, since its first character becomes the initial.
        viewHolder.tvTitle.setText(list.get(position).name.substring(0, 1));
        viewHolder.person_name.setText(list.get(position).name);
        final SortModel model = list.get(position);
        // Only a contact's first number is used: it is the key for checked and enabled state and
        // the account reported on change, so numberList must hold at least one entry.
        final PhoneNumber phonenum = model.numberList.get(0);
        viewHolder.contacts_allCheck.setChecked(this.chooseContactManager.isContactChecked(phonenum.number));

        if(this.chooseContactManager.isNodeEnable(phonenum.number)) {
            viewHolder.contacts_allCheck.setEnabled(true);
            viewHolder.contacts_allCheck.setButtonDrawable(R.drawable.checkbox_selector);
        } else {
            viewHolder.contacts_allCheck.setEnabled(false);
            viewHolder.contacts_allCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }

        // A new listener is attached on every bind, replacing the one left on a recycled view, so
        // a click always acts on the current position.
        viewHolder.contacts_allCheck
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        final CheckBox box = (CheckBox) v;
                        final SortModel model = list.get(position);
                        final PhoneNumber phonenum = model.numberList.get(0);
                        // The box has already toggled when onClick runs, so isChecked is the
                        // requested new state. Only checking is tested against the cap, with one
                        // added contact, and a refused check is undone before anything is
                        // recorded.
                        if (box.isChecked()) {
                            if(ChooseContactAdapter.this.onChooseListener.isSetMaxChosenSize()) {
                                if(ChooseContactAdapter.this.onChooseListener.outOfMaxChosenSize(1)) {
                                    Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                                    box.setChecked(false);
                                    return;
                                }
                            }
                        }


                        // The manager is updated first, then the listener gets a one-item list
                        // holding the number, then the count label is refreshed.
                        chooseContactManager.dealChecked(phonenum.number, box.isChecked());

                        ArrayList<String> accounts = new ArrayList<>();
                        accounts.add(phonenum.number);
                         ChooseContactAdapter.this.onChooseListener.notifyChosenChange(accounts, box.isChecked(),
                                OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_CONTACT);
                        ChooseContactAdapter.this.onChooseListener.setChosenUserCountLabel();
                    }
                });
        return view;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans linearly for the first row whose upper-cased sort letter equals section; e.g.
        // letters A, A, B with section 'B' give 2, and -1 means no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw first character of sortLetters, so sortLetters must be non-empty.
        return list.get(position).sortLetters.charAt(0);
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // E.g. " bob" gives "B" and "3x" gives "#"; a blank string has no first character to take.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    public Object[] getSections() {
        return null;
    }

    class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView person_name;
        ImageView callImage;
        CheckBox contacts_allCheck;
    }

}

/*
 * Backs a single-choice list of filter names. The adapter holds the chosen index, and each row is
 * the platform single-choice CheckedTextView, checked only when its position equals that index.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Single-choice list of filter names; the selected one is checked.
 */
public class AppMessageFilterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> filters;
    /**
     * This is an index into filters; the first entry starts out checked.
     */
    private int selected = 0;

    public AppMessageFilterAdapter(Context context, ArrayList<String> filters) {
        this.context = context;
        this.filters = filters;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Redrawing the rows clears the old check mark and shows the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        // The root of the single-choice layout is a CheckedTextView, so a recycled view can be
        // cast directly.
        CheckedTextView text = (CheckedTextView) convertView;
        text.setText(filters.get(position));
        text.setChecked(position == selected);
        return convertView;
    }
}

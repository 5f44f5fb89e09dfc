/*
 * Shows drivers with name, mobile and a checkbox, and keeps at most one checked by remembering the
 * chosen userid in checkIdTag. Each getView fills in missing user info from the database service,
 * then ticks the row whose userid equals checkIdTag. A click rewrites checkIdTag and redraws the
 * list, so every row re-evaluates its tick. setList swaps the data and redraws, but checkIdTag is
 * kept, so a previously chosen id stays selected if it appears in the new list.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowDriver;

import java.util.List;

/**
 * 驾驶员列表，单选；getCheckIdTag 返回选中驾驶员的 userid，未选为 0
 */
public class ChooseDriverAdapter extends BaseAdapter {
    private Context context;
    private List<FlowDriver> list;
    /**
     * 0 means nothing chosen. Only one id is stored, which is what makes the choice single.
     */
    private int checkIdTag = 0;

    public ChooseDriverAdapter(Context context, List<FlowDriver> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<FlowDriver> list) {
        this.list = list;
        // Redraws at once, so the rows and getCount reflect the new list.
        notifyDataSetChanged();
    }

    public int getCheckIdTag() {
        return checkIdTag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_driver, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.driver_name);
            holder.mobile = (TextView) convertView.findViewById(R.id.driver_mobile);
            holder.check = (CheckBox) convertView.findViewById(R.id.driver_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FlowDriver driver = list.get(position);
        // Looks up the user only once per driver: the result is stored on the FlowDriver itself,
        // so later redraws skip the database. A lookup that returns null is retried on the next
        // draw.
        if (driver.userInfor == null) {
            driver.userInfor = QIhuaAPP.getInstance().dbSevice().getUserInfor(driver.userid);
        }
        holder.name.setText(driver.userInfor == null ? "" : driver.userInfor.Name);
        holder.mobile.setText(driver.userInfor == null ? "" : driver.userInfor.Mobile);
        // Rows are recycled, so the tick is recomputed from checkIdTag every time instead of being
        // left from the row's previous driver.
        holder.check.setChecked(driver.userid == checkIdTag);
        // A new listener is attached on every getView so a recycled checkbox acts for the driver
        // now shown.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking the chosen box clears the choice to 0. Checking another box replaces
                // it, and notifyDataSetChanged then unticks the old row.
                checkIdTag = ((CheckBox) v).isChecked() ? driver.userid : 0;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView mobile;
        CheckBox check;
    }
}

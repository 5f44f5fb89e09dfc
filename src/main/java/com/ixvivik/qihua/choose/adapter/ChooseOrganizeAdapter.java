/*
 * Renders an organisation tree for the people picker, where each TreeNode holds either a
 * Department or a UserInfor in its id field. Tree structure and check state come from the
 * ChooseOrganizeManager's tree state manager, which the base adapter receives at construction.
 * configView draws either a department row with an expand arrow and its own checkbox, or a user
 * row with name, post, department path, avatar and a separate checkbox. A click passes the cap and
 * permission checks in CheckboxClickListener. Then checkNode changes the tree and reports to
 * OnChooseListener only the accounts whose chosen state actually changed.
 */
package com.ixvivik.qihua.choose.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.choose.manager.ChooseOrganizeManager;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.treeview.AbstractTreeViewAdapter;
import com.ixvivik.qihua.treeview.TreeNode;
import com.ixvivik.qihua.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Set;

public class ChooseOrganizeAdapter extends AbstractTreeViewAdapter<Object> {

    private OnChooseListener onChooseListener;
    private ChooseOrganizeManager chooseManager;

    public ChooseOrganizeAdapter(Context context, ChooseOrganizeManager chooseManager, OnChooseListener onChooseListener) {
        super(context, chooseManager.getTreeStateManager());
        this.onChooseListener = onChooseListener;
        this.chooseManager = chooseManager;
    }

    @Override
    public int getItemResource() {
        return R.layout.activity_organize_fragment_item2;
    }


    @Override
    public Object initViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.sanjiao = (ImageView)convertView.findViewById(R.id.sanjiao);
        viewHolder.imgIcon = (ImageView)convertView.findViewById(R.id.imgHead);
        viewHolder.pName = (TextView)convertView.findViewById(R.id.pName);
        viewHolder.child_post = (TextView)convertView.findViewById(R.id.child_post);
        viewHolder.cName = (TextView)convertView.findViewById(R.id.cName);
        viewHolder.cpost = (TextView)convertView.findViewById(R.id.cpost);
        viewHolder.ll = (LinearLayout)convertView.findViewById(R.id.ll);
        viewHolder.childCheck = (CheckBox)convertView.findViewById(R.id.childCheck);
        viewHolder.pCheck = (CheckBox)convertView.findViewById(R.id.pCheck);
        return viewHolder;
    }



    @Override
    protected void configView(int i, View convertView, Object viewHolder) {
        ViewHolder holder = (ViewHolder)viewHolder;
        // Resets to department-row defaults first, because a recycled view may still show the user
        // layout.
        holder.sanjiao.setVisibility(View.VISIBLE);
        holder.pName.setVisibility(View.VISIBLE);
        holder.pCheck.setVisibility(View.VISIBLE);
        holder.ll.setVisibility(View.GONE);
        TreeNode<Object> treeNode = getItem(i);
        // A disabled node disables and greys out both checkboxes, whichever one the row ends up
        // showing.
        if(treeNode.enable) {
            holder.pCheck.setEnabled(true);
            holder.childCheck.setEnabled(true);
            holder.pCheck.setButtonDrawable(R.drawable.checkbox_selector);
            holder.childCheck.setButtonDrawable(R.drawable.checkbox_selector);
        } else {
            holder.pCheck.setEnabled(false);
            holder.childCheck.setEnabled(false);
            holder.pCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            holder.childCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }


        Object id = treeNode.id;
        if (id instanceof Department) {
            Department dept = (Department)id;
            holder.pName.setText(dept.Deptname);
            // The first row gets no expand arrow; on other rows the arrow shows tree_ex when
            // expanded and tree_ec when collapsed.
            if (i == 0) {
                holder.sanjiao.setVisibility(View.GONE);
            } else {
                holder.sanjiao.setVisibility(View.VISIBLE);
            }

            holder.pName.setVisibility(View.VISIBLE);
            holder.pCheck.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);

            if (treeNode.expanded) {
                holder.sanjiao.setImageResource(R.drawable.tree_ex);
            } else {
                holder.sanjiao.setImageResource(R.drawable.tree_ec);
            }

            holder.pCheck.setChecked(treeNode.isChecked());
        } else {
            // Any id that is not a Department is treated as a UserInfor.
            UserInfor user = (UserInfor)id;
            holder.sanjiao.setVisibility(View.GONE);
            holder.pName.setVisibility(View.GONE);
            holder.pCheck.setVisibility(View.GONE);
            holder.ll.setVisibility(View.VISIBLE);
            holder.cName.setText(user.Name);
            holder.childCheck.setChecked(treeNode.isChecked());
            // Posts longer than 7 characters are cut to 7 plus "..."; e.g. a 10-character post
            // shows its first 7 characters followed by the dots.
            if(user!=null&&user.Position.length() > 7){
                holder.cpost.setText(user.Position.substring(0, 7) + "...");
            }else{
                holder.cpost.setText(user.Position);
            }

            holder.child_post.setText(QihuaJni.getInstance(QIhuaAPP.getInstance()).GetDepartmentDisplayAll(user.deptid));
            ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, QIhuaAPP.getSeverUrl(user.user_icon)+user.user_icon, R.drawable.moren_icon);
        }
            // Both checkboxes get a listener for this node, so whichever one is visible reports
            // the same node.
            holder.childCheck.setOnClickListener(new CheckboxClickListener(treeNode));
            holder.pCheck.setOnClickListener(new CheckboxClickListener(treeNode));


    }





    /**
     * Works by diffing snapshots: chosen accounts are read before and after checkTreeNode with the
     * same disable flag, and the difference is what gets reported. E.g. checking a department
     * holding c and d while a and b are chosen gives before {a, b} and after {a, b, c, d}, so [c,
     * d] is reported. Unchecking from {a, b, c} down to {a} reports [b, c].
     */
    private void checkNode(TreeNode<Object> treeNode, boolean isChecked) {
        Set<String> beforeAccounts = chooseManager.getChosenUserAccount(onChooseListener.calculateDisableUser());
        chooseManager.checkTreeNode(treeNode, isChecked);
        Set<String> endAccounts = chooseManager.getChosenUserAccount(onChooseListener.calculateDisableUser());

        ArrayList<String> addAccounts = new ArrayList<String>();
        if (isChecked) {
            endAccounts.removeAll(beforeAccounts);
            addAccounts.addAll(endAccounts);
        } else {
            beforeAccounts.removeAll(endAccounts);
            addAccounts.addAll(beforeAccounts);
        }
        onChooseListener.notifyChosenChange(addAccounts, isChecked, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE);
    }


    class ViewHolder{
        ImageView sanjiao,imgIcon;
        TextView pName;
        TextView child_post;
        TextView cName;
        TextView cpost;
        LinearLayout ll;
        CheckBox childCheck,pCheck;

    }

    /**
     * Holds the node the row showed when it was bound, so a click applies to that node even though
     * row views are reused for other nodes.
     */
    class CheckboxClickListener implements View.OnClickListener {

        private TreeNode<Object> treeNode;

        public CheckboxClickListener(TreeNode<Object> treeNode) {
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(View v) {
            final CheckBox box = (CheckBox) v;
            // Only checking is gated. The cap test uses the size the tree state manager reports
            // for this node, and a user node must also pass isUserAllowToChoose. Either refusal
            // unticks the box and returns before the tree or the label changes.
            if (box.isChecked()) {
                if (onChooseListener.isSetMaxChosenSize()) {
                    int tempChosenSize = treeStateManager.getTempChosenSize(treeNode);
                    if (onChooseListener.outOfMaxChosenSize(tempChosenSize)) {
                        Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                        box.setChecked(false);
                        return;
                    }
                }
                if (treeNode.id instanceof UserInfor) {
                    if (!onChooseListener.isUserAllowToChoose((UserInfor) treeNode.id)) {
                        box.setChecked(false);
                        return;
                    }
                }

                checkNode(treeNode, box.isChecked());
                onChooseListener.setChosenUserCountLabel();
            } else {
                checkNode(treeNode, box.isChecked());
                onChooseListener.setChosenUserCountLabel();
            }
            onChooseListener.setChosenUserCountLabel();
        }
    }

}

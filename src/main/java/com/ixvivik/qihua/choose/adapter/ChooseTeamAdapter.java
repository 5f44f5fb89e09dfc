/*
 * Drives a selectable organisation tree shown as a flat list. nodes holds the rows currently
 * visible and allNodes every group, user and contact, both taken from the ChooseTeamManager.
 * Tapping a group row expands or collapses it by inserting or removing its direct children in
 * nodes. Checkbox taps are validated against the OnChooseListener's rules, flip the node's
 * isChoosed flag and let the manager update chosen users and group states. The changed accounts
 * are then reported to the listener, split into internal users and external contacts.
 */
package com.ixvivik.qihua.choose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.choose.manager.ChooseTeamManager;
import com.ixvivik.qihua.choose.manager.TeamNode;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

/**
 * 组织树适配器 </br>
 * */
public class ChooseTeamAdapter extends BaseAdapter {
	
	/**
	 * Visible rows in display order, which refData edits in place; allNodes below is the full
	 * tree, searched by parentId for children and by account for duplicates of one person.
	 */
	private ArrayList<TeamNode> nodes = new ArrayList<TeamNode>();
	private ArrayList<TeamNode> allNodes = new ArrayList<TeamNode>();
	private Context context;
	private ChooseTeamManager chooseTeamManager;
	private OnChooseListener onChooseListener;
	private DBSevice dbSevice;
	
	public ChooseTeamAdapter(Context context, ChooseTeamManager chooseTeamManager
			, OnChooseListener onChooseListener) {
		
        this.context = context;  
        this.chooseTeamManager = chooseTeamManager;
        this.onChooseListener = onChooseListener;
		dbSevice = QIhuaAPP.getInstance().dbSevice();
        // Replaces the empty lists from the field initialisers with the ones the manager returns.
        nodes = chooseTeamManager.getNodes();
        allNodes = chooseTeamManager.getAllNodes();
	}
	
	@Override
	public int getCount() {
		
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.commongroup, null);
			viewHolder = new ViewHolder();
			viewHolder.sanjiao=(ImageView)convertView.findViewById(R.id.sanjiao);
			viewHolder.imgIcon=(RoundImageView) convertView
					.findViewById(R.id.imgHead);
			viewHolder.txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			viewHolder.txtContent = (TextView) convertView
					.findViewById(R.id.txtContet);
			viewHolder.txt_post=(TextView)convertView.findViewById(R.id.txt_post);
			viewHolder.textView=(TextView)convertView.findViewById(R.id.tree_view_item_name);
			viewHolder.ll=(LinearLayout)convertView.findViewById(R.id.ll);
			viewHolder.childCheck=(CheckBox)convertView.findViewById(R.id.Check1);
			viewHolder.groupCheck=(CheckBox)convertView.findViewById(R.id.Check2);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		TeamNode node = nodes.get(position);
		
		// 设置为disable状态
		if (node.enable) {
			
			// Disabled nodes get both checkboxes disabled and the disable drawable. Both states
			// are reset in each branch because recycled views keep whatever they were last given.
			viewHolder.groupCheck.setEnabled(true);
			viewHolder.childCheck.setEnabled(true);
			viewHolder.groupCheck.setButtonDrawable(R.drawable.checkbox_selector);
			viewHolder.childCheck.setButtonDrawable(R.drawable.checkbox_selector);
		} else {
			
			viewHolder.groupCheck.setEnabled(false);
			viewHolder.childCheck.setEnabled(false);
			viewHolder.groupCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
			viewHolder.childCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
		}
		
		// Group rows show the checkbox, triangle and name; their checked state is asked of the
		// manager on each bind rather than read from the node.
		if(node.isgroup){
			
			viewHolder.groupCheck.setVisibility(View.VISIBLE);
			viewHolder.childCheck.setVisibility(View.GONE);
			
			// 是否选中
			viewHolder.groupCheck.setChecked(chooseTeamManager.isGroupNodeChecked(node));
			
			// The triangle icon follows node.expand, which row taps toggle.
			if(node.expand)
			  viewHolder.sanjiao.setImageResource(R.drawable.tree_ex);
			else
			  viewHolder.sanjiao.setImageResource(R.drawable.tree_ec);
			viewHolder.textView.setText(node.name);
			viewHolder.textView.setVisibility(View.VISIBLE);
			viewHolder.sanjiao.setVisibility(View.VISIBLE);
			viewHolder.ll.setVisibility(View.GONE);
		}else{
			
			viewHolder.groupCheck.setVisibility(View.GONE);
			viewHolder.childCheck.setVisibility(View.VISIBLE);
			
			// User rows likewise take their checked state from the manager, not from
			// node.isChoosed.
			viewHolder.childCheck.setChecked(chooseTeamManager.isUserNodeChecked(node));
			
			viewHolder.sanjiao.setVisibility(View.GONE);
			viewHolder.textView.setVisibility(View.GONE);
			viewHolder.ll.setVisibility(View.VISIBLE);
			
			// 内部用户
			if(node.isInCompany==0){ 
				// isInCompany 0 marks an internal user, whose record is read from the database on
				// each bind. Storing it in node.userInfor lets the child checkbox handler pass it
				// to isUserAllowToChoose.
				UserInfor user = dbSevice.getUserInfor(node.account);
				if (user != null) {
					node.userInfor = user;
					ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(viewHolder.imgIcon,QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, R.drawable.moren_icon);
					viewHolder.txtContent.setText(dbSevice.getUserDeptStrDisplay(user.UserID));
					if(user.Position.length() > 9){
						viewHolder.txt_post.setText(user.Position.substring(0, 9)+"...");
					}else{
						viewHolder.txt_post.setText(user.Position);
					}
				}
			}
			else{				// 外部联系人
				viewHolder.txtContent.setText(node.account);
				viewHolder.txt_post.setText("");
				// External contacts get a colour block picked by row position modulo 6, e.g. row 7
				// gives 1 and the green drawable; the default case is not reached for non-negative
				// positions.
				switch (position % 6) {
					case 0:
						viewHolder.imgIcon.setImageResource(R.drawable.color_blue);
						break;
					case 1:
						viewHolder.imgIcon.setImageResource(R.drawable.color_green);
						break;
					case 2:
						viewHolder.imgIcon.setImageResource(R.drawable.color_light_blue);
						break;
					case 3:
						viewHolder.imgIcon.setImageResource(R.drawable.color_orange);
						break;
					case 4:
						viewHolder.imgIcon.setImageResource(R.drawable.color_yellow);
						break;
					case 5:
						viewHolder.imgIcon.setImageResource(R.drawable.color_pink);
						break;
					default:
						break;
				}
			}
			viewHolder.txtName.setText(node.name);
		}

		// Whole-row taps act only on groups: they flip expand and rebuild the visible rows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				TeamNode n = nodes.get(position);
				if(n.isgroup){
					n.expand = !n.expand;
					refData(position, n);
				}		
			}
		});
		
		viewHolder.childCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				CheckBox box = (CheckBox)arg0;
				TeamNode n = nodes.get(position);
				
				// A CheckBox toggles itself before onClick runs, so isChecked is the new state.
				// Each rejection below reverts the box and returns before isChoosed changes, and
				// unchecking skips every check.
				if(box.isChecked())
				{
					// isInCompany 1 marks an external contact, which may be checked only when the
					// listener allows contacts.
					if(n.isInCompany==1 && !onChooseListener.isAllowChooseContact())
					{
						box.setChecked(false);
						Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
						return;
					}
					
					// 用户是否能被选择
					if(n.isInCompany==0 && n.userInfor != null && !onChooseListener.isUserAllowToChoose(n.userInfor))
					{
						box.setChecked(false);
						return;
					}
					
					// Checking one user adds one to the chosen count, so 1 is tested against the
					// maximum.
					if(onChooseListener.isSetMaxChosenSize() &&
							onChooseListener.outOfMaxChosenSize(1))
					{
						Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
						box.setChecked(false);
						return;
					}
				}
				
				n.isChoosed = !n.isChoosed;
				nodeDidSelected(n);
			}
		});
		
		viewHolder.groupCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				CheckBox box = (CheckBox)arg0;
				TeamNode n = nodes.get(position);
				
				// Checking a group is refused when contacts are not allowed and any direct child
				// is an external contact.
				if(box.isChecked())
				{
					// 不支持添加联系人
					if(!onChooseListener.isAllowChooseContact() && 
							isHaveUserPhoneContact(n))
					{
						box.setChecked(false);
						Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
						return;
					}
					
					if(onChooseListener.isSetMaxChosenSize())
					{
						// The manager computes how many people checking this group would add, and
						// that count is tested against the maximum.
						int tempChosenSize = chooseTeamManager.getTempChosenSize(n);
						if(onChooseListener.outOfMaxChosenSize(tempChosenSize))
						{
							Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
							box.setChecked(false);
							return;
						}
					}
				}
				
				n.isChoosed = !n.isChoosed;
				groupDidSelected(n);
			}
		});
		
		return convertView;
	}

	// 是否有外部联系人
	private boolean isHaveUserPhoneContact(TeamNode node) 
	{
		// Scans allNodes for a node whose parent is the given group and which is an external
		// contact; deeper descendants are not examined.
		boolean isHave = false;
		for(TeamNode n : allNodes)
		{
			if(n.parentId == node.nodeId &&
					n.isInCompany == 1)
			{
				isHave = true;
				break;
			}
		}
		return isHave;
	}

	class ViewHolder {

		CheckBox childCheck;
		CheckBox groupCheck;
		ImageView sanjiao;
		ImageView imgIcon;
		TextView txtName;
		TextView txtContent;
		TextView textView;
		TextView txt_post;
		LinearLayout ll;
	}
	
	/**
	 * 隐藏或者展示子节点
	 * */
	private void refData(int position,TeamNode n){
		
		// On expand, direct children are inserted right after the group in allNodes order, e.g. a
		// group at row 3 with children A and B puts A at row 4 and B at row 5. The pre-increment
		// keeps each child after the previous one.
		if(n.expand){
			
			for (TeamNode node : allNodes) {
				if (node.parentId == n.nodeId) {
					nodes.add(++position, node);
				}
			}
		}else{

			// Iterates a clone because removing from nodes while iterating it would throw
			// ConcurrentModificationException; only nodes whose parentId equals this group's
			// nodeId are removed.
			ArrayList<TeamNode> temnodes = (ArrayList<TeamNode>) nodes.clone();
			for (TeamNode node : temnodes) {
			
				// 移除该分组的子节点
				if (node.parentId == n.nodeId) {
					nodes.remove(node);
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * 子节点选中
	 * */
	public void nodeDidSelected(TeamNode node){
		
		// The same person can appear under several groups, so every node with a matching account
		// takes the new state and is added to or removed from the manager's chosen users. Group
		// states are then recomputed, the list redrawn, and the single account reported.
		for(TeamNode n : allNodes){
			
			if(TextUtils.equals(n.account, node.account)){
				
				n.isChoosed = node.isChoosed;
				// 选中
				if(n.isChoosed){
				  chooseTeamManager.addToAlreadyChosenUser(n);
				}else{
				  chooseTeamManager.removeFromAlreadyChosenUser(n);
				}
			}
		}
		// 监测分组节点的状态
		chooseTeamManager.checkGroupNode();
		
		this.notifyDataSetChanged();
		
		onChooseListener.setChosenUserCountLabel();
		
		ArrayList<String> accounts = new ArrayList<String>();
		accounts.add(node.account);
		
		// 通知选中状态变化
		notifyAddChosen(accounts, node.isChoosed);
		onChooseListener.setChosenUserCountLabel();
	}
	
	/**
	 * 分组选中
	 * */
	private void groupDidSelected(TeamNode node){
		
		// 变化过程中的所有用户的Account
		ArrayList<String> beforeAccounts = new ArrayList<String>();
		// Only accounts whose state really changed are reported: the chosen accounts, as the
		// manager gives them for the listener's disabled users, are snapshotted before and after
		// checkChildNode, and the difference is sent. E.g. before {a}, checking a group holding a,
		// b and c gives after {a, b, c}, so only b and c are reported as added. Unchecking
		// subtracts the other way.
		ArrayList<String> endAccounts = new ArrayList<String>();
		ArrayList<String> addAccounts = new ArrayList<String>();
		
		// 得到之前被选中的人的账号
		beforeAccounts.addAll(chooseTeamManager.getChosenUser
				(onChooseListener.calculateDisableUser()));
		
		// 给分组下面的子节点设置选中
		chooseTeamManager.checkChildNode(node);
		
		// 监测分组节点的状态
		chooseTeamManager.checkGroupNode();
		
		this.notifyDataSetChanged();
		
		// 得到改变之后的账号
		endAccounts.addAll(chooseTeamManager.getChosenUser
				(onChooseListener.calculateDisableUser()));
		
		// 选中
		if(node.isChoosed){
			
			// 取变化之后的不一致的账号传给回调,即为真正选中的人
			endAccounts.removeAll(beforeAccounts);
			addAccounts.addAll(endAccounts);
		}
		// 取消选中
		else{
			beforeAccounts.removeAll(endAccounts);
			addAccounts.addAll(beforeAccounts);
		}
		
		notifyAddChosen(addAccounts, node.isChoosed);
		
		onChooseListener.setChosenUserCountLabel();
	}
	
	/**
	 * 通知增加选中的人
	 * */
	private void notifyAddChosen(ArrayList<String> accounts, boolean isChecked){
		
		// Accounts the manager maps to user ID 0 are treated as external contacts and sent by
		// account; the rest are sent as their numeric user ID in text. Both lists are sent on
		// every call, even when one is empty.
		ArrayList<String> user = new ArrayList<String>();
		ArrayList<String> contact = new ArrayList<String>();
		
		// 区分用户和联系人
		for(String account : accounts){
			
			int userID = chooseTeamManager.getUserIdByAccount(account);
			
			// 非内部用户
			if(userID == 0){
				
				contact.add(account);
			}else{
				
				user.add(userID + "");
			}
		}
		
		onChooseListener.notifyChosenChange(user, isChecked, 
				OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_TEAM_USER);
		
		onChooseListener.notifyChosenChange(contact, isChecked, 
				OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_TEAM_CONTACT);
	}
}

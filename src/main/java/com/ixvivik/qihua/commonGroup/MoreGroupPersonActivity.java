/*
 * Shows the members of one common group in a list, opens a member's profile on tap, removes a
 * member after a confirmation on long press, and opens a chooser to add members. The group arrives
 * as a serialized intent extra and is replaced by the database copy on resume and after some
 * server replies; the adapter reads the members straight from the comGroup field, so swapping that
 * field and notifying the adapter redraws the list. A removal edits the local list, then rebuilds
 * the whole membership through the native start, add, encode and modify calls in that order, and
 * waits for reply 200403 to reload from the database. Adding members first gathers the current
 * members' IDs on a worker thread so the chooser can mark them as already chosen.
 */
package com.ixvivik.qihua.commonGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

/**
 * Implements OnClickListener for the two title bar areas registered in initView.
 */
public class MoreGroupPersonActivity extends BaseActivity implements View.OnClickListener{

    private DragListView more_geoupperson_lv;
    private MorePersonAdapter adapter;
    
    private RelativeLayout title_layout_leftRel;
    private RelativeLayout title_layout_rightRel;
	
	//公共组
	private ComGroup comGroup = new ComGroup();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_groupperson_layout);
		// Without the extra the field keeps the instance it was created with.
		if(getIntent().getSerializableExtra("comGroup")!=null)
		{
			comGroup = (ComGroup) getIntent().getSerializableExtra("comGroup");
		}
		
		// initView must run first, because initData sets the adapter on the list view that
		// initView looks up.
		initView();
		initData();
	}
	
	public void initView(){
	    more_geoupperson_lv = (DragListView) findViewById(R.id.more_geoupperson_lv);
        more_geoupperson_lv.setOnItemLongClickListener(onItemLongClickListener);
        more_geoupperson_lv.setOnItemClickListener(onItemClickListener);
        
        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title_layout_leftRel.setOnClickListener(this);
        title_layout_rightRel = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        title_layout_rightRel.setOnClickListener(this);
        more_geoupperson_lv.setRefreshableAndLoadMoreable(false,false);

	}
	
	public void initData(){
	    adapter = new MorePersonAdapter(this);
	    more_geoupperson_lv.setAdapter(adapter);
	}
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	        
	        // Turns the list position into an index into GroupMembers by subtracting the header
	        // and footer counts; with one header and no footers, position 3 gives member 2.
	        final int index = position - more_geoupperson_lv.getHeaderViewsCount() - more_geoupperson_lv.getFooterViewsCount();
	        // The removal runs only when the dialog callback reports true; the index is final so
	        // the callback can use it later.
	        new UIAlertView().show("提示", "确定要删除" + comGroup.GroupMembers.get(index).Name + "吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
                
                @Override
                public void onCallBack(boolean flag) {
                    if (flag){
                        delMember(index);
                    }
                }
            }, MoreGroupPersonActivity.this); 
	        // Returning true consumes the long press, so the item click listener does not also
	        // fire for it.
	        return true;
	    }
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        int index = position - more_geoupperson_lv.getHeaderViewsCount() - more_geoupperson_lv.getFooterViewsCount();
	        CommonContact comContacts = comGroup.GroupMembers.get(index);

            // Members with isInCompany equal to 1 do nothing on tap; the others open the profile
            // screen with the contact as the "contact" extra.
            if (comContacts!=null && comContacts.isInCompany != 1) {
                Intent intent = new Intent(MoreGroupPersonActivity.this,UserInforAcitvity.class);
                intent.putExtra("contact", comContacts);
                startActivity(intent);
            }
	    }
	};
	
	private void delMember(int position){
        // The check comes before the list is edited, so nothing is removed locally while offline.
        if (!ConUtil.isConn(this)){
            showToast("请检测网络连接");
            return;
        }
        
        // The member is removed from the local list first because updateMember encodes the whole
        // remaining list. If a native step fails, updateMember reloads the group from the database.
        // If the request is rejected, the database reload after reply 200403 brings it back.
        comGroup.GroupMembers.remove(position);
        adapter.notifyDataSetChanged();
        
        updateMember();
    }
	
    /**
     * 将当前成员列表重新编码并提交修改
     */
    private void updateMember() {
    	// Every native call here is treated as failed when it returns 0, and any failure stops the
    	// sequence at once and hands over to onUpdateFailed.
    	if (mQihuaJni.StartCommonGroupUsers() == 0) {
    		onUpdateFailed();
    		return;
    	}
    	// Each remaining member is added with its isInCompany flag, account and name, so the
    	// encoded string describes the full new membership rather than the removal alone.
    	for (CommonContact contact : comGroup.GroupMembers) {
			if (mQihuaJni.AddCommonGroupUsers(contact.isInCompany, contact.Account, contact.Name) == 0) {
				onUpdateFailed();
				return;
			}
		}
		String userList = mQihuaJni.EncodeCommonGroupUsers();

		// A null or empty encoding is treated as a failure and the request is not sent.
		if (userList == null || userList.length() == 0) {
			onUpdateFailed();
			return;
		}
		if (mQihuaJni.ModifyCommonGroupUsers(comGroup.GroupID.intValue(), userList) == 0) {
			onUpdateFailed();
			return;
		}
		// The dialog opens only once the modify request was accepted locally; HanderRecvMsg closes
		// it when reply 200403 arrives.
		showLoadingDialog("删除中...");
    }

    /**
     * Reloads the group from the database to undo the local removal; if no stored group is found,
     * the edited list stays on screen.
     */
    private void onUpdateFailed() {
		showToast("删除联系人失败, 稍后再试");
		ComGroup tempgroup = dbSevice.getCommGroupById(comGroup.GroupID);
		if (tempgroup != null) {
			comGroup = tempgroup;
		}
		adapter.notifyDataSetChanged();
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs after onCreate as well as after returning from the chooser, so the list shows the
		// stored group, including members added there, whenever one exists.
		ComGroup tempgroup = dbSevice.getCommGroupById(comGroup.GroupID);
		if (tempgroup!=null) 
		{
			comGroup = tempgroup;
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Dispatches on the reply code; each handled branch closes the loading dialog before anything
	 * else.
	 */
	@Override
	public void HanderRecvMsg(int method, int status, final int dialogid, String arg1, String arg2, String arg3)
	{
		// 删除联系人结果
		if(method== 200403 )
		{
			dismissDialog();
			if(status!=0)
			{
				showToast("联系人删除失败");
			}
			// The reload happens whatever the status, so after success or failure the list matches
			// what the database holds.
			ComGroup tempgroup = dbSevice.getCommGroupById(comGroup.GroupID);
			if (tempgroup!=null) 
			{
				comGroup = tempgroup;
			}
			adapter.notifyDataSetChanged();
		}else if (method == 200402) {
			// 组名修改结果
			dismissDialog();
			if (status == 0) {
				ComGroup tempgroup = dbSevice.getCommGroupById(comGroup.GroupID);
				if (tempgroup!=null) 
				{
					comGroup = tempgroup;
				}
			} else {
				showToast("组名修改失败");
			}
		}else if (method == 200404) {
			// 删除组结果
			dismissDialog();
			if (status == 0) {
				// The activity closes only when the group deletion succeeded.
				finish();
			} else {
				showToast("删除组失败");
			}
		}
	}

    @Override
    public void onClick(View v) {
        // The left title area closes the screen, the right one opens the add member flow.
        switch (v.getId()) {
        case R.id.title_layout_leftRel:
            finish();
            break;
        case R.id.title_layout_rightRel:
        	showAddMemberView();
            break;

        default:
            break;
        }
    }
    
    /**
     * 显示添加群组成员界面，在子线程中处理成员数据
     */
    private void showAddMemberView(){
        // The dialog is shown on the UI thread before the worker starts, because the database
        // lookups below run off the main thread.
        showLoadingDialog("请稍后...");
        new Thread(){
            @Override
            public void run() {
            	final ArrayList<String>memberIdArray = new ArrayList<String>();
            	final ArrayList<String> personArray = new ArrayList<String>();
                
                    // Members with isInCompany 0 are looked up as users and contribute their
                    // UserID as text; all others are looked up as local contacts and contribute
                    // their account. Members found by neither lookup are left out of both lists.
                    for (final CommonContact member : comGroup.GroupMembers) {
                    	if(member.isInCompany == 0) {
                    		UserInfor user = dbSevice.getUserInfor(member.Account);
                    		if(user != null) {
                    			//组织内成员ID
                    			memberIdArray.add(user.UserID + "");
                    		}
                    	}else {
                    		UserInfor user = dbSevice.getLocalContactFromQihua_LocalCall(member.Account);
                    		if(user != null)
                    			personArray.add(user.Account);
                    	}
					}

                // Closing the dialog and starting the chooser are posted back to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                    	dismissDialog();
                        Intent it=new Intent(MoreGroupPersonActivity.this,ComGroup_Choose.class);
                		it.putExtra("GROUP_NAME", comGroup.Groupname);
                		it.putExtra("GROUP_ID", comGroup.GroupID);
                		it.putExtra("GROUP_TYPE", 200);
                		it.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);//组织内成员数组
                		it.putStringArrayListExtra("person_allReadyChoosed_contacts", personArray);//联系人数组
                		startActivity(it);
                    
                    }
                });
                
            }
        }.start();
    }
    
    /**
     * Holds no list of its own; it reads comGroup from the enclosing activity on every call.
     */
    public class MorePersonAdapter extends BaseAdapter{

        private MoreGroupPersonActivity mContextActivity;
        public MorePersonAdapter(MoreGroupPersonActivity context){
            this.mContextActivity = context;
        }
        @Override
        public int getCount() {
            // A null member list shows as zero rows.
            return comGroup.GroupMembers == null ? 0 : comGroup.GroupMembers.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
            // rows skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContextActivity).inflate(R.layout.more_groupperson_item_layout,null);
                holder.hand_Img = (RoundImageView) convertView.findViewById(R.id.groupperson_headimg);
                holder.person_Name = (TextView) convertView.findViewById(R.id.person_name);
                holder.person_profession = (TextView) convertView.findViewById(R.id.person_profession);
                holder.person_post = (TextView) convertView.findViewById(R.id.person_post);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final CommonContact contact = comGroup.GroupMembers.get(position);
            
            // All three texts are made visible again because a recycled row may have had two of
            // them hidden by the local contact branch.
            if(null != contact){
            	holder.person_Name.setVisibility(View.VISIBLE);
            	holder.person_profession.setVisibility(View.VISIBLE);
            	holder.person_post.setVisibility(View.VISIBLE);
            	
            	holder.person_Name.setText(contact.Name);
            	
            	// For company members, the head image URL is the server prefix from getSeverUrl
            	// followed by the stored icon path, and position and department come from the
            	// database.
            	if (contact.isInCompany == 0) {
            		final UserInfor userInfor = dbSevice.getUserInfor(contact.Account);
                	if(userInfor != null) {
                		final String headImgPath = userInfor.user_icon;
                		String imageUrl = QIhuaAPP.getSeverUrl(headImgPath) + headImgPath;
                		ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.hand_Img, imageUrl, R.drawable.moren_icon);
                		holder.person_post.setText(userInfor.Position);
                		holder.person_profession.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
                	} else {
                		// With no user record, the default icon and empty texts replace whatever a
                		// recycled row showed before.
                		ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.hand_Img, "", R.drawable.moren_icon);
                		holder.person_post.setText("");
                		holder.person_profession.setText("");
                	}
				} else {
					//本地联系人
					ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.hand_Img, "", R.drawable.moren_icon);
					// Local contacts show only their name; department and position are hidden.
					holder.person_Name.setVisibility(View.VISIBLE);
	            	holder.person_profession.setVisibility(View.GONE);
	            	holder.person_post.setVisibility(View.GONE);
				}
            }

            return convertView;
        }

     class ViewHolder {
     RoundImageView hand_Img; // 用户头像
     TextView person_Name;   //用户名称
     TextView person_profession;//部门
     TextView person_post;//职位
     }

  }
}

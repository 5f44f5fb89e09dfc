/*
 * Drives a form for a seal-use request (flow type 2). It loads a YqflowInfo passed in the intent
 * or starts a blank one, fills the views from it, and lets the user pick a seal type, a count, a
 * reason, approvers, an executor and one attachment. Submit (createFlow) and leave (setDraft, also
 * reached by the back key) both copy the form into yqflowInfo through setFlow and then pass it to
 * the native layer in sendFlow. The result arrives later in HanderRecvMsg, which reports it and
 * closes the screen on success. init must run before initView and setView, because setView reads
 * yqflowInfo, tempYqflowInfo and flowTypes.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.AddApprovePsAdapter;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.FileChooserManageActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.ui.browPhotoAcitivity;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * yqflowInfo is edited in place, while tempYqflowInfo holds the result of generateTempFlow taken
 * before any edits; setDraft compares the two with isChanged to decide whether to offer saving a
 * draft.
 */
public class AddChapterApply extends BaseActivity implements View.OnClickListener{
	
	
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the returning screen
     * apart only by these values, so each must stay distinct.
     */
    private static final int REQUEST_CODE_CHOOSE_APPROVAL = 101; //添加审批人
    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;
    private static final int REQUEST_CODE_ATTACHMENT_IMAGE = 202;
    private static final int REQUEST_CODE_ATTACHMENT_CAMERA = 203;
    private static final int REQUEST_CODE_CHOOSE_EXE = 204;
    
    private RelativeLayout titleLeft, titleRight;
    private TextView titlecontext, tvRight;
    private TextView userDeptTv,tv_vehicle_type;
    private String tempCameraFileName;
    private RelativeLayout rl_vehicle_parent_type,apply_attachment_layout,rl_file;
    private ImageView photoPop,file_image,imageView_close;
    private ClearEditText edit_person_count;
    private EditText edit_content;
    private TextView approve_instructions,tv_file_name,tv_file_count;
    private MyGridView gridView_approve;
    private AddApprovePsAdapter adapter_add;
    /**
     * Backing list shared with AddApprovePsAdapter; it is cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the same list. Its order becomes the order of the
     * comma-joined approver id string.
     */
    private ArrayList<UserInfor> approvalUsers = new ArrayList<>();

    private ImageView inform_imgHead,inform_imgHead2;
	private TextView inform_imgName, inform_imgName2;
	private RelativeLayout inform_parent2;
	
    private SwitchButton check_urgent;
    private YqflowInfo yqflowInfo,tempYqflowInfo;
    private List<FlowType> flowTypes = new ArrayList<>();
    final private int FLOW_TYPE = 2;//用章申请
    /**
     * Set just before the camera is launched and read back in onActivityResult, because the camera
     * result intent carries no path.
     */
    private String CAMERA_ATTACHMENT_PATH = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_chapter_apply);
		// Order matters: init supplies the data and initView finds the views that setView then
		// fills.
		init();
		initView();
		setView();
		
	}
	
	
	private void init() {
		yqflowInfo = (YqflowInfo) getIntent().getSerializableExtra("YqflowInfo");
		File mFile = new File(Constent.FLOW_ATTACHMENT_PATH);
		// Creates the attachment directory, which the camera output path is built inside; a plain
		// file at that path also leads to mkdirs.
		if (!mFile.exists() || mFile.isFile()){
			mFile.mkdirs();
		}
		// With no draft in the intent, a blank YqflowInfo is used, so later code never has to test
		// for null.
		if (yqflowInfo == null){
			yqflowInfo = new YqflowInfo();
		}
		// The snapshot is taken before setView, so values loaded into the views do not count as
		// user changes.
		tempYqflowInfo = yqflowInfo.generateTempFlow();
		flowTypes = dbSevice.getFlowSubtypeByType(FLOW_TYPE);
		// Index 0 is the primary executor; a result of 0 keeps an executor already saved in the
		// draft, otherwise exeuser becomes "0", which blocks sending until one is picked.
		int userId  = mQihuaJni.GetFlowManager(FLOW_TYPE,0);
		if (userId != 0 || TextUtils.isEmpty(yqflowInfo.exeuser)){
			yqflowInfo.exeuser = "" + userId;
		}
	}
	
	
	private void initView() {


		configTitle();
		
		userDeptTv = (TextView)findViewById(R.id.user_dept_tv);
		
		rl_vehicle_parent_type = (RelativeLayout)findViewById(R.id.rl_vehicle_parent_type);
    	tv_vehicle_type = (TextView)findViewById(R.id.tv_vehicle_type);
    	rl_vehicle_parent_type.setOnClickListener(this);
    	edit_person_count = (ClearEditText)findViewById(R.id.edit_person_count);
    	edit_content = (EditText)findViewById(R.id.edit_content);
    	//添加附件
    	apply_attachment_layout = (RelativeLayout)findViewById(R.id.apply_attachment_layout);
    	rl_file = (RelativeLayout)findViewById(R.id.rl_file);
    	file_image = (ImageView)findViewById(R.id.file_image);
    	imageView_close = (ImageView)findViewById(R.id.imageView_close);
    	tv_file_name = (TextView)findViewById(R.id.tv_file_name);
    	tv_file_count = (TextView)findViewById(R.id.tv_file_count);
    	file_image.setOnClickListener(this);
    	imageView_close.setOnClickListener(this);
    	
    	photoPop = (ImageView)findViewById(R.id.photoPop);
		photoPop.setOnClickListener(this);
    	
    	//审批说明
    	approve_instructions = (TextView)findViewById(R.id.approve_instructions);
    	approve_instructions.setOnClickListener(this);
    	
    	//审批列表
		gridView_approve = (MyGridView)findViewById(R.id.gridView_approve);
		// The adapter and this activity share approvalUsers, so every change to the list must be
		// followed by notifyDataSetChanged.
		adapter_add = new AddApprovePsAdapter(this,approvalUsers);
		gridView_approve.setAdapter(adapter_add);
		gridView_approve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A position equal to the list size is handled as the add entry, e.g. with two
				// approvers a tap on position 2 opens the single-user chooser; taps on existing
				// approvers do nothing here.
				if (position == approvalUsers.size()) {
					Intent intent = new Intent(AddChapterApply.this,ChooseSingleUserActivity.class);
	        		startActivityForResult(intent, REQUEST_CODE_CHOOSE_APPROVAL);
				}
			}
		 	});
    	
    	//执行人
    	inform_imgHead = (ImageView) findViewById(R.id.inform_imgHead);
		inform_imgName = (TextView) findViewById(R.id.inform_imgName);
		inform_parent2 = (RelativeLayout) findViewById(R.id.inform_parent2);
		inform_imgHead2 = (ImageView) findViewById(R.id.inform_imgHead2);
		inform_imgName2 = (TextView) findViewById(R.id.inform_imgName2);
    	
    	//是否加急按钮
    	check_urgent = (SwitchButton) findViewById(R.id.sfjtBtn);
    	check_urgent.setOnClickListener(this);
    	
    	//设置执行人监听
    	inform_imgHead.setOnClickListener(this);
    	inform_imgHead2.setOnClickListener(this);
		
		
	}
	
	
	private void configTitle(){
		titleLeft = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout)findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);

        tvRight = (TextView)findViewById(R.id.tvRight);
        tvRight.setText("提交");
        tvRight.setTextSize(16);

        titlecontext = (TextView)findViewById(R.id.title_layout_title);
        titlecontext.setText("新建用章申请");

        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
	}
	
	
	private void setView() {
		String deptName = dbSevice.getUserDeptStrDisplay(QIhuaAPP
				.getUserID());
		userDeptTv.setText(deptName);
		setExeUserView();
		// The seal type label is filled only when sealType matches a loaded subtype; an unset or
		// unknown value leaves it empty, and isHasEmptyParam then blocks sending.
		String flowTypeName = getFlowTypeName(yqflowInfo.sealType);
		if (!TextUtils.isEmpty(flowTypeName)) {
			tv_vehicle_type.setText(getFlowTypeName(yqflowInfo.sealType));
        }
        // A count of 0 stands for "not entered" and leaves the field empty.
        if (yqflowInfo.sealCount != 0){
        	edit_person_count.setText(yqflowInfo.sealCount + "");
        }
        edit_content.setText(yqflowInfo.reason);
        setAttachmentView();
        setApprovalView(yqflowInfo.approvalUsers);
        if (yqflowInfo.isFast == 1){
        	check_urgent.setChecked(true);
        }
	}
	
	private void setExeUserView() {
		// The configured primary executor wins; only when it is 0 is the id stored in
		// yqflowInfo.exeuser shown, e.g. one chosen through REQUEST_CODE_CHOOSE_EXE.
		int exeUserId  = mQihuaJni.GetFlowManager(FLOW_TYPE,0);
		if (exeUserId == 0 && !TextUtils.isEmpty(yqflowInfo.exeuser)){
			exeUserId = Integer.valueOf(yqflowInfo.exeuser);
		}
		// Index 1 is a second configured user, shown with the "(可代办)" suffix; inform_parent2
		// becomes visible only when that user is found locally.
		int exeUserId2  = mQihuaJni.GetFlowManager(FLOW_TYPE,1);
		final UserInfor mInfor = dbSevice.getUserInfor(Integer.valueOf(exeUserId));
		final UserInfor mInfor2 = dbSevice.getUserInfor(Integer.valueOf(exeUserId2));
		
		if(mInfor != null){
			inform_imgName.setText(mInfor.Name);
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(
					inform_imgHead, QIhuaAPP.getSeverUrl(mInfor.user_icon) + mInfor.user_icon, R.drawable.moren_icon);
		}
		if(mInfor2 != null){
			inform_parent2.setVisibility(View.VISIBLE);
			inform_imgName2.setText(mInfor2.Name + "(可代办)");
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(
					inform_imgHead2, QIhuaAPP.getSeverUrl(mInfor2.user_icon) + mInfor2.user_icon, R.drawable.moren_icon);			
		}
		
	}
	
	
	private void setApprovalView(String appUsers) {
		String approvalUsers = appUsers;
		// An empty approver list falls back to the ones FlowUtils saved for this flow type. The
		// snapshot gets the same string, so loading these defaults alone does not make setDraft
		// see a change.
		if (TextUtils.isEmpty(approvalUsers)){
			approvalUsers = FlowUtils.getCommonApprovalUsers(FLOW_TYPE);
			tempYqflowInfo.approvalUsers = approvalUsers;
		}
		ArrayList<UserInfor> tempUser = new ArrayList<>();
		if (!TextUtils.isEmpty(approvalUsers)) {
			// Ids are split on commas, e.g. "12,34" gives two lookups. Ids without a local user
			// record are dropped.
			String[] approver = approvalUsers.split(",");
			for (String id : approver) {
				UserInfor user = dbSevice.getUserInfor(Integer.valueOf(id));
				if (user != null) {
					tempUser.add(user);
				}
			}
		}
		// The list is refilled in place rather than replaced, so the adapter keeps its reference.
		this.approvalUsers.clear();
		this.approvalUsers.addAll(tempUser);
		adapter_add.notifyDataSetChanged();
	}
	
	private String getFlowTypeName(int flowType) {
		String name = "";
		// Linear search where the first matching subtype wins; no match returns an empty string
		// rather than null.
		for (FlowType flow : flowTypes) {
			if (flow.subtype == flowType) {
				name = flow.name;
				break;
			}
		}
		return name;
	}
	
	/**
     * 设置附件
     */
    private void setAttachmentView() {
        // The preview appears only when the path is set and the file exists; otherwise the add
        // area is shown again.
        if (!TextUtils.isEmpty(yqflowInfo.localDocFile) && new File(yqflowInfo.localDocFile).exists()){
            apply_attachment_layout.setVisibility(View.GONE);
            rl_file.setVisibility(View.VISIBLE);
            if (StringUtils.isphoto(yqflowInfo.localDocFile)){
                ImageLoaderUtils
                        .getinstance(QIhuaAPP.getInstance())
                        .getImage(file_image, "file://" + yqflowInfo.localDocFile,
                                R.drawable.item_photo_false);
                tv_file_name.setVisibility(View.GONE);
                tv_file_count.setVisibility(View.GONE);
            }else{
            	File theFile = new File(yqflowInfo.localDocFile);
            	Utility.setFujianIcon(file_image, yqflowInfo.localDocFile);
                tv_file_name.setVisibility(View.VISIBLE);
                tv_file_count.setVisibility(View.VISIBLE);
                tv_file_name.setText(theFile.getName());
                tv_file_count.setText(Utility.formatThemeSize(theFile.length())+ "");
            }
        }else{
            rl_file.setVisibility(View.GONE);
            apply_attachment_layout.setVisibility(View.VISIBLE);
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow takes the same route as the back key, so unsaved changes can be kept as a
		// draft.
		case R.id.title_layout_leftRel:
			setDraft();
			break;

		case R.id.title_layout_rightRel:
			createFlow();
			break;
		case R.id.inform_imgHead://执行人设置
			chooseExeUser();
			break;
		case R.id.rl_vehicle_parent_type:
			selectUserCarType();
			break;
		case R.id.photoPop:
			showActionSheet(v);
			break;
		case R.id.approve_instructions:
			// The instruction page URL comes from the local database for this flow type and is
			// opened in the in-app web view.
			String url = dbSevice.getFlowInstructionUrl(FLOW_TYPE);
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", url)
					.putExtra("key_webviewpagetitle", "审批说明")
					.putExtra("titleType", "flow_instruction"));
			break;
		case R.id.imageView_close:
			clearAttachmentFile();
			break;
		case R.id.file_image:
			openAttachment();
			break;
		case R.id.rl_file:
			Utility.OpenFile(yqflowInfo.localDocFile, this);
			break;
		default:
			break;
		}
	}
	
	private void openAttachment() {
        // Photos open in the in-app viewer; any other file goes to Utility.OpenFile.
        if (StringUtils.isphoto(yqflowInfo.localDocFile)){
            switchToBrowsePhoto();
        }else{
        	Utility.OpenFile(yqflowInfo.localDocFile, this);
        }
    }
	
	private void chooseExeUser() {
		// An executor can be picked only when no primary executor is configured; otherwise the tap
		// does nothing.
		int userId  = mQihuaJni.GetFlowManager(FLOW_TYPE,0);
        if (userId == 0){
        	Intent intent=new Intent(this,ChooseSingleUserActivity.class);
        	startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXE);
        }
	}

	 private void switchToBrowsePhoto() {
	        Intent intent=new Intent(this,browPhotoAcitivity.class);
	        intent.putExtra("Url","file://"+ yqflowInfo.localDocFile);
	        startActivity(intent);
	 }
	
	    /**
	     * 清除要上传的附件
	     */
	 private void clearAttachmentFile(){
         // Cleared to an empty string, not null, because setAttachmentView and sendFlow test with
         // TextUtils.isEmpty.
         yqflowInfo.localDocFile = "";
         setAttachmentView();
  	 }

	
	
	 private void selectUserCarType(){
        ListPopup listPopup = new ListPopup(AddChapterApply.this);
        List<String> typeNames = new ArrayList<>();
        // Popup entries follow flowTypes order, so the position returned to userCarTypeListener
        // indexes flowTypes directly.
        for (FlowType flowType : flowTypes) {
        	typeNames.add(flowType.name);
        }
        listPopup.show(rl_vehicle_parent_type, typeNames, userCarTypeListener);
	 }
	 private ListPopup.ClickItemListener userCarTypeListener = new ListPopup.ClickItemListener() {

	        @Override
	        public void onClick(int position) {
	            // Both the label and sealType are updated: isHasEmptyParam checks the label text,
	            // while sendFlow sends sealType.
	            tv_vehicle_type.setText(flowTypes.get(position).name);
	            yqflowInfo.sealType = flowTypes.get(position).subtype;
	        }
	    };
	    
	 private void createFlow() {
		 // setFlow(0) copies the form into yqflowInfo before validation, since isHasEmptyParam
		 // reads reason and sealCount from it. It also saves the approver list as the common
		 // default, even when validation then fails.
		 setFlow(0);
		 if (!isHasEmptyParam()) {
			 new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定",
	                    new UIAlertView.AlertCallBack() {
	                        @Override
	                        public void onCallBack(boolean flag) {
	                            if (flag) {
	                                // The loading dialog stays up until HanderRecvMsg gets the
	                                // reply and calls dismissDialog.
	                                showLoadingDialog("发送中...");
	                                sendFlow();
	                            }
	                        }
	                    }, this);
		 }    
	 }
	    
    private void sendFlow(){
        // CreateFlow returns the id that the following parameter calls attach to. The attachment
        // path is set only when present, and SendFlow comes after all parameters; its outcome
        // arrives asynchronously in HanderRecvMsg.
        int id = mQihuaJni.CreateFlow(yqflowInfo.flowtype, yqflowInfo.reason,yqflowInfo.approvalUsers, yqflowInfo.exeuser, yqflowInfo.isFast, yqflowInfo.draftFlag);
        if (!TextUtils.isEmpty(yqflowInfo.localDocFile)) {
            mQihuaJni.SetFlowParam(id, 1, yqflowInfo.localDocFile);
        }
        mQihuaJni.SetFlowIntParam(id, 10, yqflowInfo.sealType);
        mQihuaJni.SetFlowIntParam(id, 11, yqflowInfo.sealCount);
        mQihuaJni.SendFlow(id);
   }
    
    private void setFlow(int draftFlag){
    	yqflowInfo.flowtype = FLOW_TYPE;
	    yqflowInfo.reason = edit_content.getText().toString();
	    yqflowInfo.approvalUsers = getApprovalUsers();
	    yqflowInfo.isFast = check_urgent.isChecked()?1:0;
	    String countStr = edit_person_count.getText().toString();
	    // The count text is parsed with Integer.valueOf, e.g. "3" gives 3; empty text gives 0,
	    // which validation rejects.
	    yqflowInfo.sealCount = !TextUtils.isEmpty(countStr)? Integer.valueOf(countStr):0;
	    yqflowInfo.draftFlag = draftFlag;
	    // The approver choice is remembered per flow type; setApprovalView reads it back for the
	    // next new request.
	    FlowUtils.saveCommonApprovalUsers(FLOW_TYPE, yqflowInfo.approvalUsers);
    }
    
    private String getApprovalUsers() {
        // Each id is prefixed with a comma, giving ",12,34", and the leading comma is cut to give
        // "12,34"; an empty list yields "".
        String approvalUser = "";
        if (approvalUsers != null && approvalUsers.size() > 0) {
        	final int len = approvalUsers.size();
        	for (int i =0;i<len;i++) {
        		approvalUser += "," + approvalUsers.get(i).UserID;
        	}
            approvalUser = approvalUser.substring(1);
        }
        return approvalUser;
	}
    
    private boolean isHasEmptyParam() {
		// Returns true when something is missing. The checks run in order and only the first
		// failure is reported; flag starts true and becomes false only in the final else.
		boolean flag = true;
		if (!ConUtil.isConn(this)) {
			showToast("请检查网络");
		}else if (TextUtils.isEmpty(tv_vehicle_type.getText())){
			Toast.makeText(this, "请选择用章类型", Toast.LENGTH_SHORT).show();
		} else if (yqflowInfo.sealCount == 0) {
			Toast.makeText(this, "用章数不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(yqflowInfo.reason)) {
			showToast("请填写申请事由，至少2个字");
		} else if (yqflowInfo.reason.length() < 2) {
			showToast("申请事由至少2个字");
		}else if (approvalUsers.size() == 0) {
			showToast("审批人不能为空");
		} else if (TextUtils.isEmpty(yqflowInfo.exeuser) || yqflowInfo.exeuser.equals("0")) {
			showToast("请选择知会人");
		}
		else
			flag = false;
		return flag;
	}
	    
    private void setDraft() {
	    setFlow(1);
	    // A save prompt appears only when the form differs from the snapshot; an unchanged form
	    // just closes. Declining the prompt also closes without saving.
	    if(yqflowInfo.isChanged(tempYqflowInfo)){
	    	new UIAlertView().show("提示", "申请未提交，是否保存草稿？", "取消", "确定",
	            new UIAlertView.AlertCallBack() {
	                @Override
	                public void onCallBack(boolean flag) {
	                    if (flag) {
	                        showLoadingDialog("正在保存...");
	                        // A draft goes through the same sendFlow path; draftFlag 1, set by
	                        // setFlow(1), is what marks it, both for CreateFlow and for the
	                        // messages in HanderRecvMsg.
	                        sendFlow();
	                    } else {
                        finish();
                    }
	                }
	            }, this);
	    }else{
	        finish();
	    }
    }
    
	private void showActionSheet(View v) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        ListPopup listPopup = new ListPopup(AddChapterApply.this);
        List<String> list = new ArrayList<String>();
        list.add("相册");
        list.add("拍照");
		list.add("本地文件");
		listPopup.show(findViewById(R.id.photoPop), list, listener);
    }
	
	private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int position) {
            // Positions follow the list built in showActionSheet (0 album, 1 camera, 2 local
            // file), so reordering that list means reordering these cases.
            switch (position) {
                case 0:// 从相册中选择
                    Intent photeItent = new Intent(Intent.ACTION_PICK, null);
                    photeItent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(photeItent, REQUEST_CODE_ATTACHMENT_IMAGE);
                    break;
                case 1:// 点击拍照
                    if (CameraUtil.isCameraEnable()) {
                        Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The millisecond timestamp keeps each photo name distinct inside the
                        // attachment directory created in init.
                        CAMERA_ATTACHMENT_PATH = Constent.FLOW_ATTACHMENT_PATH + "attachment_" + System.currentTimeMillis() + ".jpg";
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAMERA_ATTACHMENT_PATH)));
                        startActivityForResult(cameraIntent, REQUEST_CODE_ATTACHMENT_CAMERA);
                    }
                    break;
                case 2:// 从本地文件中选择
                	Intent FileIntent=new Intent(AddChapterApply.this, FileChooserManageActivity.class);
                	FileIntent.putExtra("type", "attachment");
                    startActivityForResult(FileIntent, REQUEST_CODE_ATTACHMENT_FILE);
                    break;
                default:
                    break;
            }
        }
    };
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album result is used whatever the resultCode is; only a null intent is ignored.
        if (requestCode == REQUEST_CODE_ATTACHMENT_IMAGE) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String Prefix = "file:///";
            String imgPath = uri.toString();
            if (imgPath.startsWith(Prefix)) {
                yqflowInfo.localDocFile = imgPath.substring(Prefix.length());
            } else {
                yqflowInfo.localDocFile = Utility.getRealPathFromUri(QIhuaAPP.getInstance(), uri);
            }
            setAttachmentView();
        }
        // The camera result is used only on RESULT_OK, and the path comes from the field set
        // before launch.
        if (requestCode == REQUEST_CODE_ATTACHMENT_CAMERA && resultCode == Activity.RESULT_OK){
            yqflowInfo.localDocFile = CAMERA_ATTACHMENT_PATH;
            setAttachmentView();
        }
        // The file chooser answers either with RESULT_OK and a data uri or with result code 10010
        // and a Document extra; both branches produce realpath.
        if (requestCode == REQUEST_CODE_ATTACHMENT_FILE && (resultCode == Activity.RESULT_OK || resultCode == 10010)) {

            String realpath = "";
            if (resultCode == 10010) {
                try {
                	if(data != null){
                		Document fileD = (Document) data.getSerializableExtra("file");
                		realpath = fileD.filePath;
                	}
                } catch (Exception e) {
                    // 路径保持为空，下面按空附件处理
                }
            } else {
                try {
                    realpath = data.getData().toString().substring(7);
                    realpath = Uri.decode(realpath);
                } catch (Exception e) {
                    // 路径保持为空，下面按空附件处理
                }
            }
            yqflowInfo.localDocFile = realpath;
            // A missing file and a zero-byte file both report length 0, so both are rejected with
            // the same toast and the attachment is cleared.
            if (new File(yqflowInfo.localDocFile).length() == 0){
                Toast.makeText(AddChapterApply.this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                yqflowInfo.localDocFile = "";
                setAttachmentView();
            }else{
                setAttachmentView();
            }
        }

		if (requestCode == REQUEST_CODE_CHOOSE_APPROVAL
				&& data != null
				&& data.getSerializableExtra("user") != null) {
			UserInfor mUser = (UserInfor) data.getSerializableExtra("user");
			// 不能选择自己
			if (mUser.UserID == mQihuaJni.GetUserID()) {
				showToast("审批人不能选择自己");
				return;
			}
			for (UserInfor user : approvalUsers) {
				if (user.UserID == mUser.UserID) {
					showToast("审批人已在列表中");
					return;
				}
			}
			approvalUsers.add(mUser);
			adapter_add.notifyDataSetChanged();
		}
		
		if (requestCode == REQUEST_CODE_CHOOSE_EXE && data != null && data.getSerializableExtra("user") != null) {
			UserInfor mUser = (UserInfor) data.getSerializableExtra("user");
			// The chosen executor is stored as a string id and the executor views are redrawn;
			// setExeUserView shows it only while no primary executor is configured.
			yqflowInfo.exeuser = "" + mUser.UserID;
			setExeUserView();
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is consumed and routed to setDraft, so the screen closes only through
		// setDraft's finish calls or after a successful save.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back
			setDraft();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void HanderRecvMsg(int methodid, int para1, int para2, String str1,
			String str2, String str3) {
		// The base class sees every message first; only 200701 is handled here.
		super.HanderRecvMsg(methodid, para1, para2, str1, str2, str3);
		switch (methodid) {
		case 200701:
			dismissDialog();
			// para1 of 0 takes the success path, for drafts and submissions alike.
			if (para1 == 0) {
				// After success, a record whose servID is 0 is deleted from the local store by its
				// ID.
				if (yqflowInfo != null && yqflowInfo.servID == 0) {
					dbSevice.delyqFlowById(yqflowInfo.ID);
				}
				if (yqflowInfo.draftFlag == 1) {
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					// For a sent flow, a non-empty str1 is parsed as an int and passed to
					// SetSeeInfo.
					if (!TextUtils.isEmpty(str1))
						mQihuaJni.SetSeeInfo(10, Integer.valueOf(str1));
					Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
				}
				// The type chooser is popped and the apply list opened, so back from the list
				// returns to neither the chooser nor this form.
				ScreenManager.getScreenManager().popActivity(
						ChooseApplyTypeActivity.class);
				Intent intent = new Intent(this, MyApplyActivity.class);
				startActivity(intent);
				finish();
			} else {
				// On failure the form stays open with its contents, so the user can try again; the
				// loading dialog was already dismissed above.
				if (yqflowInfo.draftFlag == 1) {
					Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
		
	}
	
}

/*
 * Decides which chosen users count as having hidden contact details, treating a
 * PhoneVisible(UserID, code) result of 0 as hidden, and acts according to choose_people_type and
 * fromType. isNeedFilter collects such users into filterUsers. showFilterDialog names them and
 * calls the listener's btnYesClicked only if the user presses continue. isAllowedToChoosed checks
 * a single user instead, showing a toast and returning false when the choice is blocked.
 */
package com.ixvivik.qihua.choose.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;

import java.util.ArrayList;

public class ChooseFilterHelper {
    private Context context;
    private OnChooseListener onChooseListener;
    private QihuaJni mQihuaJni;
    public String fromType;
    /**
     * Type 3 disables every check. Type 1 looks at codes 0, 3 and 4. Type 4 depends on fromType.
     * Any other type looks only at code 0.
     */
    private int choose_people_type = 0;

    /**
     * Accumulates across calls until clearFilterUsers runs, so the same user can be added twice.
     */
    private ArrayList<UserInfor> filterUsers = new ArrayList<>();

    public ChooseFilterHelper(Context context, OnChooseListener onChooseListener,QihuaJni qihuaJni,int choose_people_type,String fromType) {
        this.context = context;
        this.choose_people_type = choose_people_type;
        this.onChooseListener = onChooseListener;
        this.mQihuaJni = qihuaJni;
        this.fromType = fromType;
    }

    /**
     * A null user or type 3 is never filtered. Every filtered user is also appended to
     * filterUsers.
     */
    public boolean isNeedFilter(UserInfor userInfor){
        if (userInfor == null || choose_people_type == 3) return false;

        if (choose_people_type == 1){
            // Type 1 filters a user only when all three visibility checks return 0.
            if (mQihuaJni.PhoneVisible(userInfor.UserID, 0) ==0 && mQihuaJni.PhoneVisible(userInfor.UserID, 3) ==0 && mQihuaJni.PhoneVisible(userInfor.UserID, 4) ==0){
                filterUsers.add(userInfor);
                return true;
            }
        }else if (choose_people_type == 4){
            // For type 4, these six fromType values skip the visibility check entirely.
            if (fromType.equals("notice") || fromType.equals("announce") || fromType.equals("forward")|| fromType.equals("confNoticeSummary")|| fromType.equals("addpart")|| fromType.equals("addjoin")){//这些类型不过滤联系人
                return false;
            }else if(mQihuaJni.PhoneVisible(userInfor.UserID, 0) ==0 ){
                filterUsers.add(userInfor);
                return true;
            }
        }else {
            if (mQihuaJni.PhoneVisible(userInfor.UserID, 0) ==0){
                filterUsers.add(userInfor);
                return true;
            }
        }

        return false;
    }

    public void clearFilterUsers(){
        filterUsers.clear();
    }

    public ArrayList<UserInfor> getFilterUsers() {
        return filterUsers;
    }

    /**
     * Returns true once a dialog is shown and false when no user was filtered. Cancel does nothing
     * further.
     */
    public boolean showFilterDialog(){

        if (filterUsers.size() != 0){

            String names = "";
            for (UserInfor filterUser : filterUsers) {
                names += filterUser.Name +",";
            }
            // Drops the trailing comma, for example turning "A,B," into "A,B". The list is
            // non-empty here, so at least one comma exists.
            names = names.substring(0,names.length()-1);

            String notice = getNoticeMessage();

            UIAlertView uiAlertView = new UIAlertView();
            uiAlertView.show("提示", names + "的联系方式保密，" + notice + "，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isBtn2Clicked) {
                    if (isBtn2Clicked){
                        onChooseListener.btnYesClicked();
                    }
                }
            }, context);
            return true;
        }

        return false;
    }

    /**
     * Yields an empty string for types other than 1, 2 and 4, and for an empty or unlisted
     * fromType, which leaves that part of the message blank.
     */
    @NonNull
    private String getNoticeMessage() {
        String notice = "";
        if (choose_people_type == 1){
            notice = "不能拨打";
        }else if (choose_people_type == 2){
            notice = "不能加入讨论组";
        }else if (choose_people_type == 4){

            if (!TextUtils.isEmpty(fromType)){

                if (fromType.equals("remind")){
                    notice = "不能发提醒";
                }else if (fromType.equals("telNotice")){
                    notice = "不能发电话通知";
                }else if (fromType.equals("announce")){
                    notice = "不能发公告";
                }else if (fromType.equals("notice")){
                    notice = "不能发通知";
                }else if (fromType.equals("forward")){
                    notice = "不能转发";
                }else if (fromType.equals("confNoticeSummary")){
                    notice = "不能发纪要";
                }else if (fromType.equals("addpart")|| fromType.equals("addjoin")){
                    notice = "不能追加";
                }else if (fromType.equals("flow_choose_driver")) {
                    notice = "不能选择";
                }
            }
        }
        return notice;
    }

    public boolean isAllowedToChoosed(UserInfor userInfor) {

        // Type 1 blocks a user only when each of the three numbers is empty or hidden; the code
        // pairs code 0 with Mobile, 3 with Phone2 and 4 with Phone3. So a user with no numbers at
        // all is blocked, while an empty Mobile plus a visible Phone2 is allowed.
        if (choose_people_type == 1){
            if ((TextUtils.isEmpty(userInfor.Mobile) || mQihuaJni.PhoneVisible(userInfor.UserID, 0) ==0)
                    && (TextUtils.isEmpty(userInfor.Phone2) || mQihuaJni.PhoneVisible(userInfor.UserID, 3) ==0)
                    && (TextUtils.isEmpty(userInfor.Phone3) || mQihuaJni.PhoneVisible(userInfor.UserID, 4) ==0)){
                Toast.makeText(context, userInfor.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_SHORT).show();
                return false;
            }
        }else if (choose_people_type == 4){
            if (fromType.equals("notice") || fromType.equals("announce") || fromType.equals("forward")|| fromType.equals("confNoticeSummary")|| fromType.equals("addpart")|| fromType.equals("addjoin")){//这些类型不过滤联系人
                return true;
            }

            String notice = getNoticeMessage();

            // Only code 0 is checked here, whether or not Mobile is empty.
            if (mQihuaJni.PhoneVisible(userInfor.UserID, 0) ==0){
                Toast.makeText(context, userInfor.Name+"的联系方式保密，"+notice+"。", Toast.LENGTH_SHORT).show();
                return false;
            }
        }else if (choose_people_type != 3){
            String notice = getNoticeMessage();
            if (mQihuaJni.PhoneVisible(userInfor.UserID, 0) ==0){
                Toast.makeText(context, userInfor.Name+"的联系方式保密，"+notice+"。", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}

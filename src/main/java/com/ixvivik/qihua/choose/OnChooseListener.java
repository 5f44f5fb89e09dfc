/*
 * Callback contract for the host of a choose-people screen. ChoosePeopleManagerActivity gets it
 * through ChooseHelper.getOnChooseListener(); when getAlreadyChosenNodeType() returns 0,
 * already-chosen entries are listed first and unselected. ChooseChangeType tags which source a
 * notifyChosenChange update comes from.
 */
package com.ixvivik.qihua.choose;

import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

/**
 * 选择接口
 */
public interface OnChooseListener{
    int getAlreadyChosenNodeType();

    boolean isAllowChooseContact();

     boolean calculateDisableUser();

     void notifyChosenChange(ArrayList<String> selects,boolean isEnd,ChooseChangeType type );

    void setChosenUserCountLabel();

    boolean isSetMaxChosenSize();

    /**
     * 是否已经超过最大的空闲，否则toast显示提示信息
     * @param max
     */
    boolean outOfMaxChosenSize(int max);

    boolean isUserAllowToChoose(UserInfor userInfor);

    /**
     * 是否展示群组界面
     * @return
     */
    boolean showGroupFragment();

    void btnYesClicked();

    boolean isShowNoLoginUser();

    /**
     * 选择变化的类型
     */
   public enum ChooseChangeType{
        CHOOSE_CHANGE_TYPE_ORGANIZE,
        CHOOSE_CHANGE_TYPE_CONTACT,
        CHOOSE_CHANGE_TYPE_TEAM_USER,
        CHOOSE_CHANGE_TYPE_TEAM_CONTACT,
        CHOOSE_CHANGE_TYPE_MANAGER_USER,
        CHOOSE_CHANGE_TYPE_MANAGER_CONTACT
    }
}

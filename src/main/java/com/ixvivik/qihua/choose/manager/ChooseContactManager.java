/*
 * Keeps the chooser's set of selected contacts as a map from account to UserInfor, and also tracks
 * the accounts that were chosen in advance and the ones that are locked. Call
 * addAlreadyChosenContact before setAllData, because setAllData re-checks every pre-chosen account
 * through dealChecked, which loads each contact's info from the app's local database. Locked
 * accounts cannot be unchecked, and the getters can leave them out of their results on request.
 */
package com.ixvivik.qihua.choose.manager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 选择联系人数据管理类
 */

public class ChooseContactManager {

    /** 已选择的联系人.key为联系人账号,value为联系人信息 */
    private HashMap<String, UserInfor> selectedContacts = new HashMap<>();

    /**
     * Accounts passed in as already chosen. They are re-checked on every setAllData call.
     */
    private ArrayList<String> alreadyChosenUsers = new ArrayList<>();
    /**
     * Accounts that cannot be unchecked, so isNodeEnable is false for them. This list is filled
     * only when choose_people_type is 0.
     */
    private ArrayList<String> disableChosenUsers = new ArrayList<>();
    private List<SortModel> dataList = new ArrayList<>();

    /**
     * A null list is ignored. Repeated calls append, so duplicates can build up here, but
     * addToSelectedContacts ignores keys it already has.
     */
    public void addAlreadyChosenContact(ArrayList<String> users, int choose_people_type) {
        if (users != null ) {
            alreadyChosenUsers.addAll(users);

            if (choose_people_type == 0) {
                disableChosenUsers.addAll(users);
            }
        }
    }


    /**
     * A null list keeps the previous data, yet the pre-chosen accounts are still re-selected.
     */
    public void setAllData(List<SortModel> list) {
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
        }

        setSelectedContacts();
    }

    private void setSelectedContacts(){

        for (String number : alreadyChosenUsers) {
            dealChecked(number,true);
        }
    }

    /**
     * Linear contains scan. Every account not in the locked list counts as enabled.
     */
    public boolean isNodeEnable(String number){
        return !disableChosenUsers.contains(number);
    }


    public boolean isContactChecked(String account){
        return selectedContacts.containsKey(account);
    }

    /**
     * The first entry for an account wins. A later call with the same account does not replace the
     * stored info, even when the stored info is null.
     */
    public void addToSelectedContacts(String account,UserInfor userInfor) {

        if (!selectedContacts.containsKey(account)) {
            selectedContacts.put(account, userInfor);
        }
    }

    public void removeFromSelectedContacts(String account) {
        selectedContacts.remove(account);
    }

    /**
     * When true, this returns the live internal map, so caller edits change the selection. When
     * false, it builds a new map without null infos and without entries whose info.Account is
     * locked; it checks the info's Account, not the key.
     */
    public HashMap<String, UserInfor> getSelectedContacts(boolean calculateDisableUser){

        HashMap<String, UserInfor> tempMap = null;

        if (calculateDisableUser){
            tempMap =  selectedContacts;
        }else {
            tempMap = new HashMap<>();

            Set<String> keys = selectedContacts.keySet();
            for (Iterator it = keys.iterator(); it.hasNext();) {
                String key = (String) it.next();
                UserInfor userInfor = selectedContacts.get(key);
                if (userInfor == null) continue;
                if (isNodeEnable(userInfor.Account)){
                    tempMap.put(key,userInfor);
                }
            }
        }

        return tempMap;
    }

    /**
     * Returns the Name of the first usable entry in HashMap iteration order, which is unspecified,
     * or an empty string if there is none.
     */
    public String getChosenUserName(boolean calculateDisableUser){
        String chosenName = "";

        Set<String> keys = selectedContacts.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();){
            String key = (String) it.next();
            UserInfor userInfor = selectedContacts.get(key);

            if (userInfor == null) continue;

            if (calculateDisableUser){
                chosenName = selectedContacts.get(key).Name;
                break;
            }else {
                if (isNodeEnable(userInfor.Account)){
                    chosenName = selectedContacts.get(key).Name;
                    break;
                }
            }
        }

        return  chosenName;
    }

    /**
     * 添加或删除已勾选的对象
     */
    public void dealChecked(String number, boolean isChecked) {
        if (isChecked) {

            // Whatever this lookup returns is stored. If it is null, the account still counts as
            // checked, but both getters skip it.
            UserInfor info = QIhuaAPP.getInstance().dbSevice().getLocalContactFromQihua_LocalCall(number);
            addToSelectedContacts(number,info);

        } else {
            // Locked accounts stay selected when they are unchecked.
            if (isNodeEnable(number)) {
                removeFromSelectedContacts(number);
            }
        }
    }

    public void notifyContactChosenChange(ArrayList<String> numberList, boolean isChecked) {
        for (String number : numberList) {
            dealChecked(number, isChecked);
        }
    }


}

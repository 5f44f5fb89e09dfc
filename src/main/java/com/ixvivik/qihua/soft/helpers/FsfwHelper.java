/*
 * Keeps a list of chosen workmates and uses it in two ways. It opens a user picker Activity for a
 * result, passing the ids of the current workmates whose isInCompany is 0 as already chosen. It
 * also formats the list as a short display label or a comma-joined id string. The list is shared
 * state: setWorksArray and clearWorksArray change it, and the picker thread reads it when the
 * thread runs.
 */
package com.ixvivik.qihua.soft.helpers;

import android.content.Intent;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class FsfwHelper {

    public static final int DEFAULT_REQUEST_CODE = 12;
    /**
     * setWorksArray stores the caller's list itself, so later changes on either side are seen by
     * both.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<>();

    public FsfwHelper() {
    }

    /**
     * Shows a loading dialog and collects ids off the UI thread, then dismisses the dialog and
     * starts clazz for a result with requestCode.
     */
    public void chooseUser(final BaseActivity activity, final Class clazz, final String fromType, final int requestCode) {
        activity.showLoadingDialog("请稍后...");

        new Thread() {

            @Override
            public void run() {
                final ArrayList<String> memberIdArray = new ArrayList<String>();
                for (UserInfor member : worksArray) {
                    // Only members with isInCompany equal to 0 are sent as pre-chosen; the rest
                    // are left out.
                    if (member.isInCompany == 0) {
                        memberIdArray.add("" + member.UserID);
                    }
                }
                // Dismissing the dialog and starting an Activity must happen on the UI thread,
                // hence the hop back.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.dismissDialog();

                        Intent intent = new Intent(activity,clazz);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        if (fromType != null) {
                            intent.putExtra("fromType", fromType);
                        }
                        activity.startActivityForResult(intent, requestCode);
                    }
                });

            }

        }.start();
    }

    public void chooseUser(final BaseActivity activity, final Class clazz, final String fromType) {
        chooseUser(activity, clazz, fromType, DEFAULT_REQUEST_CODE);
    }

    public void setWorksArray(ArrayList<UserInfor> workmates) {
        this.worksArray = workmates;
    }

    /**
     * Because the list is shared by reference, this also empties the list that was passed to
     * setWorksArray.
     */
    public void clearWorksArray() {
        worksArray.clear();
    }

    /**
     * One user gives their Name; two or more give the first two joined by "、" plus "...", e.g.
     * [A,B,C] gives "A、B...". An empty list gives "".
     */
    public String getLabel() {
        String label = "";
        if (worksArray != null && worksArray.size() > 0) {
            if (worksArray.size() == 1) {
                UserInfor model = worksArray.get(0);
                label = model.Name;
            } else {
                label = worksArray.get(0).Name + "、" + worksArray.get(1).Name + "...";
            }
        }
        return label;
    }

    /**
     * Builds ",7,9" for users 7 and 9, then drops the leading comma to return "7,9"; an empty list
     * returns "".
     */
    public String getRecvUsers() {
        String recvUsers = "";
        if (worksArray != null && worksArray.size() > 0) {
            for (int i = 0; i < worksArray.size(); i++) {
                UserInfor model = worksArray.get(i);
                recvUsers = recvUsers + "," + model.UserID;
            }
            recvUsers = recvUsers.substring(1);
        }
        return recvUsers;
    }

    public int getCount() {
        return worksArray.size();
    }
}

/*
 * Hides the soft keyboard and shows a two-item popup anchored to a view. The first item opens the
 * system APN settings; the second asks ForestryUtil to launch an app and shows a toast when it
 * reports failure.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixvivik.qihua.utils.ForestryUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowOaWindow {
    private Context context;
    private List<String> popupList = new ArrayList<>();
    private ForestryUtil forestryUtil;
    public ShowOaWindow(Context context){
        this.context = context;
        forestryUtil = new ForestryUtil(context);
    }

    public void showOAPopup(View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // The list is rebuilt on every call, so its order matches positions 0 and 1 in
        // MakeCallClickListener.
        popupList.clear();
        popupList.add("设置APN");
        popupList.add("打开移动OA");
        ListPopup listPopup = new ListPopup(context);
        listPopup.showWithNotHide(view, popupList, new MakeCallClickListener(), 0);
    }

    private void startForestryApp(){
        // startForestryApp returns false when it cannot launch the app, and the user then sees the
        // not-installed toast.
        if(!forestryUtil.startForestryApp()){
            Toast.makeText(context,"应用未安装",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OA弹窗菜单点击监听器
     */
    class MakeCallClickListener implements ListPopup.ClickItemListener {
        @Override
        public void onClick(int position) {
            switch (position) {
                case 0:
                    startAPN();
                    break;
                case 1:
                    startForestryApp();
                    break;
            }
        }
    }

    private void startAPN(){
        // Opens the system APN settings screen from the stored context.
        Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
        context.startActivity(intent);
    }
}

/*
 * Runs the title, menu and back navigation around one item shown in an ADWebView, such as a
 * notice, announcement, news item, meeting summary or leave record. The item is chosen by the type
 * string and the data object. The constructor gives the same data to four helpers (collect,
 * remind, transmit, meeting). configTitle and configMenus build the title and the menu list, and
 * configMenuVisible picks which toolbar views to show from the current URL path. Going back or
 * leaving (activityFinish, intentSkip) may first ask the page through a javascript prompt. The
 * answer comes back through onJsPrompt, keyed by the PROMPT_* code sent as the prompt's default
 * value, and activityResult passes contacts picked in the chooser to the transmit or meeting
 * helpers.
 */
package com.ixvivik.qihua.soft.helpers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ADWebView;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * webView帮助类
 */
public class WebViewHelper {



    /**
     * The item shown in the page, given to every helper at construction. The cast each method
     * applies depends on type, so data and type must agree.
     */
    private Object data;
    private String type;
    /**
     * Menu labels in display order. Items are only ever appended, never cleared, so each
     * configMenus call adds to what is already here.
     */
    private List<String> menus = new ArrayList<String>();
    private final FsfwHelper fsfwHelper;
    /**
     * Set by intentSkip and called later from the PROMPT_INTENT_SKIP branch of onJsPrompt once the
     * page answers.
     */
    IntentSkipActivity.IntentSkipListener intentSkipListener;


    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    private BaseActivity activity;
    private TitleBarMenu titleBarMenu;
    private CollectUtil collectUtil;
    private RemindUtil remindUtil;
    private TransmitUtil transmitUtil;
    private MeetingNoticeUtil meetingNoticeUtil;
    private ADWebView adWebView;
    /**
     * Request codes for the contact chooser, matched in activityResult.
     */
    public static final int TRANSMIT_REQUEST_CODE = 12;
    public static final int ADD_CONF_REQUEST_CODE = 13;
    public static final int REMOVE_REQUEST_CODE = 14;
    public static final int ADD_JOIN_REQUEST_CODE = 15;

    /**
     * Sent to the page as the prompt's default value and parsed back in onJsPrompt, so each code
     * must stay unique.
     */
    public static final int PROMPT_GET_ANSWER_REMIND = 100;//发送消息提醒
    public static final int PROMPT_GET_ANSWER_TRANSMIT = 200;//发送消息转发
    public static final int PROMPT_GET_ANSWER_BACK = 300;//点完成后退出页面
    public static final int PROMPT_GET_ANSWER_ADDMINUTE = 400;//添加会议纪要
    public static final int PROMPT_IS_EMPTY_FORM = 500;//请假：询问【放弃当前请假申请吗？】
    public static final int PROMPT_INTENT_SKIP = 600;//退出页面



    public WebViewHelper(BaseActivity pActivity, Object data, String type, ADWebView adWebView) {
        this.activity = pActivity;
        this.data = data;
        this.type = type;
        this.adWebView = adWebView;

        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        titleBarMenu = new TitleBarMenu(activity);
        fsfwHelper=new FsfwHelper();


        collectUtil = new CollectUtil(mQihuaJni, dbSevice, data);
        remindUtil = new RemindUtil(pActivity, mQihuaJni, dbSevice, data, this);
        transmitUtil = new TransmitUtil(pActivity, mQihuaJni, dbSevice, data, this);
        meetingNoticeUtil = new MeetingNoticeUtil(pActivity, mQihuaJni, dbSevice, data, this);

    }


    /**
     * 配置标题数据
     *
     * @param title
     */
    public void configTitle(TextView title) {
        // Type must be non-null here. Types not listed leave the title text unchanged.
        if (type.equals("tongzhi")) {
            title.setText("通知");
        } else if (type.equals("gonggao")) {
            title.setText("公告");
        } else if (type.equals("diaocha")) {
            title.setText("调查");
        } else if (type.equals("xinwen")) {
            title.setText("新闻");
        } else if (type.equals("confSummary")) {
            title.setText("会议纪要");
        } else if (type.equals("CNLEAVE")) {
            title.setText("请假记录");
        } else if (type.equals("flow_instruction")) {
            title.setText("审批说明");//审批 Type
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            title.setText("请假记录");
        }
    }

    /**
     * 配置菜单数据
     */
    public void configMenus(String type) {
        // The type parameter is used for branching rather than the field. Announcements and news
        // get only 收藏, while notice-based types go through setNoticeMenu, which adds 提醒 and 转发
        // when the service checks allow them.
        if (type.equals("tongzhi") && data instanceof Notice) {//通知
            Notice notice = (Notice) data;
            setNoticeMenu(notice);
        } else if (type.equals("gonggao") || type.equals("xinwen")) {//公告
            menus.add("收藏");
        } else if (type.equals("confSummary")) {//会议纪要
            if (data != null && (data instanceof ConfNoticeSummary)) {
                ConfNoticeSummary summary = (ConfNoticeSummary) data;

                // The summary is linked to its notice by noticeid. If no stored notice matches, no
                // menu items are added for this type.
                Notice notice = dbSevice.getNoticeByServId(summary.noticeid);
                if (notice != null) {
                    setNoticeMenu(notice);
                    meetingNoticeUtil.setNotice(notice);
                }

            }

        } else if (type.equals("CNLEAVE")) {//请假记录
            if (data != null && (data instanceof AppMessage)) {
                AppMessage message = (AppMessage) data;

                Notice notice = dbSevice.getNoticeByServId(message.relationid);

                // The helpers are given the looked-up notice even when it is null; only the menu
                // build is skipped in that case.
                collectUtil.setNotice(notice);
                remindUtil.setNotice(notice);
                transmitUtil.setNotice(notice);
                meetingNoticeUtil.setNotice(notice);

                if (notice != null) {
                    setNoticeMenu(notice);
                }
            }
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {//请假记录
            if (data != null && (data instanceof Notice)) {

                Notice notice = (Notice) data;

                collectUtil.setNotice(notice);
                remindUtil.setNotice(notice);
                transmitUtil.setNotice(notice);
                meetingNoticeUtil.setNotice(notice);

                if (notice != null) {
                    setNoticeMenu(notice);
                }
            }
        }

    }

    /**
     * 配置显示通知的菜单
     *
     * @param notice
     */
    private void setNoticeMenu(Notice notice) {
        // Example: SendFlag "1", fwid 0, modifyid 0 and no summary sent yet (0) gives 追加与会人,
        // 编写会议纪要, 变更. With modifyid 5 only 变更 is added. addType then runs whether or not this
        // block does.
        if (notice != null && notice.subtype==1) {//写会议纪要
            if (!TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1")) { //权限
                if (notice.fwid == 0 && notice.modifyid == 0) {
                    menus.add("追加与会人");
                    if (dbSevice.getMeetingSummaryisSend(notice.ServID) == 0) {
                        menus.add("编写会议纪要");
                    } else {
                        menus.add("修改会议纪要");
                    }

                }
                if (notice.fwid == 0) {
                    menus.add("变更");
                }
            }
        }
        addType();
    }


    /***
     *添加收藏 提醒 转发*
     */
    private void addType() {
        menus.add("收藏");
        // Each optional entry needs both calls to return nonzero for the same service number.
        if (mQihuaJni.SupportService(10) != 0) {
            if (mQihuaJni.AuthServiceCreate(10) != 0) {
                menus.add("提醒");
            }
        }
        if (mQihuaJni.SupportService(3) != 0) {
            if (mQihuaJni.AuthServiceCreate(3) != 0) {
                menus.add("转发");
            }
        }
    }


    /**
     * 是否可以显示通知菜单
     *
     * @return
     */
    public boolean isCanShowMenu() {
        boolean isCanShowMenu = false;
        if (null != data) {
            // Besides answering, this passes the notice's ServID to the web view. A notice whose
            // Revoke is "1" gets no menu.
            if (data instanceof Notice && type.equals("tongzhi")) {
                adWebView.setNoticeId(((Notice) data).ServID);
                isCanShowMenu = true;
                if (((Notice) data).Revoke != null && ((Notice) data).Revoke.equals("1")) {//作废 (草稿) 不操作
                    isCanShowMenu = false;
                }
            } else if (type.equals("gonggao") || type.equals("xinwen")) {
                isCanShowMenu = true;
            }
        }
        return isCanShowMenu;
    }

    /**
     * 是否可以显示通知菜单
     *
     * @return
     */
    private boolean isCanShowMenuExt() {
        // Data is cast without an instanceof check, so for these three types data must already
        // have the matching class and be non-null. Like isCanShowMenu, this also sets the web
        // view's notice id.
        boolean isCanShowMenu = false;
        Notice notice = null;
        if (type.equals("confSummary")) {
            notice = dbSevice.getNoticeByServId(((ConfNoticeSummary) data).noticeid);
        } else if (type.equals("CNLEAVE")) {
            notice = dbSevice.getNoticeByServId(((AppMessage) data).relationid);
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            notice = (Notice) data;//审批的通知
        }

        if (notice != null) {
            adWebView.setNoticeId(notice.ServID);
            isCanShowMenu = true;
            if (notice.Revoke != null && notice.Revoke.equals("1")) {//作废 (草稿) 不操作
                isCanShowMenu = false;
            }
        }

        return isCanShowMenu;
    }

    /**
     * 是否可以显示追加人员图标
     *
     * @return
     */
    public boolean isCanShowAddPerson() {
        boolean isCanShowAddPerson = false;
        if (data instanceof Notice) {//会议签到
            if (type.equals("tongzhi")) {
                Notice notice = (Notice) data;
                if (!TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1")) {
                    isCanShowAddPerson = true;
                }
            }
        }

        return isCanShowAddPerson;
    }

    /**
     * 是否可以显示追加人员图标
     *
     * @return
     */
    public boolean isCanShowAddPersonExt() {
        // Same lookup as isCanShowMenuExt. The add-person icon depends only on SendFlag being "1".
        boolean isCanShowAddPerson = false;
        Notice notice = null;
        if (type.equals("confSummary")) {
            notice = dbSevice.getNoticeByServId(((ConfNoticeSummary) data).noticeid);
        } else if (type.equals("CNLEAVE")) {
            notice = dbSevice.getNoticeByServId(((AppMessage) data).relationid);
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            notice = (Notice) data;//审批的通知
        }
        if (notice != null) {
            if (!TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1")) {
                isCanShowAddPerson = true;
            }

        }
        return isCanShowAddPerson;
    }

    /**
     * 是否可以显示导出图标
     *
     * @return
     */
    public boolean isCanShowExport() {
        boolean isCanShowExport = false;
        return isCanShowExport;
    }

    /**
     * 是否可以显示导出图标（请假记录）
     *
     * @return
     */
    public boolean isCanShowExportExt() {
        boolean isCanShowExport = false;
        return isCanShowExport;
    }

    /**
     * 配置是否显示菜单
     *
     * @param menuBar
     */
    public void configMenuVisible(RelativeLayout menuBar, TextView exportMenu, TextView addMenu, String urlPath) {
        // All three views start hidden, so each call fully decides visibility again.
        addMenu.setVisibility(View.GONE);
        exportMenu.setVisibility(View.GONE);
        menuBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(urlPath)) {
            // The query is removed before matching. For example, ".../notice/detail.do?id=5"
            // becomes ".../notice/detail.do", which ends with NOTICE_DETAIL.
            int index = urlPath.indexOf("?");
            String url = null;
            if (index > -1) {
                url = urlPath.substring(0, index);
            } else {
                url = urlPath;
            }


            boolean isNotice = url.endsWith(Router.NOTICE_DETAIL);
            if (isNotice && (isCanShowMenu() || isCanShowMenuExt())) {
                menuBar.setVisibility(View.VISIBLE);
            } else if (adWebView.webView != null && adWebView.webView.canGoBack()) {
                boolean isNoticeReadBefore = url.endsWith(Router.NOTICE_READ_BEFORE);
                boolean isNoticeReadEnd = url.endsWith(Router.NOTICE_READ_END);
                if (isNoticeReadBefore && (isCanShowExport() || isCanShowExportExt())) {
                    exportMenu.setVisibility(View.VISIBLE);
                } else if (isNoticeReadEnd && (isCanShowAddPerson() || isCanShowAddPersonExt())) {
                    addMenu.setVisibility(View.VISIBLE);
                }
            } else if (isCanShowMenu()) {
                menuBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 判断当前页面是否需要返回，然后执行操作
     */
    public void activityFinish() {
        // adWebView.webView must be non-null here. An empty URL closes the activity at once.
        String urlPath = adWebView.webView.getUrl();
        if (TextUtils.isEmpty(urlPath)) {
            activity.finish();
        } else {
            int index = urlPath.indexOf("?");
            String url = null;
            if (index > -1) {
                url = urlPath.substring(0, index);
            } else {
                url = urlPath;
            }
            boolean isNotice = url.endsWith(Router.NOTICE_DETAIL);
            boolean isNeedChoice = isNeedChoice();
            // The leave-form check comes before the notice check, and both need a connection
            // because the answer comes from the page through the prompt. Without a connection the
            // code falls through to plain back navigation.
            if (url.endsWith(Router.REQUEST_LEAVE) && ConUtil.isConn(activity)) {
                loadIsEmptyForm(PROMPT_IS_EMPTY_FORM);
            } else if (isNotice && isNeedChoice && ConUtil.isConn(activity)) {
                loadGetAnswer(PROMPT_GET_ANSWER_BACK);
            } else {
                // Goes back through the page's history first, so the activity closes only from the
                // first page loaded.
                if (adWebView.webView.canGoBack()) {
                    adWebView.hideReloadMsg();
                    adWebView.webView.goBack();
                } else {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 判断是否需要选择
     *
     * @return
     */
    public boolean isNeedChoice() {

        if (TextUtils.isEmpty(type)){
            return false;
        }
        // Only notices of subtype 1 or 2 need confirmation. For example, subtype 2 gives true,
        // while subtype 3 or a null subtype gives false.
        boolean isNeedChoice = (type.equals("tongzhi") && null != data && (data instanceof Notice));
        // 仅 subtype 为 1 或 2 的通知需要确认
        if (isNeedChoice) {
            Notice notice = (Notice) data;
            if (null != notice && null != notice.subtype && (notice.subtype == 1||notice.subtype == 2)) {
                isNeedChoice = true;
            } else {
                isNeedChoice = false;
            }
        }
        return isNeedChoice;
    }

    /**
     * 显示菜单
     *
     * @param parent
     */
    public void showMenu(View parent) {
        // Clicks are dispatched by label text, so these strings must match exactly the labels
        // added in configMenus, setNoticeMenu and addType. Both the write and edit summary labels
        // go to meetMinutesClick.
        titleBarMenu.show(parent, menus, new TitleBarMenu.TitleBarMenuClickListener() {

            @Override
            public void onClick(int index, String text) {
                if (text.equals("收藏")) {
                    collectUtil.collect();
                } else if (text.equals("提醒")) {
                    remindUtil.remindClick();
                } else if (text.equals("转发")) {
                    transmitUtil.transmitClick();
                } else if (text.equals("编写会议纪要")) {
                    meetingNoticeUtil.meetMinutesClick();
                } else if (text.equals("修改会议纪要")) {
                    meetingNoticeUtil.meetMinutesClick();
                } else if (text.equals("追加与会人")) {
                    meetingNoticeUtil.addParticipants();
                } else if (text.equals("变更")) {
                    meetingNoticeUtil.modifyMeeting();
                }
            }
        });
    }

    /**
     * 添加与会人
     */
    public void addjoinpants() {
        meetingNoticeUtil.addjoinpants();
    }

    /**
     * 调用JS是否接收
     */
    protected void loadGetAnswer(int opt) {
        //调用js方法，需要在HTML文档load完毕、方法定义后调用才能触发，结果通过prompt回传
        adWebView.webView.loadUrl("javascript:prompt(typeof getAnswer === 'function'&&getAnswer(),'" + opt + "')");
    }

    /**
     * If the page has no isEmptyForm function, the expression yields false and the message arrives
     * as "false". That is not "1", so onJsPrompt goes back without asking.
     */
    protected void loadIsEmptyForm(int opt) {
        //调用js方法，需要在HTML文档load完毕、方法定义后调用才能触发，结果通过prompt回传
        adWebView.webView.loadUrl("javascript:prompt(typeof isEmptyForm === 'function'&&isEmptyForm(),'" + opt + "')");
    }

    /**
     * 监听是否提交
     *
     * @param message
     * @param defaultValue
     * @return
     */
    public boolean onJsPrompt(String message, String defaultValue) {
        // The prompt's default value carries the PROMPT_* code passed in by loadGetAnswer or
        // loadIsEmptyForm; a prompt whose default value is not numeric is left unhandled here.
        // The message holds the page's answer.
        final int promptType;
        try {
            promptType = Integer.parseInt(defaultValue);
        } catch (NumberFormatException e) {
            return false;
        }
        // For the four getAnswer codes, a message of "0" shows the must-confirm alert and blocks
        // the action. Any other message, including "false" from a page without getAnswer, goes
        // ahead. These four cases return true, and the rest fall through to return false.
        switch (promptType) {
            case PROMPT_GET_ANSWER_REMIND:
                if (message != null && message.equals("0")) {
                    UIAlertView uiHelper = new UIAlertView();
                    uiHelper.show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    remindUtil.remind();
                }
                return true;
            case PROMPT_GET_ANSWER_TRANSMIT:
                if (message != null && message.equals("0")) {
                    UIAlertView uiHelper = new UIAlertView();
                    uiHelper.show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    transmitUtil.transmit();
                }
                return true;
            case PROMPT_GET_ANSWER_BACK:
                if (message != null && message.equals("0")) {
                    UIAlertView uiHelper = new UIAlertView();
                    uiHelper.show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    activity.finish();
                }
                return true;
            case PROMPT_GET_ANSWER_ADDMINUTE:
                if (message != null && message.equals("0")) {
                    UIAlertView uiHelper = new UIAlertView();
                    uiHelper.show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    meetingNoticeUtil.addMeetingMinutes();
                }
                return true;
            case PROMPT_IS_EMPTY_FORM:
                // A message of "1" asks the user before leaving the form, and only the confirm
                // button (flag true) navigates.
                if (message != null && message.equals("1")) {
                    UIAlertView uiHelper = new UIAlertView();
                    uiHelper.show("提示", "确定放弃当前请假申请吗？", "取消", "确定", new UIAlertView.AlertCallBack() {

                        @Override
                        public void onCallBack(boolean flag) {
                            if (flag) {
                                if (adWebView.webView.canGoBack()) {
                                    adWebView.hideReloadMsg();
                                    adWebView.webView.goBack();
                                } else {
                                    activity.finish();
                                }
                            }
                        }
                    }, activity);
                } else {//不做判断 直接返回
                    if (adWebView.webView.canGoBack()) {
                        adWebView.hideReloadMsg();
                        adWebView.webView.goBack();
                    } else {
                        activity.finish();
                    }
                }
                break;
            // Nothing happens if intentSkip was never called. "0" reports that the skip is refused
            // and any other answer allows it.
            case PROMPT_INTENT_SKIP:

                if (intentSkipListener != null) {
                    if (message != null && message.equals("0")) {
                        intentSkipListener.callback(false);
                    } else {
                        intentSkipListener.callback(true);
                    }
                }
                break;

            default:
                break;
        }

        return false;
    }


    /**
     * 用于跳转到联系人选择页面
     */
    protected void chooseUser(String fromType, int requestCode, ArrayList<UserInfor> worksArray) {

        // The chooser's list is cleared first, so users picked earlier do not carry over when
        // worksArray is null.
        fsfwHelper.clearWorksArray();
        if (worksArray != null) {
            fsfwHelper.setWorksArray(worksArray);
        }
        fsfwHelper.chooseUser(activity, Message_Choose.class, fromType, requestCode);
    }

    protected void chooseUser(String fromType, int requestCode) {
        chooseUser(fromType, requestCode, null);
    }

    /**
     * 获取当前所有选择用户的ID，以逗号分隔
     *
     * @return
     */
    protected String getRecvUsers(ArrayList<UserInfor> worksArray) {
        // Builds ",7,9" for users 7 and 9, then drops the leading comma to give "7,9". A null or
        // empty list returns "".
        String works = "";
        if (worksArray != null && worksArray.size() > 0) {
            for (int i = 0; i < worksArray.size(); i++) {
                UserInfor user = worksArray.get(i);
                works += "," + user.UserID;
            }
            works = works.substring(1);
        }
        return works;
    }

    /**
     * 处理页面返回数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored. The shared selection list is cloned so the helper keeps
        // its own list if the chooser changes the shared one later.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TRANSMIT_REQUEST_CODE) {//转发
                ArrayList<UserInfor> worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                transmitUtil.showTransmitDialog(worksArray);
            } else if (requestCode == ADD_CONF_REQUEST_CODE) {//追加与会人
                ArrayList<UserInfor> worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                // Both add-participant codes open the same dialog, and the request code is passed
                // on so the helper can tell them apart.
                meetingNoticeUtil.showPartDialog(worksArray, ADD_CONF_REQUEST_CODE);
            } else if (requestCode == ADD_JOIN_REQUEST_CODE) {//追加与会人
                ArrayList<UserInfor> worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                meetingNoticeUtil.showPartDialog(worksArray, ADD_JOIN_REQUEST_CODE);
            } else if (requestCode == 1200) {
                // Result code 1200 reloads the current page.
                adWebView.webView.reload();
            }

        }
    }

    /**
     * 释放
     */
    public void release() {
        // Dismisses the menu popup so it does not outlive the activity.
        titleBarMenu.dismiss();
    }

    /**
     * isListener must be non-null, since the paths that skip the page question call it directly.
     * When the page is asked, the answer comes later through onJsPrompt.
     */
    public void intentSkip(IntentSkipActivity.IntentSkipListener isListener) {
        intentSkipListener = isListener;
        String urlPath = adWebView.webView.getUrl();
        if (TextUtils.isEmpty(urlPath)) {
            intentSkipListener.callback(true);
        } else {

            int index = urlPath.indexOf("?");
            String url = null;
            if (index > -1) {
                url = urlPath.substring(0, index);
            } else {
                url = urlPath;
            }

            boolean isNotice = url.endsWith(Router.NOTICE_DETAIL);
            boolean isNeedChoice = isNeedChoice();
            if (isNotice && isNeedChoice && ConUtil.isConn(activity)) {
                loadGetAnswer(PROMPT_INTENT_SKIP);
            } else {
                intentSkipListener.callback(true);
            }
        }
    }

    /**
     * 路由
     */
    class Router {

        //请假
        public static final String REQUEST_LEAVE = "/notice/toRequestLeave.do";

        //通知
        public static final String NOTICE_DETAIL = "/notice/detail.do";
        /**
         * These paths are matched with endsWith against the URL after the query is removed.
         */
        public static final String NOTICE_READ_BEFORE = "/notice/toJoinNoticeReadrec.do";
        public static final String NOTICE_READ_END = "/notice/toMeetingSign.do";
    }

}

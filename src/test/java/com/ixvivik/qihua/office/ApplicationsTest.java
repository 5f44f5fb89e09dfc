/*
 * Drives the car-application screens and the QR login under Robolectric as user 101, seeding flow
 * rows straight into the local tables. Each test then checks both the screens (toasts, started
 * activities, the detail page's action bar) and the rows the app writes back. setUp signs in
 * before every test. Flows built by flowOf李四 always have ID 50 and servID 900, the detail page's
 * bar is read through bar, and comment answers the comments screen. Screens hand control on
 * through intents that the test takes with getNextStartedActivity and answers with receiveResult,
 * so taps and replies must come in the order the activities start them.
 */
package com.ixvivik.qihua.office;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.zxing.android.CaptureActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.MyApproval.MyApprovalActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.ArrangeVehicleActivity;
import com.ixvivik.qihua.soft.apply.NewApply.TheCarFillingInformation;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.qrcode.PCLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Car applications, approvals and the QR login, as 张三 (101) of the office server data. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {
    /**
     * Each test begins with its own sign-in against the server data script, so no test depends on
     * rows another test left behind.
     */
    @Before
    public void setUp() throws Exception { signIn("src/test/resources/office-server.sql", "13800000001", 7); }

    /** A car flow of 李四's with the approvers given (their answers so far) and 张三 carrying it out. */
    private static void flowOf李四(int handlestate, String approvers, int... states) {
        // The flow row itself: ID 50 and servID 900 are the keys the other inserts and the tests'
        // queries use, sendUser 102 is the applicant, and exeuser '101' makes the signed-in user
        // the executor; handlestate comes from the caller.
        sql("INSERT INTO qihua_flowinfo(ID,servID,sendname,crtime,flowtype,sendUser,sendFlag,reason,approvalUsers,exeuser,handlestate,startTime,endTime,useCarType,seeFlag)"
                + " VALUES(50,900,'李四','2026-12-16 08:00:00',1,102,0,'去机场接客','" + approvers + "','101'," + handlestate + ",'2026-12-17 09:00:00','2026-12-17 12:00:00',1,1)");
        // One approval row per comma-separated id, with sortorder taken from its position. For
        // example, "103,101" with states 0,0 gives (103, order 0, state 0) and (101, order 1,
        // state 0), and the approval test expects 101 to wait for 103. states needs at least as
        // many entries as there are ids, or the loop throws ArrayIndexOutOfBoundsException.
        String[] ids = approvers.split(",");
        for (int i = 0; i < ids.length; i++)
            sql("INSERT INTO qihua_flowapproval(flowID,userid,sortorder,state) VALUES(50," + ids[i] + "," + i + "," + states[i] + ")");
        sql("INSERT INTO qihua_flowhandle(flowID,userid,state,crtime) VALUES(50,101,0,'2026-12-16 08:00:00')"); // 张三's row, pending
        // The pending message for this flow, linked by LocalID 50 and ServID 900; the approval
        // test expects its State to become 1 once the last approver agrees.
        sql("INSERT INTO qihua_approvemsg(servtype,fromuser,fromname,msgdesc,msgtime,LocalID,ServID,State,SeeFlag) VALUES(3,102,'李四','车辆申请','2026-12-16 08:00:00',50,900,0,1)");
    }

    /**
     * Joins the texts of the detail page's first three action-bar items with '|', skipping any id
     * that findViewById does not find. A page whose bar holds 撤回 and 留言 gives "撤回|留言".
     */
    private static String bar(Activity detail) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.flow_bar_item0, R.id.flow_bar_item1, R.id.flow_bar_item2}) {
            TextView t = detail.findViewById(id);
            // The separator goes only before the second and later items, so a single item comes
            // back with no '|'.
            if (t != null) sb.append(sb.length() > 0 ? "|" : "").append(t.getText());
        }
        return sb.toString();
    }

    /** The comments screen answers the detail with state and reason, as its submit does. */
    private static void comment(Activity from, int state, String reason) throws InterruptedException {
        // The next intent the page started must be the comments screen. Answering it with
        // RESULT_OK and the state and reason extras reaches the page's onActivityResult, and the
        // idle lets the work that follows settle before anything is asserted.
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals("com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity", asked.getComponent().getClassName());
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("state", state).putExtra("reason", reason));
        idle(300);
    }

    @Test
    public void carApplicationIsSentToItsApproverAndListedAsMine() throws Exception {
        AddVehicleApply form = open(AddVehicleApply.class, new Intent());
        // Start time one day (86400000 ms) after the current clock, in the form's own yyyy-MM-dd
        // HH:mm format, so it lies ahead of the time the test runs.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        ((TextView) form.findViewById(R.id.tv_vehicle_type)).setText("公务用车");
        ((TextView) form.findViewById(R.id.start_time)).setText(tomorrow);
        ((TextView) form.findViewById(R.id.edit_place_start)).setText("办公楼");
        ((TextView) form.findViewById(R.id.edit_bourn)).setText("火车站");
        ((TextView) form.findViewById(R.id.edit_person_count)).setText("2");
        ((TextView) form.findViewById(R.id.edit_content)).setText("接站送客");
        // Clicking the grid's first cell starts the people picker; its reply carries user 102 as a
        // UserInfor under "user", and the query below expects approvalUsers to be exactly '102'.
        AdapterView<?> grid = form.findViewById(R.id.gridView_approve);
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(form).getNextStartedActivity();
        UserInfor 李四 = QIhuaAPP.getInstance().dbSevice().getUserInfor(102);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("user", 李四));
        form.findViewById(R.id.photoPop).performClick(); // the attachment popup's third choice, 本地文件
        AdapterView<?> choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
        choices.performItemClick(null, 2, 2);
        // A temporary file with known content, so its name can be compared with the one encoded
        // into docfile.
        File doc = File.createTempFile("schedule", ".txt");
        Files.write(doc.toPath(), "08:00 出发".getBytes(StandardCharsets.UTF_8));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The title bar's right button submits, and the confirm dialog's OK must be clicked before
        // anything is sent.
        form.findViewById(R.id.title_layout_rightRel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);

        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MyApplyActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Finds the new flow by its reason and the values a successful submit sets: a server id
        // above 0, handlestate 0, the single approver 102 and executor 101.
        String id = value("SELECT ID FROM qihua_flowinfo WHERE reason='接站送客' AND servID > 0 AND handlestate=0 AND approvalUsers='102' AND exeuser='101'");
        assertEquals("0", value("SELECT state FROM qihua_flowapproval WHERE flowID=" + id + " AND userid=102"));
        // The stored docfile is decoded through the native bridge with the arguments 1 and 0 and
        // must give back the temp file's name.
        assertEquals(doc.getName(), jni().DecodeFileUrl(value("SELECT docfile FROM qihua_flowinfo WHERE ID=" + id), 1, 0));
        MyApplyActivity mine = open(MyApplyActivity.class, new Intent());
        ApplyCarDetailActivity detail = openRow(mine, R.id.list_apply, 1, ApplyCarDetailActivity.class);
        assertEquals("撤回|留言", bar(detail)); // from=apply: the applicant's menu
        // Item 0 is the withdraw action; once confirmed, the flow's revoke column reads 1 and the
        // bar offers only 修改.
        detail.findViewById(R.id.flow_bar_item0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        assertEquals("1", value("SELECT revoke FROM qihua_flowinfo WHERE ID=" + id));
        assertEquals("修改", bar(detail));
    }

    @Test
    public void approvalMovesToTheNextApproverAndTheLastHandsItToTheExecutor() throws Exception {
        flowOf李四(0, "103,101", 0, 0); // 王五 has not answered yet: not my turn
        MyApprovalActivity list = open(MyApprovalActivity.class, new Intent());
        ApplyCarDetailActivity detail = openRow(list, R.id.list_my_approval, 1, ApplyCarDetailActivity.class);
        // An approver's bar: item 0 agrees, item 1 disagrees, item 2 rejects.
        assertEquals("同意|不同意|驳回", bar(detail));
        detail.findViewById(R.id.flow_bar_item0).performClick();
        comment(detail, 1, "同意用车");
        // Agreeing out of turn fails, and the local approval row of 101 stays at 0.
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", value("SELECT state FROM qihua_flowapproval WHERE flowID=50 AND userid=101"));

        sql("UPDATE qihua_flowapproval SET state=1 WHERE userid=103"); // 王五's answer reaches the device
        detail.findViewById(R.id.flow_bar_item0).performClick();
        comment(detail, 1, "同意用车");
        // Once 101, last in the order, agrees, the flow's handlestate becomes 1, the approval row
        // keeps state 1 with the reason from the comments screen, and the message's State becomes
        // 1.
        assertEquals("1", value("SELECT handlestate FROM qihua_flowinfo WHERE ID=50"));
        assertEquals("1|同意用车", value("SELECT state || '|' || content FROM qihua_flowapproval WHERE flowID=50 AND userid=101"));
        assertEquals("1", value("SELECT State FROM qihua_approvemsg WHERE ServID=900"));
        // After answering, only 留言 is left in the bar.
        assertEquals("留言", bar(detail));
    }

    @Test
    public void disagreeReturnsTheFlowToItsApplicant() throws Exception {
        // Here 101 comes first in the order and may answer at once. Disagreeing with state 2 sets
        // the flow's handlestate to 2, and the next approver, 103, is left at state 0.
        flowOf李四(0, "101,103", 0, 0);
        MyApprovalActivity list = open(MyApprovalActivity.class, new Intent());
        ApplyCarDetailActivity detail = openRow(list, R.id.list_my_approval, 1, ApplyCarDetailActivity.class);
        detail.findViewById(R.id.flow_bar_item1).performClick();
        comment(detail, 2, "时间冲突");
        assertEquals("2", value("SELECT handlestate FROM qihua_flowinfo WHERE ID=50"));
        assertEquals("0", value("SELECT state FROM qihua_flowapproval WHERE flowID=50 AND userid=103"));
    }

    @Test
    public void executorDispatchesACarAndRecordsItsReturn() throws Exception {
        // A flow whose only approver 103 has already agreed (state 1) and whose handlestate is 1,
        // listed on the executor's inform screen.
        flowOf李四(1, "103", 1);
        InformMeActivity list = open(InformMeActivity.class, new Intent());
        ApplyCarDetailActivity detail = openRow(list, R.id.list_inform, 1, ApplyCarDetailActivity.class);
        assertEquals("安排车辆|无法办理|留言", bar(detail));
        detail.findViewById(R.id.flow_bar_item0).performClick();
        // The arrange screen opens from the intent the detail page started. The driver picker
        // answers with id 104 under "chooseDriver" and the car picker with the seeded plate under
        // "carI", both with result code 0.
        ArrangeVehicleActivity arrange = open(ArrangeVehicleActivity.class, shadowOf(detail).getNextStartedActivity());
        slowTap(arrange, R.id.rl__chapter_parent_count);
        shadowOf(arrange).receiveResult(shadowOf(arrange).getNextStartedActivity(), 0, new Intent().putExtra("chooseDriver", 104));
        slowTap(arrange, R.id.rl_chapter_parent_type);
        shadowOf(arrange).receiveResult(shadowOf(arrange).getNextStartedActivity(), 0, new Intent().putExtra("carI", "京A12345"));
        slowTap(arrange, R.id.title_layout_rightRel);
        idle(300);
        assertTrue(arrange.isFinishing());
        // Dispatching leaves handlestate 7 and a flowhandle row with state 2 whose content encodes
        // driver and car arguments, read back through DecodeArgument.
        assertEquals("7", value("SELECT handlestate FROM qihua_flowinfo WHERE ID=50"));
        assertEquals("104|京A12345", jni().DecodeArgument(value("SELECT content FROM qihua_flowhandle WHERE flowID=50 AND state=2"), "driver")
                + "|" + jni().DecodeArgument(value("SELECT content FROM qihua_flowhandle WHERE flowID=50 AND state=2"), "car"));

        // The detail page is reopened directly with flowId 50 and from "inform", so its bar is
        // built from the flow as dispatched.
        detail = open(ApplyCarDetailActivity.class, new Intent().putExtra("flowId", 50).putExtra("from", "inform"));
        assertEquals("填写用车信息|留言", bar(detail));
        detail.findViewById(R.id.flow_bar_item0).performClick();
        TheCarFillingInformation fill = open(TheCarFillingInformation.class, shadowOf(detail).getNextStartedActivity());
        ((TextView) fill.findViewById(R.id.edit_kvalue)).setText("86");
        ((TextView) fill.findViewById(R.id.edit_money)).setText("40");
        ((TextView) fill.findViewById(R.id.tv_car_time)).setText("2026-12-17 12:30");
        // Saving mileage, cost and return time finishes the screen, moves handlestate to 4 and
        // adds a state 1 handle row with km 86.
        slowTap(fill, R.id.title_layout_rightRel);
        idle(300);
        assertTrue(fill.isFinishing());
        assertEquals("4", value("SELECT handlestate FROM qihua_flowinfo WHERE ID=50"));
        assertEquals("86", jni().DecodeArgument(value("SELECT content FROM qihua_flowhandle WHERE flowID=50 AND state=1"), "km"));
        assertEquals("京A12345", jni().DecodeArgument(value("SELECT content FROM qihua_flowhandle WHERE flowID=50 AND state=2"), "car")); // the dispatch stays
    }

    @Test
    public void aScannedPcLoginPageIsConfirmedAndOtherCodesRefused() throws Exception {
        // Three scans in turn: a code that is not the login page, the login page without a
        // session, and the login page with one.
        InformationActivity home = open(InformationActivity.class, new Intent());
        tap(home, R.id.home_scan);
        shadowOf(home).receiveResult(started(CaptureActivity.class), Activity.RESULT_OK, new Intent().putExtra("codedContent", "http://127.0.0.1/other.xml"));
        assertEquals("无效二维码", toast());
        slowTap(home, R.id.home_scan);
        shadowOf(home).receiveResult(started(CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "http://127.0.0.1/yxt/qr/setuserinfo.xml")); // a login page without its session
        PCLoginActivity refused = next(PCLoginActivity.class);
        tap(refused, R.id.login_btn);
        waitFor(() -> "登录失败".equals(toast())); // the server refuses it: the page stays, its login button too
        assertTrue(shown(refused, R.id.login_btn) && !refused.isFinishing());
        slowTap(home, R.id.home_scan);
        shadowOf(home).receiveResult(started(CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "http://127.0.0.1/yxt/qr/setuserinfo.xml?session=42"));
        PCLoginActivity login = next(PCLoginActivity.class);
        // Clears the toasts of the refused attempt, so the final toast() check sees only what this
        // confirmation shows.
        ShadowToast.reset();
        tap(login, R.id.login_btn);
        waitFor(login::isFinishing); // confirmed: the page closes, its 确认中 with it, and nothing is refused
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, toast());
    }
}

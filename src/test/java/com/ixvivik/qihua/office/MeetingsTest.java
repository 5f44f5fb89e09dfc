/*
 * Covers meeting notices, minutes and leave answers, the member showcase, and the car pool and
 * drivers under Robolectric, with user 101 signed in before each test. leaveRequest seeds a
 * meeting with a pending leave message, and picked answers the people picker's intent after
 * setting ChooseHelper.allSelectedUser. Each test fills a form or answers a list row, confirms the
 * dialog where one is asked, lets the work settle, then reads back the local tables or the next
 * started screen. Two car tests sign in a second time before they check the pool.
 */
package com.ixvivik.qihua.office;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.AllyMeni.AllyActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddCarActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseDriver;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseVehicle;
import com.ixvivik.qihua.soft.apply.NewApply.VehicleInstructionActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.stub.ShadowScriptWebView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Meeting leave, attendees and minutes, the member showcase, the car pool and the drivers, as 张三 (101). */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    @Before
    public void setUp() throws Exception { signIn("src/test/resources/office-server.sql", "13800000001", 7); }

    /** 张三's meeting 周例会 (ServID 800) for 李四 and 王五; 李四 asks leave. */
    private static ApproveMsg leaveRequest() {
        // Notice 70 with ServID 800, sent by the user to 102 and 103.
        sql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,subtype,Subject,SendFlag,Senduser,CreateTime,recvusers,startTime,place)"
                + " VALUES(70,800,'2',1,'周例会','1','zhangsan','2026-12-16 07:00:00','102,103','2026-12-18 09:00:00','三楼会议室')");
        // A leave message of servtype 2 from 102, tied to the meeting by ServID 800 and ExtData
        // noticeid=800, still at State 0.
        sql("INSERT INTO qihua_approvemsg(servtype,fromuser,fromname,msgdesc,msgtime,ServID,State,ExtData,SeeFlag)"
                + " VALUES(2,102,'李四','周例会 请假：出差','2026-12-16 08:10:00',800,0,'noticeid=800',1)");
        // The caller gets the first entry of getApprovalMsgAll(2, 0); the tests treat it as the
        // message just inserted.
        return QIhuaAPP.getInstance().dbSevice().getApprovalMsgAll(2, 0).get(0);
    }

    /** What the people picker returns: these colleagues. */
    private static void picked(Activity a, int... ids) throws InterruptedException {
        // Lets pending work settle before the picker's intent is taken. The reply is an empty
        // intent because the choice travels in the static ChooseHelper.allSelectedUser, which must
        // be set before receiveResult.
        idle(300);
        ArrayList<UserInfor> picked = new ArrayList<>();
        for (int id : ids) picked.add(QIhuaAPP.getInstance().dbSevice().getUserInfor(id));
        ChooseHelper.allSelectedUser = picked;
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aMeetingNoticeGoesToItsRecipientsUnderTheMeetingNoticeTile() throws Exception {
        AddMeetingNoticeActivity a = open(AddMeetingNoticeActivity.class, new Intent().putExtra("title", "通知").putExtra("noticeType", 300));
        ((TextView) a.findViewById(R.id.edit_tongzhi)).setText("年终总结会");
        ((TextView) a.findViewById(R.id.edit_content)).setText("总结全年工作");
        ((TextView) a.findViewById(R.id.message_address)).setText("三楼会议室");
        ((TextView) a.findViewById(R.id.start_time)).setText("2099-01-16 09:00");
        ((TextView) a.findViewById(R.id.answer_time)).setText("2099-01-15 09:00");
        // The recipient picker returns 102 and 104, and the query below expects them stored in
        // that order as recvusers.
        slowTap(a, R.id.set_fsgw);
        picked(a, 102, 104);
        slowTap(a, R.id.title_layout_rightRel_send);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        assertEquals("1|0|102,104|三楼会议室", value("SELECT subtype || '|' || SendStatus || '|' || recvusers || '|' || place FROM qihua_noticeinfo WHERE Subject='年终总结会'"));
        // The notice also gets a row in qihua_message with isservice 1, its subject as content and
        // servicetype 10.
        assertEquals("10", value("SELECT servicetype FROM qihua_message WHERE isservice=1 AND content='年终总结会'"));
    }

    @Test
    public void minutesWrittenFromTheMeetingPageGoToThePeoplePicked() throws Exception {
        leaveRequest();
        // The meeting page is opened with titleType tongzhi and the notice loaded by its local ID
        // 70.
        WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("titleType", "tongzhi")
                .putExtra("data", QIhuaAPP.getInstance().dbSevice().getNoticeById(70)));
        slowTap(web, R.id.title_layout_right_more);
        menu("编写会议纪要");
        idle(300);
        Intent write = shadowOf(web).getNextStartedActivity();
        // Writing minutes from the menu passes the meeting's server id 800, not the local ID 70,
        // as noticeId.
        assertEquals(800, write.getIntExtra("noticeId", 0));
        AddMinuteActivity minutes = open(AddMinuteActivity.class, write);
        ((TextView) minutes.findViewById(R.id.minute_edit_content)).setText("一、明年工作计划");
        slowTap(minutes, R.id.set_fsfw);
        picked(minutes, 102, 103, 104);
        slowTap(minutes, R.id.title_layout_rightRel);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        assertEquals("0|102,103,104", value("SELECT SendStatus || '|' || recvusers FROM qihua_confsummary WHERE noticeid=800"));
        // Sending starts the minutes lists, and the pager must already show page 1.
        MeetingMinutesActivity lists = next(MeetingMinutesActivity.class);
        ViewPager pager = (ViewPager) lists.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem()); // the minutes I wrote
        ListView sent = lists.findViewById(R.id.lv_message_right);
        sent.performItemClick(null, sent.getHeaderViewsCount(), 0); // sent: their page, with their text
        ADWebView page = next(WebViewActivity.class).findViewById(R.id.webview_layout_webViewRel);
        // The page's web view carries a ShadowScriptWebView, whose text must hold the minutes'
        // content.
        assertTrue(((ShadowScriptWebView) Shadow.extract(page.webView)).text().contains("一、明年工作计划"));
        // Tapping the woshoudaode tab moves the pager back to page 0.
        tap(lists, R.id.woshoudaode);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void minutesMovedToAnotherMeetingKeepTheirAttachment() throws Exception {
        leaveRequest();
        // A second meeting, local ID 71 and ServID 801, to which the minutes are moved.
        sql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,subtype,Subject,SendFlag,Senduser,CreateTime,recvusers,startTime,place)"
                + " VALUES(71,801,'2',1,'年终总结会','1','zhangsan','2026-12-16 09:00:00','102','2026-12-20 09:00:00','五楼会议室')");
        // Opened for meeting 800. The meeting picker replies with associateId 71, a local ID, and
        // the saved row is looked up by noticeid 801, that meeting's server id.
        AddMinuteActivity minutes = open(AddMinuteActivity.class, new Intent().putExtra("noticeId", 800));
        ((TextView) minutes.findViewById(R.id.minute_edit_content)).setText("一、全年工作总结");
        tap(minutes, R.id.add_attachment_layout);
        File doc = File.createTempFile("summary", ".txt");
        Files.write(doc.toPath(), "全年工作总结".getBytes(StandardCharsets.UTF_8));
        shadowOf(minutes).receiveResult(shadowOf(minutes).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        tap(minutes, R.id.minute_relative_notice_parent); // the meeting picker: 年终总结会
        shadowOf(minutes).receiveResult(shadowOf(minutes).getNextStartedActivity(), 0, new Intent().putExtra("associateId", 71));
        slowTap(minutes, R.id.set_fsfw);
        picked(minutes, 102);
        slowTap(minutes, R.id.title_layout_rightRel);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        // After the move, localdocfile still holds the temp file's path.
        assertEquals(doc.getPath(), value("SELECT localdocfile FROM qihua_confsummary WHERE noticeid=801 AND SendStatus=0"));
    }

    @Test
    public void grantedLeaveIsLeftOutOfTheMinutesAttendees() throws Exception {
        ApprovalMsgActivity approvals = open(ApprovalMsgActivity.class, new Intent());
        approvals.handleFlow(1, leaveRequest()); // the row popup's first choice, 同意
        idle(300);
        // Agreeing sets State to 1 and appends result=0 to the ExtData.
        assertEquals("1|noticeid=800&result=0", value("SELECT State || '|' || ExtData FROM qihua_approvemsg"));

        AddMinuteActivity minutes = open(AddMinuteActivity.class, new Intent().putExtra("noticeId", 800));
        // With 102's leave granted, the attendees field names only the other invitee, 103.
        assertEquals("王五", ((TextView) minutes.findViewById(R.id.minute_join_content)).getText().toString());
        ((TextView) minutes.findViewById(R.id.minute_edit_content)).setText("一、本周工作安排");
        slowTap(minutes, R.id.title_layout_rightRel);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        assertEquals(MeetingMinutesActivity.class.getName(), shadowOf(minutes).getNextStartedActivity().getComponent().getClassName());
        // The sent minutes row records the meeting's server id, subject, SendStatus 0 and the
        // attendees, still without 102.
        assertEquals("800|周例会|0|王五", value("SELECT noticeid || '|' || subject || '|' || SendStatus || '|' || JoinUser FROM qihua_confsummary WHERE ServID > 0"));
    }

    @Test
    public void refusedLeaveAsksWhyAndNamesTheMeeting() throws Exception {
        ApprovalMsgActivity approvals = open(ApprovalMsgActivity.class, new Intent());
        // Answer 2 refuses, and first starts a screen that asks for a reason, carrying the
        // meeting's subject as "notice".
        approvals.handleFlow(2, leaveRequest());
        Intent asked = shadowOf(approvals).getNextStartedActivity();
        assertEquals("周例会", asked.getStringExtra("notice"));
        shadowOf(approvals).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("reason", "本周例会很重要"));
        idle(300);
        // The reason from that screen is stored on the message together with State 2, and ExtData
        // gains result=1.
        assertEquals("2|本周例会很重要|noticeid=800&result=1", value("SELECT State || '|' || Reason || '|' || ExtData FROM qihua_approvemsg"));
        assertEquals("", jni().GetConfNoticeLeave(70));
    }

    @Test
    public void peopleAddedToAMeetingJoinItsRecipients() throws Exception {
        leaveRequest();
        Intent page = new Intent().putExtra("titleType", "tongzhi").putExtra("data", QIhuaAPP.getInstance().dbSevice().getNoticeById(70));
        WebViewActivity web = open(WebViewActivity.class, page);
        slowTap(web, R.id.web_right_menu2); // 加人, shown on the meeting page
        idle(300);
        // 103 is already invited and 104 is new; the merged recipients must hold each id once,
        // giving 102,103,104.
        ArrayList<UserInfor> picked = new ArrayList<>();
        picked.add(QIhuaAPP.getInstance().dbSevice().getUserInfor(103)); // already invited
        picked.add(QIhuaAPP.getInstance().dbSevice().getUserInfor(104));
        ChooseHelper.allSelectedUser = picked;
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        assertEquals("102,103,104", value("SELECT recvusers FROM qihua_noticeinfo WHERE ID=70"));
    }

    @Test
    public void showcaseSearchFindsMembersByTheirIndustry() throws Exception {
        AllyActivity ally = open(AllyActivity.class, new Intent());
        ((TextView) ally.findViewById(R.id.search_ally)).setText("茶");
        idle(300);
        ListView found = ally.findViewById(R.id.lv_ally);
        assertEquals(1, found.getAdapter().getCount());
        TextView name = found.getAdapter().getView(0, null, found).findViewById(R.id.txtName);
        assertEquals("刘二", name.getText().toString());
    }

    @Test
    public void aCarSavedAgainFromThePoolKeepsItsType() throws Exception {
        String own = new File(server(read("src/test/resources/office-server.sql")), "server.sql").getPath(); // a server of its own: the pool's order stays for the others
        signIn(own, "13800000001", 7);
        ChooseVehicle pool = open(ChooseVehicle.class, new Intent());
        ListView cars = pool.findViewById(R.id.list_choose_vehicle);
        // Scans from the first row after the headers until it reaches the plate's row; the loop
        // stops only on a match, so the plate must be in the pool.
        int row = cars.getHeaderViewsCount();
        while (!"京A12345".equals(((TextView) cars.getAdapter().getView(row, null, cars).findViewById(R.id.txtNmb)).getText().toString())) row++;
        VehicleInstructionActivity shown = openRow(pool, R.id.list_choose_vehicle, row, VehicleInstructionActivity.class);
        slowTap(shown, R.id.title_layout_rightRel);
        // From the car's detail, the right button starts the edit screen, which is opened on that
        // intent and saved unchanged.
        AddCarActivity car = open(AddCarActivity.class, shadowOf(shown).getNextStartedActivity());
        slowTap(car, R.id.title_layout_rightRel); // saved as it is
        idle(300);
        assertTrue(car.isFinishing());
        // Signing in again on the same server file reloads the pool, and the car's type must still
        // read 1.
        signIn(own, "13800000001", 7);
        assertEquals("1", value("SELECT carType FROM qihua_carinfo WHERE carNumber='京A12345'"));
    }

    @Test
    public void carsAndDriversAddedReachTheServer() throws Exception {
        AddCarActivity car = open(AddCarActivity.class, new Intent());
        ((TextView) car.findViewById(R.id.edit_cph)).setText("京B67890");
        ((TextView) car.findViewById(R.id.car_type)).setText("接待用车");
        ((TextView) car.findViewById(R.id.edit_pp)).setText("丰田");
        slowTap(car, R.id.title_layout_rightRel);
        idle(300);
        assertTrue(car.isFinishing());

        ChooseDriver drivers = open(ChooseDriver.class, new Intent());
        // The add button starts the people picker, which returns user 103 as a new driver.
        slowTap(drivers, R.id.add);
        ArrayList<UserInfor> picked = new ArrayList<>();
        picked.add(QIhuaAPP.getInstance().dbSevice().getUserInfor(103));
        ChooseHelper.allSelectedUser = picked;
        shadowOf(drivers).receiveResult(shadowOf(drivers).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle(300);
        AdapterView<?> list = drivers.findViewById(R.id.list_choose_driver);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1); // 赵六, the first driver
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);

        signIn("src/test/resources/office-server.sql", "13800000001", 7); // a new sign-in copies the company's pool back from the server
        // group_concat over a sorted subquery lists the plates in order, so the pool holds exactly
        // the seeded car and the new one.
        assertEquals("京A12345,京B67890", value("SELECT group_concat(carNumber) FROM (SELECT carNumber FROM qihua_carinfo ORDER BY carNumber)"));
        assertEquals("丰田", value("SELECT carBrand FROM qihua_carinfo WHERE carNumber='京B67890'"));
        // Only 103 is left as a driver, so the long-pressed first driver is gone.
        assertEquals("103", value("SELECT group_concat(userid) FROM qihua_flowdriver"));
    }
}

/*
 * Drives the seal-application screens under Robolectric and checks the database rows they leave
 * behind. Each test starts from the signed-in state that start sets up. Where a test needs an
 * existing application, it first inserts flow rows with seal or carFor张三. It then opens a list
 * screen, opens a row's detail, and acts through the detail's bottom bar with tapBar, using
 * comment for actions that ask for a reason. Results are read back through value as SQL strings
 * joined with '|', or as visible row counts, which are the adapter count minus header and footer
 * views.
 */
package com.ixvivik.qihua.office;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.MyApproval.MyApprovalActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyMessageActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Seal applications and what follows them, from the screens 张三 (101) reaches, on office-server.sql. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {
    @Before
    public void start() throws Exception {
        // The same signIn runs before every test, so the rows each test inserts sit on top of the
        // office SQL fixture.
        signIn("src/test/resources/office-server.sql", "13800000001", 7);
    }

    /** A seal flow (ID 60, two 公章) from applicant to approver 李四 (102, answered state), carried out by 张三. */
    private static void seal(int applicant, int handlestate, int state) {
        // The applicant picks every other column: seal(102, 1, 1) gives sendname for 102, sendFlag
        // 0, approvalUsers '101' and an approval row for 101 with state 1, while seal(101, …)
        // gives sendFlag 1 and approver 102. exeuser is '101' in both cases, so 101 is always the
        // executor.
        sql("INSERT INTO qihua_flowinfo(ID,servID,sendname,crtime,flowtype,sendUser,sendFlag,reason,approvalUsers,exeuser,handlestate,sealType,sealCount,seeFlag)"
                + " VALUES(60,960,'" + (applicant == 101 ? "张三" : "李四") + "','2026-12-16 08:00:00',2," + applicant + "," + (applicant == 101 ? 1 : 0)
                + ",'合同盖章','" + (applicant == 101 ? 102 : 101) + "','101'," + handlestate + ",1,2,1)");
        // The approval row belongs to whichever user approvalUsers names, at sortorder 0, with the
        // state the caller passes.
        sql("INSERT INTO qihua_flowapproval(flowID,userid,sortorder,state) VALUES(60," + (applicant == 101 ? 102 : 101) + ",0," + state + ")");
        // This row is inserted whoever applies, so 101 has a handle row even on its own
        // application.
        sql("INSERT INTO qihua_flowhandle(flowID,userid,state,crtime) VALUES(60,101,0,'2026-12-16 08:00:00')"); // 张三's row, pending
    }

    /**
     * Scans the four bar slots in order and clicks the first whose text starts with menu. The null
     * check skips slots the layout lacks. Because the match is a prefix, passing "留言(1)" also
     * checks the count shown in the label.
     */
    private static void tapBar(Activity detail, String menu) throws InterruptedException {
        for (int id : new int[] {R.id.flow_bar_item0, R.id.flow_bar_item1, R.id.flow_bar_item2, R.id.flow_bar_item3}) {
            TextView t = detail.findViewById(id);
            if (t != null && t.getText().toString().startsWith(menu)) { t.performClick(); idle(300); return; }
        }
        // Reaching here means the action is not offered, so tapBar also works as an assertion.
        throw new AssertionError("no " + menu + " on the bar");
    }

    /** Writes reason on the comments screen the detail opened and submits it. */
    private static void comment(Activity detail, String reason) throws InterruptedException {
        // Takes the intent the bar tap just started, so comment must follow that tap directly,
        // before anything else starts an activity.
        Intent asked = shadowOf(detail).getNextStartedActivity();
        InputCommentsActivity c = open(InputCommentsActivity.class, asked);
        ((TextView) c.findViewById(R.id.tv_content_infor)).setText(reason);
        slowTap(c, R.id.title_layout_rightRel);
        // Hands the comments screen's result code and intent back to the detail, as finishing it
        // would on a device. The asserts that follow read the database only after this step and
        // the idle.
        shadowOf(detail).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        idle(300);
    }

    /**
     * Builds an unsubmitted seal form: choose the chapter type, pick the type from the menu, and
     * fill in count 2 and the content. Then it asks for an approver and answers with user 102.
     * Callers decide whether to submit with the right title button or leave with the left one.
     */
    private static AddChapterApply sealForm() throws InterruptedException {
        ChooseApplyTypeActivity kind = open(ChooseApplyTypeActivity.class, new Intent());
        slowTap(kind, R.id.r_chapter_relay);
        AddChapterApply form = open(AddChapterApply.class, shadowOf(kind).getNextStartedActivity());
        form.findViewById(R.id.rl_vehicle_parent_type).performClick();
        menu("合同章");
        ((TextView) form.findViewById(R.id.edit_person_count)).setText("2");
        ((TextView) form.findViewById(R.id.edit_content)).setText("签订供货合同");
        AdapterView<?> grid = form.findViewById(R.id.gridView_approve);
        grid.performItemClick(null, 0, 0);
        // Rather than opening the chooser, the test replies with the stored user record for 102 as
        // the "user" extra.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("user", QIhuaAPP.getInstance().dbSevice().getUserInfor(102)));
        return form;
    }

    @Test
    public void aSealApplicationGoesToItsApprover() throws Exception {
        AddChapterApply form = sealForm();
        form.findViewById(R.id.title_layout_rightRel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        // Expected fields are flowtype 2, sealType 2 from the menu pick, sealCount 2, approver
        // 102, executor 101 and draftFlag 0. servID>0 keeps only a row that was sent.
        assertEquals("2|2|2|102|101|0", value("SELECT flowtype||'|'||sealType||'|'||sealCount||'|'||approvalUsers||'|'||exeuser||'|'||draftFlag"
                + " FROM qihua_flowinfo WHERE reason='签订供货合同' AND servID>0"));
    }

    @Test
    public void aSealApplicationLeftByBackIsADraft() throws Exception {
        AddChapterApply form = sealForm();
        form.findViewById(R.id.title_layout_leftRel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        // Leaving by back and confirming keeps the row with draftFlag 1 and the count entered,
        // with no servID filter because a draft is not sent.
        assertEquals("1|2", value("SELECT draftFlag||'|'||sealCount FROM qihua_flowinfo WHERE reason='签订供货合同'"));
    }

    @Test
    public void theApproverRejectsBackToTheApplicant() throws Exception {
        // In seal(102, 0, 0), 102 applies and 101 is the pending approver, so the application
        // appears in 101's approval list.
        seal(102, 0, 0);
        sql("INSERT INTO qihua_approvemsg(servtype,fromuser,fromname,msgdesc,msgtime,LocalID,ServID,State,SeeFlag) VALUES(3,102,'李四','用章申请','2026-12-16 08:00:00',60,960,0,1)");
        ApplySealDetailActivity detail = openRow(open(MyApprovalActivity.class, new Intent()), R.id.list_my_approval, 1, ApplySealDetailActivity.class);
        tapBar(detail, "驳回");
        comment(detail, "用章数写错了");
        // The rejection writes state 3 and the typed reason into 101's approval row.
        assertEquals("3|用章数写错了", value("SELECT state||'|'||content FROM qihua_flowapproval WHERE flowID=60 AND userid=101"));
        assertEquals("3", value("SELECT State FROM qihua_approvemsg WHERE ServID=960")); // filed under 已处理 as 已驳回
    }

    @Test
    public void theApplicantCancelsTheSealUse() throws Exception {
        // Here 101 is the applicant, and 102 has already approved (state 1).
        seal(101, 1, 1);
        ApplySealDetailActivity detail = openRow(open(MyApplyActivity.class, new Intent()), R.id.list_apply, 1, ApplySealDetailActivity.class);
        tapBar(detail, "取消用章");
        comment(detail, "合同暂缓");
        // Cancelling leaves handlestate 6.
        assertEquals("6", value("SELECT handlestate FROM qihua_flowinfo WHERE ID=60"));
    }

    @Test
    public void theExecutorConfirmsTheSealUse() throws Exception {
        // In seal(102, 1, 1), 101 is the executor of an approved flow, so the application is
        // reached from the inform list.
        seal(102, 1, 1);
        ApplySealDetailActivity detail = openRow(open(InformMeActivity.class, new Intent()), R.id.list_inform, 1, ApplySealDetailActivity.class);
        tapBar(detail, "确认办理");
        comment(detail, "已盖章");
        // Confirming leaves handlestate 4, the value later tests insert for a finished flow.
        assertEquals("4", value("SELECT handlestate FROM qihua_flowinfo WHERE ID=60"));
    }

    @Test
    public void aDoneSealUseIsDeletedFromMyListOnlyWhenConfirmed() throws Exception {
        // A finished flow (handlestate 4), so the long press offers deletion.
        seal(102, 4, 1);
        InformMeActivity list = open(InformMeActivity.class, new Intent());
        AdapterView<?> rows = list.findViewById(R.id.list_inform);
        // The same listener is called twice because each call opens a new dialog. Cancel must
        // leave deleted at 0, and OK sets it to 1.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_cancel)); // 取消
        assertEquals("0", value("SELECT deleted FROM qihua_flowinfo WHERE ID=60"));
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok)); // 确定
        assertEquals("1", value("SELECT deleted FROM qihua_flowinfo WHERE ID=60"));
    }

    @Test
    public void anApproversOpinionOpensFromTheApplication() throws Exception {
        seal(101, 1, 1);
        // Fills the only approval row, 102's with state 1, so the opinion screen has text to show.
        sql("UPDATE qihua_flowapproval SET content='同意盖章', crtime='2026-12-16 09:00:00' WHERE flowID=60");
        ApplySealDetailActivity detail = openRow(open(MyApplyActivity.class, new Intent()), R.id.list_apply, 1, ApplySealDetailActivity.class);
        SpecificApprovalOpinionActivity opinion = openRow(detail, R.id.listView_approval, 0, SpecificApprovalOpinionActivity.class);
        // State 1 is shown as the approved label next to the stored content.
        assertEquals("(已同意)|同意盖章", text(opinion, R.id.state) + "|" + text(opinion, R.id.approval_info));
    }

    @Test
    public void theExecutorCannotCarryItOut() throws Exception {
        seal(102, 1, 1);
        ApplySealDetailActivity detail = openRow(open(InformMeActivity.class, new Intent()), R.id.list_inform, 1, ApplySealDetailActivity.class);
        tapBar(detail, "无法办理");
        comment(detail, "印章外借");
        assertEquals("5", value("SELECT handlestate FROM qihua_flowinfo WHERE ID=60"));
    }

    @Test
    public void aMessageLeftOnAnApplicationIsCountedOnItsBar() throws Exception {
        // A pending seal of 101's, so the message bar item is reached from 101's own applications.
        seal(101, 0, 0);
        ApplySealDetailActivity detail = openRow(open(MyApplyActivity.class, new Intent()), R.id.list_apply, 1, ApplySealDetailActivity.class);
        tapBar(detail, "留言");
        ApplyMessageActivity talk = open(ApplyMessageActivity.class, shadowOf(detail).getNextStartedActivity());
        ((TextView) talk.findViewById(R.id.reply_content)).setText("请尽快审批");
        slowTap(talk, R.id.reply_send);
        idle(300);
        ListView list = talk.findViewById(R.id.reply_list);
        // Exactly one message row, excluding header and footer views.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Reopens the detail directly with flowId and from extras, so the bar label is built
        // afresh and must carry the count.
        ApplySealDetailActivity again = open(ApplySealDetailActivity.class, new Intent().putExtra("flowId", 60).putExtra("from", "apply"));
        tapBar(again, "留言(1)");
    }

    @Test
    public void myApplicationsFilterByKindAndAFinishedOneIsDeleted() throws Exception {
        // A finished seal (flowtype 2) plus a car flow 61 (flowtype 1), both sent by 101, so the
        // unfiltered list shows 2 rows.
        seal(101, 4, 1);
        sql("INSERT INTO qihua_flowinfo(ID,servID,sendname,crtime,flowtype,sendUser,sendFlag,reason,approvalUsers,exeuser,handlestate,seeFlag)"
                + " VALUES(61,961,'张三','2026-12-16 09:00:00',1,101,1,'去机场','102','101',0,1)");
        MyApplyActivity mine = open(MyApplyActivity.class, new Intent());
        ListView list = mine.findViewById(R.id.list_apply);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        mine.findViewById(R.id.qihua_spinner2).performClick();
        AdapterView<?> kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list);
        kinds.performItemClick(null, 2, 2); // 用章申请
        idle(300);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first data row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        // Confirming removes the row from the list and sets deleted on flow 60.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("1", value("SELECT deleted FROM qihua_flowinfo WHERE ID=60"));
    }

    /**
     * Visible data rows only: adapter count minus header and footer views.
     */
    private static int rows(ListView list) { return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); }

    /** 李四's car flow (ID 61) waiting for 张三's approval, with its approval message. */
    private static void carFor张三() {
        // Flow 61 is sent by 102, with 101 as the pending approver and executor. Its servtype 3
        // message links LocalID 61 and ServID 961.
        sql("INSERT INTO qihua_flowinfo(ID,servID,sendname,crtime,flowtype,sendUser,sendFlag,reason,approvalUsers,exeuser,handlestate,seeFlag)"
                + " VALUES(61,961,'李四','2026-12-16 09:00:00',1,102,0,'去机场','101','101',0,1)");
        sql("INSERT INTO qihua_flowapproval(flowID,userid,sortorder,state) VALUES(61,101,0,0)");
        sql("INSERT INTO qihua_approvemsg(servtype,fromuser,fromname,msgdesc,msgtime,LocalID,ServID,State,SeeFlag) VALUES(3,102,'李四','车辆申请','2026-12-16 09:00:00',61,961,0,1)");
    }

    @Test
    public void aRevokedApplicationIsModifiedAndSentAgain() throws Exception {
        seal(101, 0, 0);
        // Marks the pending seal as revoked, which offers 修改 on its bar.
        sql("UPDATE qihua_flowinfo SET revoke=1 WHERE ID=60");
        ApplySealDetailActivity detail = openRow(open(MyApplyActivity.class, new Intent()), R.id.list_apply, 1, ApplySealDetailActivity.class);
        tapBar(detail, "修改");
        AddChapterApply form = open(AddChapterApply.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("合同盖章", ((TextView) form.findViewById(R.id.edit_content)).getText().toString());
        ((TextView) form.findViewById(R.id.edit_content)).setText("合同盖章，改为三份");
        ((TextView) form.findViewById(R.id.edit_person_count)).setText("3");
        form.findViewById(R.id.title_layout_rightRel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        // The resent row keeps approver 102, takes the new count 3 and clears revoke to 0.
        assertEquals("3|102|0", value("SELECT sealCount||'|'||approvalUsers||'|'||revoke FROM qihua_flowinfo WHERE reason='合同盖章，改为三份' AND servID>0"));
    }

    @Test
    public void theApprovalsCentreFiltersByKindAndOpensAFlow() throws Exception {
        carFor张三();
        // A second message of servtype 2 that points to a notice through ExtData, so the centre
        // lists 2 rows before filtering.
        sql("INSERT INTO qihua_approvemsg(servtype,fromuser,fromname,msgdesc,msgtime,ServID,State,ExtData,SeeFlag) VALUES(2,102,'李四','周例会 请假','2026-12-16 08:10:00',800,0,'noticeid=800',1)");
        ApprovalMsgActivity centre = open(ApprovalMsgActivity.class, new Intent());
        ListView list = centre.findViewById(R.id.lv_msg);
        assertEquals(2, rows(list));
        slowTap(centre, R.id.iv_filter);
        ListView kinds = centre.findViewById(R.id.filter_list);
        int p = 0;
        while (!"办事申请".equals(String.valueOf(kinds.getAdapter().getItem(p)))) p++;
        kinds.performItemClick(null, p, p);
        idle(300);
        assertEquals(1, rows(list));
        ApplyCarDetailActivity detail = openRow(centre, R.id.lv_msg, list.getHeaderViewsCount(), ApplyCarDetailActivity.class);
        // 101 is the pending approver of flow 61, so the first bar slot offers approval.
        assertEquals("同意", ((TextView) detail.findViewById(R.id.flow_bar_item0)).getText().toString());
    }

    @Test
    public void theFlowNoticeListFiltersByKindAndOpensAFlow() throws Exception {
        // One seal flow and one car flow, so filter position 2 leaves only the seal.
        seal(101, 0, 0);
        carFor张三();
        NoticeFlowActivity flows = open(NoticeFlowActivity.class, new Intent());
        ListView list = flows.findViewById(R.id.lv_flow_msg);
        assertEquals(2, rows(list));
        slowTap(flows, R.id.iv_filter);
        ((ListView) flows.findViewById(R.id.flow_filter_list)).performItemClick(null, 2, 2); // 用章申请
        idle(300);
        assertEquals(1, rows(list));
        // Opening the remaining row must start the seal detail.
        openRow(flows, R.id.lv_flow_msg, list.getHeaderViewsCount(), ApplySealDetailActivity.class);
    }
}

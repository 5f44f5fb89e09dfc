/*
 * Checks that a recipient of a telephone notice is not offered the resend menu. The test inserts a
 * notice sent by another account, looks up its local ID by server ID 50 because the screen's "id"
 * extra takes the local ID, opens the join-status screen and checks that the title's right menu is
 * not shown.
 */
package com.ixvivik.qihua.remind;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.telNotice.JoinStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answers to a telephone notice that reached me: only its sender may call the recipients again. */
@RunWith(RobolectricTestRunner.class)
public class JoinStatusShowTest {

    @Test
    public void aRecipientIsNotOfferedToCallAgain() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        sql("INSERT INTO qihua_telnotice(ServID,Subject,SendUser,SendName,RecvUsers,CreateTime,StopTime,NeedAnswer,sendflag,recvflag,NotReceive)"
                + " VALUES(50,'周五消防演练','lin','林二','chen,xu,he','2026-12-16 07:00:00','2027-01-01 12:00:00',1,0,1,'he')");
        int id = QIhuaAPP.getInstance().dbSevice().getTelNoticeByServId(50).ID;
        JoinStatusActivity status = open(JoinStatusActivity.class, new Intent().putExtra("id", id));
        assertFalse(status.findViewById(R.id.title_right_menu).isShown()); // 再次通知
    }
}

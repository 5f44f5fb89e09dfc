package com.ixvivik.qihua.settings;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.stub.ShadowQihuaJni;
import com.ixvivik.qihua.ui.ScreenNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenNoticeTest {

    @Test
    public void theLockScreenListStaysOpenWithTheUnreadNotice() throws Exception {
        server(read("src/test/resources/settings-server.sql"));
        login("13800000002", "pass1234");
        Robolectric.buildService(MyService.class).create();
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.DBRelease(jni.DBExecSql("INSERT INTO qihua_telnotice(ID,ServID,Subject,SendUser,SendName,CreateTime) VALUES(9,90,'下午三点消防演练','zhangsan','张三','2026-12-16 07:15:00')"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        jni.HanderRecvMsg(100020, 0, 0, "", "", ShadowQihuaJni.encode("id", "9"));
        ScreenNoticeActivity list = next(ScreenNoticeActivity.class);
        idle(100);
        assertFalse(list.isFinishing());
        ListView rows = (ListView) list.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("下午三点消防演练", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_content)).getText().toString());
    }
}

/*
 * Exercises the reminder list screen in three ways: filtering received reminders by subject text,
 * playing the default sound for a reminder with no voice of its own, and handing a newly sent
 * reminder back to the list that is already open. Static helpers find a page's ListView through
 * the type of its RemindFragment. They read rows through the adapter and shift past header views,
 * so callers use zero-based data indexes. Tests seed rows with the REMIND template and drive the
 * screens through the AppRun helpers.
 */
package com.ixvivik.qihua.remind;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderSlipsTest {
    /**
     * Insert template with a single %s for the subject; every other column is fixed, so seeded
     * rows differ only by subject.
     */
    static final String REMIND = "INSERT INTO qihua_recvremind(SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType) VALUES('林二','%s',1,'2026-12-16 07:00:00','lin',2,1)";

    /** The list of the page of that type (received 0, sent 1). */
    static ListView list(RemindActivity a, int type) {
        // Returns null when no attached RemindFragment has that type, so callers that go on to
        // read the list fail at once.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof RemindFragment && ((RemindFragment) f).type == type) return (ListView) f.getView().findViewById(R.id.remind_list);
        }
        return null;
    }

    static int size(ListView l) {
        // Counts the wrapped adapter, so header and footer views are left out: two matching
        // reminders give 2.
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    static View row(ListView l, int i) {
        // Builds a fresh row view for data index i, shifted past the header views.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    static String subject(ListView l, int i) {
        return ((TextView) row(l, i).findViewById(R.id.remind_content)).getText().toString();
    }

    @Test
    public void theSearchListsTheRemindersWhoseSubjectHoldsTheText() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        sql(String.format(REMIND, "交周报"));
        sql(String.format(REMIND, "订会议室"));
        RemindActivity inbox = open(RemindActivity.class, new Intent());
        ((EditText) inbox.findViewById(R.id.remind_search)).setText("周报");
        // The filter follows the text as typed. 周报 appears only in 交周报, so one row remains, while
        // 出差 matches neither subject and empties the list.
        assertEquals(1, size(list(inbox, 0)));
        assertEquals("交周报", subject(list(inbox, 0), 0));
        ((EditText) inbox.findViewById(R.id.remind_search)).setText("出差");
        assertEquals(0, size(list(inbox, 0)));
    }

    @Test
    public void aReminderWithoutItsOwnVoicePlaysTheDefaultOne() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        sql(String.format(REMIND, "交周报"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the most recently created one is
        // the player the tap started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RemindActivity inbox = open(RemindActivity.class, new Intent());
        tap(row(list(inbox, 0), 0).findViewById(R.id.sound_image));
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        // The player was given the default audio path as its source.
        assertEquals(DataSource.toDataSource(RemindManager.getDefaultAudioPath()), playing.getDataSource());
        // The file at that path must match the bundled asset byte for byte, so the app has written
        // the asset out to that path.
        try (InputStream shipped = inbox.getAssets().open("remind_default_audio_3.0.mp3")) {
            assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(new File(RemindManager.getDefaultAudioPath()).toPath()));
        }
    }

    @Test
    public void aSentReminderReturnsToTheOpenList() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        // Built through a controller rather than open() so that the same activity instance can
        // later receive newIntent.
        ActivityController<RemindActivity> open = Robolectric.buildActivity(RemindActivity.class, new Intent()).setup();
        tap(open.get().findViewById(R.id.remind_add));
        AddRemindActivity add = open(AddRemindActivity.class, started(AddRemindActivity.class));
        ((EditText) add.findViewById(R.id.remind_description)).setText("交季度报表");
        tap(add.findViewById(R.id.title_layout_rightRel));
        confirm();
        // Sending ends by starting RemindActivity; the started intent is taken here rather than
        // opening a second instance.
        Intent back = started(RemindActivity.class);
        // a single-task screen: Android hands the intent to the open list instead of stacking another
        ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0).activityInfo;
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.launchMode);
        // Delivers the intent to the existing activity, then idles 50 ms so it can reload; the
        // sent page (type 1) should then show the new subject first.
        open.newIntent(back);
        idle(50);
        assertEquals("交季度报表", subject(list(open.get(), 1), 0));
    }
}

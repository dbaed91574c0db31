/*
 * Robolectric tests cover notices. HomeActivity stores the server's notices in DbStore and marks
 * the toolbar icon red while any are unread. The notice list opens a notice's page, marking it
 * read both locally and on the server, and deletes one notice after a long click and all of them
 * from the title's side text, each after confirmation. A second test sends a JPush
 * notification-opened broadcast and expects NoticeActivity to start for a logged-in user.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import apiserver.MissionsProbe;

import cn.jpush.android.api.JPushInterface;

import com.landelia.fundqualification.model.Notice;
import com.landelia.fundqualification.util.DbStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    @Before
    @After
    public void clearLocalData() {
        new HomeActivityTest().clearLocalData();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeStoresTheNoticesAndTheListReadsOpensAndDeletesThem() throws Exception {
        long userId = backend.login("13800000001").getJSONObject("user").getLong("id");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home loads notices asynchronously, so the test waits until all three are stored as
        // unread.
        TestBackend.idleUntil(() -> DbStore.countUnreadNotices() == 3);
        assertEquals(3, DbStore.countUnreadNotices());
        // The notice menu icon must come from the red drawable while unread notices exist.
        assertEquals(R.drawable.icon_home_notice_red, shadowOf(((Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_notice).getIcon()).getCreatedFromResId());

        shadowOf(home).clickMenuItem(R.id.menu_notice);
        Intent open = shadowOf(home).getNextStartedActivity();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
        ListView list = notices.findViewById(R.id.message_listview);
        assertEquals(3, list.getAdapter().getCount());
        int position = 0;
        while (((Notice) list.getAdapter().getItem(position)).getNoticeId() != 2) position++;
        shadowOf(list).performItemClick(position);
        Intent page = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.example/pages/new-map.html", page.getStringExtra("URL"));
        // Opening notice 2 lowers the local unread count from 3 to 2 at once.
        assertEquals(2, DbStore.countUnreadNotices());
        // The server's read flag is set asynchronously, so the test waits for it.
        TestBackend.idleUntil(() -> MissionsProbe.noticeRead(backend.server, userId, 2));
        assertTrue(MissionsProbe.noticeRead(backend.server, userId, 2));

        // The long-click listener is called directly with a null view for position 0; confirming
        // then removes that one notice, leaving 2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, DbStore.findAllNotices().size());
        // The title's side text asks to delete all notices; after confirming, the list and the
        // store are both empty.
        notices.findViewById(R.id.side_text_title).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DbStore.findAllNotices().size());
    }

    @Test
    public void anOpenedPushNotificationOpensTheNoticesWhenLoggedIn() throws Exception {
        backend.login("13800000001");
        // The broadcast is limited to the app's package so that the app's receiver gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Other activities may start before the notice screen, so started intents are drained
        // until NoticeActivity appears or none remain; a null here fails on the next line.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !started.getComponent().getClassName().equals(NoticeActivity.class.getName()));
        assertEquals(NoticeActivity.class.getName(), started.getComponent().getClassName());
    }
}

package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landelia.fundqualification.model.Achievement;
import com.landelia.fundqualification.model.UserSession;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeDiamondActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    static int row(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((Achievement) adapter.getItem(i)).getName())) return i;
        }
        return -1;
    }

    @Test
    public void receivingACompleteTaskRaisesTheBalanceAndMovesTheRowOnOrAway() throws Exception {
        String token = backend.login("13800000001").getString("token");
        for (int i = 0; i < 3; i++) backend.server.call("user/share", new JSONObject().put("token", token));
        MakeDiamondActivity make = Robolectric.buildActivity(MakeDiamondActivity.class).setup().get();
        ListView list = make.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        TestBackend.idleUntil(() -> adapter.getCount() > 0);
        // two groups, three starter tasks, the first level of each of the two advanced tasks
        assertEquals(7, adapter.getCount());

        Button receive = adapter.getView(row(adapter, "分享达人"), null, list).findViewById(R.id.receive);
        assertEquals("领取15钻石", receive.getText().toString());
        receive.performClick();
        TestBackend.idleUntil(() -> UserSession.getInstance().getCrystals() == 15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("15", MineActivityTest.text(make, R.id.diamond_count));
        Achievement next = (Achievement) adapter.getItem(row(adapter, "分享达人"));
        assertEquals(2, next.getLevel());
        assertEquals(-1, next.getStatus());

        adapter.getView(row(adapter, "分享一次"), null, list).findViewById(R.id.receive).performClick();
        TestBackend.idleUntil(() -> UserSession.getInstance().getCrystals() == 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("20", MineActivityTest.text(make, R.id.diamond_count));
        assertEquals(-1, row(adapter, "分享一次"));
        assertEquals(6, adapter.getCount());
        assertEquals(20, backend.server.call("user/get", new JSONObject().put("token", token))
                .getJSONObject("user").getInt("crystals"));
    }
}

package com.landelia.fundqualification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the course tests: a user owning courses on the stand-in, taps on lists, popups, dialogs. */
final class CourseFixtures {
    static final String CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
    private final TestBackend backend;
    String token;

    /** A logged-in user with no course stored locally (the course tables outlive a test). */
    CourseFixtures(TestBackend backend) throws Exception {
        this.backend = backend;
        for (String table : new String[] {"TABLE_COURSE", "TABLE_LESSON", "TABLE_ROOM", "TABLE_COURSE_MESSAGE", "TABLE_PENDING_ROOM_DATA"}) {
            MissionDatabase.getInstance();
            MissionDatabase.getDatabase().delete(table, null, null);
        }
        token = backend.login("13800000001").getString("token");
        UserSession.getInstance().getEntries().clear();
    }

    JSONObject call(String path, JSONObject request) throws Exception {
        return backend.server.call(path, request.put("token", token));
    }

    JSONObject query(int courseId) throws Exception {
        return call("course/query", new JSONObject().put("course_id", courseId));
    }

    /** The user buys the course on the stand-in (money paid through the provider's notice), and, when local, stores it as 306 does. */
    void own(int courseId, boolean local) throws Exception {
        long order = call("user/add_course", new JSONObject().put("course_id", courseId)).getJSONObject("order").getLong("id");
        JSONObject paid = call("order/charge", new JSONObject().put("order_id", order)
                .put("payment", new JSONObject().put("crystals", 0).put("channel", "wx"))).getJSONObject("order");
        if (paid.has("charge")) backend.server.call("order/notify", new JSONObject(paid.getString("charge")));
        if (local) UserSession.getInstance().addEntry(new CourseProgress(query(courseId)));
    }

    /** Sets the diamonds on the stand-in's user and in the session, as a refreshed profile would. */
    void crystals(int crystals) throws Exception {
        call("user/get", new JSONObject()).getJSONObject("user").put("crystals", crystals);
        UserSession.getInstance().setCrystals(crystals);
    }

    /** Whether the view or one of its shown descendants shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapRow(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Picks a row of the popup list that is showing. */
    static void pick(int position) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        list.performItemClick(null, position, position);
    }

    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    /** The activity that the activity starts next (after the requests it waits for); forgets the starts. */
    static IntentForResult started(Activity activity) throws InterruptedException {
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult start = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) continue;
        while (shadowOf(activity).getNextStartedActivity() != null) continue;
        return start;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the payment screen stand-in on the charge and hands its answer back to the activity. */
    static void answerPayment(Activity activity, IntentForResult payment) {
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, payment.intent).create().get();
        shadowOf(activity).receiveResult(payment.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}

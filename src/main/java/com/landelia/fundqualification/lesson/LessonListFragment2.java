/*
 * Lists a course's lessons and runs what a click on a lesson leads to: opening a live or recorded
 * video, or buying a locked lesson with crystals or money. Video starts pass a Wi-Fi check and a
 * classroom request (code 207). Purchases chain request 214 (create order), 112 (pay) and, for
 * money, an external payment screen whose result sends 114 (confirm order). Every reply enters
 * onResponse and then handleResponse, which branches on the request code and reads currentLesson,
 * course and useDiamond as they stand when the reply arrives.
 */
package com.landelia.fundqualification.lesson;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.TogetherLessonActivity;
import com.landelia.fundqualification.VideoActivity;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.adapter.PurchaseLessonAdapter;
import com.landelia.fundqualification.dialog.BuyDiamondDialog;
import com.landelia.fundqualification.dialog.BuyLessonDialog;
import com.landelia.fundqualification.dialog.BuyLessonListener;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.model.LiveSession;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.util.ServerClock;
import com.landelia.fundqualification.view.BaseRecyclerView;
import com.landelia.fundqualification.view.LessonStickyHeaderRecyclerView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LessonListFragment2 extends BaseFragment implements OnItemClickListener {

    /**
     * Static, so every instance of this fragment shares one value; it is set when the external
     * payment screen opens and read in onActivityResult to confirm that order.
     */
    private static long lastOrderId;
    /**
     * Given to each BuyLessonDialog; its clicks set useDiamond and call requestBuyLesson.
     */
    private BuyLessonListener buyListener = new BuyButtonListener(this);
    /**
     * Lesson last clicked; every request and the video launch read its id, price and times.
     */
    Lesson currentLesson;
    /**
     * Filled from the 207 reply; startVideo reads its ids and passwords, so it must be set before
     * a video starts.
     */
    LiveSession classroom;
    /**
     * Supplied by setCourse; its id goes into every request and its price is used when the lesson
     * price is 0.
     */
    CourseProgress course;
    private View rootView;
    private List lessons;
    private PurchaseLessonAdapter adapter;
    /**
     * Adapter position of the last click, reused by onSetup to mark that row bought.
     */
    private int position;
    /**
     * True for crystals, false for money; decides how replies 214 and 112 are handled and what
     * submitPayment sends.
     */
    boolean useDiamond;

    public LessonListFragment2() {
        new LessonHandler(this);
    }

    /**
     * Builds the pay request for an order created by request 214: the order id comes from the
     * reply's order object, and the payment holds either the host activity's lesson type as
     * channel (money) or the crystal cost. The money branch needs the host to be a
     * TogetherLessonActivity.
     */
    void submitPayment(JSONObject response) {
        int cost = 0;
        // Lesson price wins over course price: lesson 0 and course 30 gives cost 30, lesson 12 and
        // course 30 gives 12.
        if (this.currentLesson.getPrice() != 0) {
            cost = this.currentLesson.getPrice();
        } else {
            cost = this.course.getPrice();
        }

        int orderId = response.optJSONObject("order").optInt("id");
        JSONObject params = new JSONObject();

        try {
            params.put("token", UserSession.getInstance().getToken());
            params.put("order_id", orderId);
            JSONObject payment = new JSONObject();
            if (!this.useDiamond) {
                payment.put("channel", ((TogetherLessonActivity) this.getActivity()).getLessonType());
            } else {
                payment.put("crystals", cost);
            }

            params.put("payment", payment);
            // The reply is handled in handleResponse case 112.
            this.sendRequest(params, 112);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates an order for currentLesson in course; the 214 reply then pays with crystals at once
     * or asks for a money channel.
     */
    final void requestBuyLesson() {
        JSONObject params = new JSONObject();

        try {
            params.put("token", UserSession.getInstance().getToken());
            params.put("course_id", this.course.getId());
            params.put("lesson_id", this.currentLesson.getId());
            params.put("client_type", "app");
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(214, params, this, this);
            this.showLoading(request);
            RequestManager.getInstance().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens VideoActivity for currentLesson in classroom; live passes the client code, otherwise
     * the web code for a recording. Called from the 207 reply and from LessonHandler.
     */
    void startVideo(boolean live) {
        Intent intent = new Intent(this.getActivity(), VideoActivity.class);
        intent.putExtra("INTENT_COURSE_ID", this.course.getId());
        intent.putExtra("INTENT_LESSON_ID", this.currentLesson.getId());
        intent.putExtra("ROOM_ID", this.classroom.getId());
        intent.putExtra("VIDEO_NAME", this.currentLesson.getName());
        intent.putExtra("ROOM_SDK_ID", this.classroom.getLiveId());
        intent.putExtra("VIDEO_IS_OFFLINE", false);
        intent.putExtra("VIDEO_IS_STUDY_FINISH", this.currentLesson.isFinished());
        intent.putExtra("INTENT_FROM_TOGETHER", true);
        if (live) {
            intent.putExtra("ROOM_PASSWORD", this.classroom.getClientCode());
            intent.putExtra("VIDEO_IS_LIVE", true);
        } else {
            intent.putExtra("VIDEO_RECORD_PASSWORD", this.classroom.getWebCode());
            intent.putExtra("VIDEO_IS_LIVE", false);
        }

        // Request code 22 is matched in onActivityResult, where an OK result marks the returned
        // lesson finished.
        this.getParentFragment().startActivityForResult(intent, 22);
        ((BaseActivity) this.getActivity()).dismissProgress();
    }

    /**
     * True when at least one lesson is standard; onCreateView uses it to choose the sticky-header
     * list. The lessons list must be set, since a null list throws in the loop.
     */
    private boolean initToolbar() {
        for (Object lesson : lessons) {
            if (((Lesson) lesson).isStandard()) {
                return true;
            }
        }
        return false;
    }

    /**
     * On Wi-Fi the classroom is requested at once; otherwise the request is sent only from the
     * dialog's continue button through RetryClickListener.
     */
    private void initTitleBar() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // type 1 is Wi-Fi; any other connection asks the user first
        if (connectivityManager.getActiveNetworkInfo().getType() == 1) {
            this.enableHomeUp();
        } else {
            ((BaseActivity) this.getActivity()).dismissProgress();
            ((BaseActivity) this.getActivity()).showOptionsDialog(0, this.getString(R.string.not_wifi_handle), R.string.continue_watch, R.string.cancel, new RetryClickListener(this), null);
        }

    }

    /**
     * Requests the classroom of currentLesson under code 207; the reply sets classroom and starts
     * the video.
     */
    final void enableHomeUp() {
        JSONObject params = new JSONObject();

        try {
            params.put("token", UserSession.getInstance().getToken());
            params.put("course_id", this.course.getId());
            params.put("lesson_id", this.currentLesson.getId());
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(207, params, this, this);
            this.showLoading(request);
            RequestManager.getInstance().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the clicked row bought after a successful payment and redraws only that row.
     */
    private void onSetup() {
        ((Lesson) this.adapter.getItemAt(this.position)).setBought(true);
        this.adapter.notifyItemChanged(this.position);
    }

    /**
     * Redraws all rows; does nothing before onCreateView has built the adapter.
     */
    public final void loadTitleFromManifest() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides a click by comparing the lesson's start and end with server time. With now = 1000:
     * start 1100 shows the not-begun prompt; start 900 and end 1100 goes to live video; end 900
     * plays the recording when bought, tryable or recommended, else opens the buy dialog. A start
     * or end exactly equal to now matches no branch, so nothing happens.
     */
    @Override
    public final void onItemClick(View view) {
        // Milliseconds divided by 1000 to compare in seconds with the lesson times.
        long now = ServerClock.getInstance().now() / 1000L;
        this.position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
        // getAdapterPosition is -1 when the row is no longer bound, and the click is then ignored.
        if (this.position >= 0) {
            this.currentLesson = (Lesson) this.lessons.get(this.position);
            // Rows flagged as empty views ignore clicks.
            if (!this.currentLesson.isEmptyView()) {
                if (RequestManager.isNetworkAvailable()) {
                    if (this.currentLesson.getStartTime() > now) {
                        ((BaseActivity) this.getActivity()).showOptionsDialog(R.string.prompt, this.getString(R.string.course_not_begin), R.string.got_it, 0, null, null);
                    } else if (this.currentLesson.getStartTime() < now && this.currentLesson.getEndTime() > now) {
                        MobclickAgent.onEvent(this.getActivity(), "TogetherLiveLessonClick");
                        this.initTitleBar();
                    } else if (this.currentLesson.getEndTime() < now) {
                        if (!this.currentLesson.isBought() && !this.currentLesson.isCanTry() && !this.currentLesson.isRecommended()) {
                            // When both the lesson and the course price are 0, the click does
                            // nothing.
                            if (this.currentLesson.getPrice() != 0 || this.course.getPrice() != 0) {
                                MobclickAgent.onEvent(this.getActivity(), "TogetherPayLessonClick");
                                int cost = 0;
                                if (this.currentLesson.getPrice() != 0) {
                                    cost = this.currentLesson.getPrice();
                                } else {
                                    cost = this.course.getPrice();
                                }

                                FragmentTransaction transaction = this.getActivity().getFragmentManager().beginTransaction();
                                BuyLessonDialog dialog = new BuyLessonDialog();
                                Bundle arguments = new Bundle();
                                arguments.putInt("ARG_COST_COUNT", cost);
                                dialog.setArguments(arguments);
                                dialog.setListener(this.buyListener);
                                transaction.add(dialog, "buyDialog");
                                // commitAllowingStateLoss adds the dialog even after the activity
                                // state was saved, accepting that it is not restored.
                                transaction.commitAllowingStateLoss();
                            }
                        } else {
                            MobclickAgent.onEvent(this.getActivity(), "TogetherRecordLessonClick");
                            this.initTitleBar();
                        }
                    }
                } else {
                    ((BaseActivity) this.getActivity()).showNoNetworkToast();
                }
            }
        }

    }

    /**
     * Continues each chain by request code: 112 ends a crystal payment or opens the payment
     * screen, 114 reports the confirmed order, 207 starts the video, 214 moves the new order into
     * payment.
     */
    @Override
    public final void handleResponse(Request request, JSONObject response) {
        String text;
        switch (request.getCode()) {
            case 112:
                // A crystal payment ends here: a returned balance updates the session and the row
                // is marked bought.
                if (this.useDiamond) {
                    ((BaseActivity) this.getActivity()).dismissProgress();
                    if (response.has("crystals")) {
                        UserSession.getInstance().setCrystals(response.optInt("crystals"));
                    }

                    this.setTitleRes(R.string.course_buy_success);
                    this.onSetup();
                    break;
                }

                try {
                    // The charge and the order id come from the same order object; the id is kept
                    // for the confirm step after the payment screen returns with code 11.
                    text = response.getJSONObject("order").getString("charge");
                    lastOrderId = (long) response.optJSONObject("order").optInt("id");
                    Intent intent = new Intent();
                    String packageName = this.getActivity().getPackageName();
                    // Explicit component built from this app's own package name, so the payment
                    // screen is an activity of this app.
                    ComponentName component = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                    intent.setComponent(component);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", text);
                    this.getParentFragment().startActivityForResult(intent, 11);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 114:
                ((BaseActivity) this.getActivity()).dismissProgress();
                // optBoolean gives false when order_success is absent, so that counts as a failed
                // payment.
                if (response.optBoolean("order_success")) {
                    this.setTitleRes(R.string.pay_success);
                    if (response.has("crystals")) {
                        UserSession.getInstance().setCrystals(response.optInt("crystals"));
                    }

                    this.onSetup();
                } else {
                    this.setTitleRes(R.string.pay_platform_error);
                }
                break;
            case 207:
                JSONArray classrooms = response.optJSONArray("classrooms");
                // An empty classrooms array passes null to LiveSession.
                JSONObject classroomJson = classrooms.length() > 0 ? classrooms.optJSONObject(0) : null;
                this.classroom = new LiveSession(classroomJson);
                // Live status is checked again at reply time: an end time still after now plays
                // live, otherwise the recording.
                this.startVideo(this.currentLesson.getEndTime() > ServerClock.getInstance().now() / 1000L);
                break;
            case 214:
                // Crystals pay at once with this order; money first shows a channel dialog whose
                // confirm calls submitPayment with this same reply.
                if (this.useDiamond) {
                    this.submitPayment(response);
                } else {
                    ((BaseActivity) this.getActivity()).dismissProgress();
                    text = this.getString(R.string.please_chose_pay_channel);
                    (new BuyDiamondDialog(this.getActivity(), new PayChannelListener(this, response), text, "")).show();
                }
        }

    }

    /**
     * Set before onCreateView, which hands course to the adapter.
     */
    public final void setCourse(CourseProgress course) {
        this.course = course;
    }

    /**
     * Set before onCreateView, which scans the list to choose a layout and fills the adapter;
     * lessons are later flagged in place in this same list.
     */
    public final void setLessons(List lessons) {
        this.lessons = lessons;
    }

    /**
     * Handles the payment screen (11) and the video screen (22); other codes go only to the base
     * class. For 11 and 22 alike, an OK result then runs the loop below, which marks the lesson
     * named by INTENT_LESSON_ID finished.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((BaseActivity) this.getActivity()).dismissProgress();
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing pay_result reads as an empty string and falls to default, so
                    // nothing is shown.
                    switch (data.getExtras().getString("pay_result", "")) {
                        case "success":
                            JSONObject params = new JSONObject();

                            try {
                                params.put("token", UserSession.getInstance().getToken());
                                // Confirms the order saved when the payment screen opened; the
                                // reply is handled under 114.
                                params.put("order_id", lastOrderId);
                                this.sendRequest(params, 114);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "fail":
                            this.setTitleRes(R.string.pay_fail);
                            break;
                        case "cancel":
                            this.setTitleRes(R.string.pay_cancel);
                            break;
                        case "invalid":
                            this.setTitleRes(R.string.pay_invalid);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 22:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // Defaults to 0 when the extra is absent; the loop stops at the first lesson with that
            // id and resets the adapter to the updated list.
            int lessonId = data.getIntExtra("INTENT_LESSON_ID", 0);

            for (int j = 0; j < this.lessons.size(); j++) {
                if (lessonId == ((Lesson) this.lessons.get(j)).getId()) {
                    ((Lesson) this.lessons.get(j)).setFinished(true);
                    this.adapter.setItems(this.lessons);
                    this.adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_lesson_list, container, false);
        this.adapter = new PurchaseLessonAdapter(this.getActivity());
        this.adapter.setOnItemClickListener(this);
        this.adapter.setProduct(this.course);
        this.adapter.setDetailMode(true);
        this.adapter.setItems(this.lessons);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's light gray attribute to a color resource used as background for
        // whichever list is shown.
        this.getActivity().getTheme().resolveAttribute(R.attr.bgColorLightGray, typedValue, true);
        BaseRecyclerView listView;
        LessonStickyHeaderRecyclerView folderView;
        // Only one of the two lists is shown.
        if (this.initToolbar()) {
            View headerView = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_mission_detail_chapter, null);
            listView = (BaseRecyclerView) this.rootView.findViewById(R.id.lesson_list);
            listView.setVisibility(View.GONE);
            folderView = (LessonStickyHeaderRecyclerView) this.rootView.findViewById(R.id.lesson_list_folder);
            folderView.setVisibility(View.VISIBLE);
            folderView.setBackgroundColor(ContextCompat.getColor(this.getActivity(), typedValue.resourceId));
            folderView.setHeaderView(headerView);
            folderView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            folderView.setAdapter(this.adapter);
        } else {
            listView = (BaseRecyclerView) this.rootView.findViewById(R.id.lesson_list);
            listView.setBackgroundColor(ContextCompat.getColor(this.getActivity(), typedValue.resourceId));
            listView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(this.adapter);
        }

        return this.rootView;
    }

    @Override
    public final void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        switch (request.getCode()) {
            case 112:
                this.setTitleRes(R.string.buy_fail);
                break;
            case 214:
                this.setTitleRes(R.string.buy_fail);
        }

    }

    @Override
    public final void onResponse(Request request, Object response) {
        // Every successful reply is cast to JSONObject and routed by request code.
        this.handleResponse(request, (JSONObject) response);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The adapter is null until the first onCreateView, so rows are redrawn on start only once
        // it exists.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}

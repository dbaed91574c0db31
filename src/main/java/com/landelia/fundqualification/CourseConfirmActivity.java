/*
 * Runs the checkout screen for buying a course, from showing prices through creating an order,
 * paying and recording the purchase locally. onCreate reads the course JSON from the launching
 * intent, fills the price rows, and shows the target pickers and delivery form only when the
 * course needs them. A pay click checks the form, then either asks for a pay channel in a dialog
 * or calls createOrder directly. The order travels through server requests 111 and 112, an
 * external payment activity (request 11) and confirmation request 114, with orderId, crystalCount
 * and noDiamondNeeded shared across those steps. A separate convert screen (request 24) sets how
 * many crystals go toward the price.
 */
package com.landelia.fundqualification;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.landelia.fundqualification.adapter.ScreeningAdapter;
import com.landelia.fundqualification.dialog.BuyDiamondCallback;
import com.landelia.fundqualification.dialog.BuyDiamondDialog;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseConfirmActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Built in the constructor around this activity and passed to the pay-channel dialog when that
     * dialog is first created.
     */
    private BuyDiamondCallback payCallback;
    private TextView diamondAmountView;
    EditText recipientInput;
    EditText phoneInput;
    EditText addressInput;
    TextView payButton;

    private TextView convertView;
    private TextView coursePriceView;
    private TextView discountPriceView;
    private TextView diamondConvertView;
    private TextView targetCourseView;
    private TextView targetSegmentView;
    private PopupWindow segmentPopup;
    private PopupWindow coursePopup;
    private TypedValue typedValue;
    private BuyDiamondDialog paymentDialog;
    private Course courseDetails;
    private String courseDetailsJson;
    /**
     * Display strings for the two pickers, copied from the course arrays in bindPrices;
     * onItemClick indexes them by list position.
     */
    private List courseList;
    private List segmentList;
    private ScreeningAdapter pickerAdapter;
    // pickerType: 1 = target segment picker, 2 = target course picker
    private int pickerType, crystalCount;
    /**
     * Remembered list positions, handed to the shared adapter so a reopened picker highlights the
     * earlier choice; -1 means nothing picked yet.
     */
    private int segmentIndex = -1, courseIndex = -1;
    /**
     * True when no channel payment is needed: either the current price is 0, or the converted
     * crystals exactly cover it. It decides whether a channel is sent and how response 112 is
     * handled.
     */
    private boolean noDiamondNeeded;
    /**
     * Set from the order in response 112 and reused by the confirmation request 114 and the
     * crystal request 117.
     */
    private long orderId;
    /**
     * Channel sent with the payment request unless noDiamondNeeded; stays "wx" until setPayChannel
     * is called.
     */
    private String payChannel = "wx";

    public CourseConfirmActivity() {
        payCallback = new CourseConfirmPayCallback(this);
    }

    /**
     * Dims or restores the whole activity window behind a popup by changing the window's alpha
     * attribute.
     */
    void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().setAttributes(attributes);
    }

    /**
     * Toggles a picker popup for the current pickerType. On first use it builds the popup, lets
     * bindPopupState cache it in the matching field, and shows it at the bottom of the screen.
     * Later calls dismiss it if it is showing, or otherwise rebind the shared adapter and show it
     * again. Because one adapter serves both pickers, it must be refilled before every show.
     */
    private void showPickerPopup(View anchor, PopupWindow popupWindow) {
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popupwindow_screening_add_mission, null);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            PopupWindow newPopupWindow = new PopupWindow(contentView, -1, -2);
            ListView listView = (ListView) contentView.findViewById(R.id.listview);
            listView.setOnItemClickListener(this);
            bindPopupState(newPopupWindow, true);
            contentView.setOnTouchListener(new CourseConfirmPopupTouchListener(this, newPopupWindow));
            listView.setAdapter(pickerAdapter);
            newPopupWindow.setContentView(contentView);
            newPopupWindow.setOnDismissListener(new CourseConfirmDismissListener(this));
            newPopupWindow.setFocusable(true);
            newPopupWindow.setBackgroundDrawable(new ColorDrawable(-1342177280));
            setWindowAlpha(0.5F);
            newPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        } else {
            // A second tap on an open picker closes it rather than showing it twice.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                return;
            }
            // Passing false keeps the cached popup field untouched and only reloads the adapter's
            // items and selection.
            bindPopupState(null, false);
            pickerAdapter.notifyDataSetChanged();
            setWindowAlpha(0.5F);
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        // typedValue was resolved from the theme in onCreate, so onCreate must run before any
        // picker opens.
        setArrowDrawable(typedValue.resourceId);
    }

    /**
     * Loads the adapter with the list and selected index for pickerType. When cache is true it
     * stores the popup in the matching field, which is what lets onItemClick later dismiss it. Any
     * other pickerType leaves everything untouched.
     */
    private void bindPopupState(@Nullable PopupWindow popupWindow, boolean cache) {
        switch (pickerType) {
            case 1:
                pickerAdapter.setSelectedPosition(segmentIndex);
                pickerAdapter.setItems(segmentList);
                if (cache) {
                    segmentPopup = popupWindow;
                }
                return;
            case 2:
                pickerAdapter.setSelectedPosition(courseIndex);
                pickerAdapter.setItems(courseList);
                if (cache) {
                    coursePopup = popupWindow;
                }
                return;
        }
    }

    /**
     * Puts the given drawable at the right edge of the text view that belongs to the current
     * picker.
     */
    final void setArrowDrawable(int drawable) {
        switch (pickerType) {
            case 1:
                targetSegmentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
                return;
            case 2:
                targetCourseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
                return;
        }
    }

    /**
     * Fills the segment and course lists and the price rows from courseDetails. The discount row
     * uses getPrice minus getCurrentPrice: with 5000 and 3000, 2000 is passed to
     * AppUtils.toPercent. The crystal row starts at 0, and the amount row starts at the full
     * current price because no crystals are converted yet.
     */
    private void bindPrices() {
        noDiamondNeeded = courseDetails.getCurrentPrice() == 0;
        segmentList = new ArrayList();
        courseList = new ArrayList();
        String[] segmentArray = courseDetails.getSegments();
        String[] courseArray = courseDetails.getCourses();
        for (String segment : segmentArray) {
            segmentList.add(segment);
        }
        for (String course : courseArray) {
            courseList.add(course);
        }
        // With a current price of 0 there is nothing to cover with crystals, so the convert row is
        // hidden.
        if (courseDetails.getCurrentPrice() == 0) {
            findViewById(R.id.layout_convert).setVisibility(View.GONE);
        }
        coursePriceView.setText(getString(R.string.rmb_price, Double.toString(courseDetails.getPriceYuan())));
        TextView textView = discountPriceView;
        int string = R.string.convert_price;
        Object[] objArr = new Object[1];
        Course course = courseDetails;
        AppUtils.getInstance();
        objArr[0] = Double.toString(AppUtils.toPercent(course.getPrice() - course.getCurrentPrice()));
        textView.setText(getString(string, objArr));
        diamondConvertView.setText(getString(R.string.convert_price, Double.toString(0.0D)));
        TextView textView2 = diamondAmountView;
        int i = R.string.rmb_price;
        Object[] objArr2 = new Object[1];
        AppUtils.getInstance();
        objArr2[0] = Double.toString(AppUtils.toPercent(courseDetails.getCurrentPrice()));
        textView2.setText(getString(i, objArr2));
    }

    /**
     * Shows the delivery form only for courses with an attachment, so the three input fields stay
     * null otherwise; createOrder and onClick read them only under the same hasAttachment check.
     * Saved recipient, mobile and address from the intent prefill the form, and a bad JSON string
     * just leaves it empty.
     */
    private void initExpressForm() {
        if (courseDetails.hasAttachment()) {
            findViewById(R.id.layout_order_confirm).setVisibility(View.VISIBLE);
            recipientInput = (EditText) findViewById(R.id.recipient);
            phoneInput = (EditText) findViewById(R.id.phone);
            addressInput = (EditText) findViewById(R.id.address);
            String expressJson = getIntent().getStringExtra("INTENT_USER_EXPRESS");
            if (expressJson != null) {
                try {
                    JSONObject expressObj = new JSONObject(expressJson);
                    recipientInput.setText(expressObj.optString("recipient"));
                    phoneInput.setText(expressObj.optString("mobile"));
                    addressInput.setText(expressObj.optString("address"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // One watcher instance is shared by all three inputs.
            CourseConfirmTextWatcher watcher = new CourseConfirmTextWatcher(this);
            recipientInput.addTextChangedListener(watcher);
            phoneInput.addTextChangedListener(watcher);
            addressInput.addTextChangedListener(watcher);
        }
    }

    /**
     * Sends the order request with code 111, which handleResponse follows up with the payment
     * request. Target segment and course go only for courses with more than one classroom, and
     * delivery details only for courses with an attachment. Trimmed input is sent, matching the
     * trimmed length check in onClick.
     */
    final void createOrder() {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("token", UserSession.getInstance().getToken());
            reqData.put("course_id", courseDetails.getId());
            reqData.put("client_type", "app");
            if (courseDetails.getMaxClassroomNumber() > 1) {
                reqData.put("target_segment", targetSegmentView.getText().toString());
                reqData.put("target_course", targetCourseView.getText().toString());
            }
            if (courseDetails.hasAttachment()) {
                JSONObject expressData = new JSONObject();
                expressData.put("recipient", recipientInput.getText().toString().trim());
                expressData.put("mobile", phoneInput.getText().toString().trim());
                expressData.put("address", addressInput.getText().toString().trim());
                reqData.put("express", expressData);
            }
            sendRequest(reqData, 111);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request 117 with the current order id and crystal count as a background request. Its
     * response only refreshes the stored crystal balance.
     */
    private void payWithCrystals() {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("token", UserSession.getInstance().getToken());
            reqData.put("order_id", this.orderId);
            reqData.put("amount", this.crystalCount);
            sendBackgroundRequest(reqData, 117);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        // Request codes form a chain: 111 (order created) leads to 112 (payment set up), 112 leads
        // either to finishing or to the payment activity, and that activity's result leads to 114
        // (payment confirmed). 117 stands apart and only updates crystals.
        switch (request.getCode()) {
            case 111:
                try {
                    // The order id here is local; the orderId field is only filled from response
                    // 112.
                    int orderId = response.optJSONObject("order").optInt("id");
                    JSONObject data = new JSONObject();
                    data.put("token", UserSession.getInstance().getToken());
                    data.put("order_id", orderId);
                    JSONObject paymentData = new JSONObject();
                    paymentData.put("crystals", crystalCount);
                    // A channel is included only when money is still owed after the crystals.
                    if (!noDiamondNeeded) {
                        paymentData.put("channel", payChannel);
                    }
                    data.put("payment", paymentData);
                    sendRequest(data, 112);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case 112:
                // Nothing is owed, so the purchase is complete at this point. The course is added
                // to the session, its lessons are cached, the crystal balance is refreshed if the
                // server sent one, and RESULT_OK is returned to the caller.
                if (noDiamondNeeded) {
                    dismissProgress();
                    UserSession.getInstance().addEntry(courseDetails.createProgressCourse());
                    CourseCache.replaceLessons(courseDetails.getLessons(), courseDetails.getId());
                    if (response.has("crystals")) {
                        UserSession.getInstance().setCrystals(response.optInt("crystals"));
                    }
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                try {
                    // Otherwise the response carries a charge; it is forwarded to the in-app
                    // payment entry activity, whose result comes back as request code 11.
                    String chargeJson = response.getJSONObject("order").getString("charge");
                    orderId = response.optJSONObject("order").optInt("id");
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", chargeJson);
                    startActivityForResult(intent, 11);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case 114:
                dismissProgress();
                // The server's order_success flag decides between finishing as bought, the same
                // bookkeeping as the free path, and finishing with an error toast. The activity
                // closes in both cases.
                if (response.optBoolean("order_success")) {
                    showToast(R.string.pay_success);
                    UserSession.getInstance().addEntry(courseDetails.createProgressCourse());
                    CourseCache.replaceLessons(courseDetails.getLessons(), courseDetails.getId());
                    if (response.has("crystals")) {
                        UserSession.getInstance().setCrystals(response.optInt("crystals"));
                    }
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                showToast(R.string.pay_platform_error);
                finish();
                return;
            case 117:
                if (response.has("crystals")) {
                    UserSession.getInstance().setCrystals(response.optInt("crystals"));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Stores the channel that the 111 response puts into the payment request; it must be set
     * before createOrder for a paid order.
     */
    public final void setPayChannel(String channel) {
        payChannel = channel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress indicator is cleared for every returning activity, whatever the request
        // code.
        dismissProgress();
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    String errorMsg;
                    int status;
                    // The payment result string becomes a status code, with any unknown value
                    // mapped to -1, which does nothing. For example "cancel" gives 2, which sends
                    // request 117 and shows the cancel toast.
                    String result = data.getExtras().getString("pay_result", "");
                    errorMsg = data.getExtras().getString("error_msg");
                    String extraMsg = data.getExtras().getString("extra_msg");
                    switch (result) {
                        case "success":
                            status = 0;
                            break;
                        case "fail":
                            status = 1;
                            break;
                        case "cancel":
                            status = 2;
                            break;
                        case "invalid":
                            status = 3;
                            break;
                        default:
                            status = -1;
                            break;
                    }
                    switch (status) {
                        case 0:
                            // Payment succeeded, so the server is asked to confirm the order with
                            // request 114 using orderId saved from response 112.
                            JSONObject reqData = new JSONObject();
                            try {
                                reqData.put("token", UserSession.getInstance().getToken());
                                reqData.put("order_id", this.orderId);
                                sendRequest(reqData, 114);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        case 1:
                            Log.e("pay fail", errorMsg);
                            Log.e("pay fail", extraMsg);
                            payWithCrystals();
                            showToast(R.string.pay_fail);
                            return;
                        case 2:
                            payWithCrystals();
                            showToast(R.string.pay_cancel);
                            return;
                        case 3:
                            payWithCrystals();
                            showToast(R.string.pay_invalid);
                            return;
                        default:
                            return;
                    }
                }
                return;
            default:
                break;
            case 24:
                if (resultCode == RESULT_OK) {
                    // The convert screen returns a crystal count, defaulting to 0. If it equals
                    // the current price, for example 3000 against 3000, noDiamondNeeded becomes
                    // true and the amount row is computed from 3000 minus 3000, which is 0. The
                    // rows are updated only; no request is sent.
                    crystalCount = data.getIntExtra("INTENT_CONVERT_DIAMOND_COUNT", 0);
                    boolean z = crystalCount == courseDetails.getCurrentPrice();
                    noDiamondNeeded = z;
                    AppUtils.getInstance();
                    String yuanStr = Double.toString(AppUtils.toPercent(crystalCount));
                    this.convertView.setText(getString(R.string.diamond_convert_to_money, Integer.valueOf(crystalCount), yuanStr));
                    this.diamondConvertView.setText(getString(R.string.convert_price, yuanStr));
                    TextView textView = diamondAmountView;
                    int i = R.string.rmb_price;
                    Object[] objArr = new Object[1];
                    AppUtils.getInstance();
                    objArr[0] = Double.toString(AppUtils.toPercent(courseDetails.getCurrentPrice() - crystalCount));
                    textView.setText(getString(i, objArr));
                    return;
                }
                return;
        }
    }

    /**
     * Handles clicks on the pay button, the convert row and the two pickers. Validation for pay
     * stops at the first failure, so at most one message is shown.
     */
    public void onClick(View view) {
        int validation;
        switch (view.getId()) {
            case R.id.pay:
                validation = 1;
                if (courseDetails.getMaxClassroomNumber() > 1) {
                    // The target views still show the placeholder text until a picker item is
                    // chosen, so matching it means no choice was made. The course is checked
                    // before the segment.
                    if (targetCourseView.getText().toString().equals(getString(R.string.please_chose))) {
                        showToast(R.string.please_chose_target_course);
                        validation = 0;
                    } else if (targetSegmentView.getText().toString().equals(getString(R.string.please_chose))) {
                        showToast(R.string.please_chose_target_segment);
                        validation = 0;
                    }
                }
                if (validation != 0) {
                    // The phone number must be exactly 11 characters after trimming; the check
                    // applies only when the delivery form is shown.
                    if (courseDetails.hasAttachment() && phoneInput.getText().toString().trim().length() != 11) {
                        phoneInput.setError(getString(R.string.error_phone_number));
                        phoneInput.requestFocus();
                        validation = 0;
                    }
                    if (validation != 0) {
                        if (!noDiamondNeeded) {
                            String amountString = getString(R.string.please_chose_pay_channel);
                            // The dialog is created once with this prompt text and reused on later
                            // clicks.
                            if (paymentDialog == null) {
                                paymentDialog = new BuyDiamondDialog(this, payCallback, amountString, "");
                            }
                            paymentDialog.show();
                            return;
                        }
                        createOrder();
                        return;
                    }
                    return;
                }
                return;
            case R.id.layout_convert:
                Intent intent = new Intent(this, DiamondConvertActivity.class);
                intent.putExtra("INTENT_COURSE_DETAILS", courseDetailsJson);
                // A count already converted is passed back only when it is non-zero, so the
                // convert screen can start from it.
                if (crystalCount != 0) {
                    intent.putExtra("INTENT_CONVERTED_DIAMOND_COUNT", crystalCount);
                }
                startActivityForResult(intent, 24);
                return;
            case R.id.target_segment:
                // pickerType must be set before showPickerPopup, because binding, caching and
                // arrow placement all branch on it.
                pickerType = 1;
                showPickerPopup(view, segmentPopup);
                return;
            case R.id.target_course:
                pickerType = 2;
                showPickerPopup(view, coursePopup);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_confirm);
        initTitleBar();
        enableHomeUp();
        // The course JSON is kept as a string so it can be forwarded unchanged to the convert
        // screen.
        courseDetailsJson = getIntent().getStringExtra("INTENT_COURSE_DETAILS");
        try {
            courseDetails = new Course(new JSONObject(courseDetailsJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payButton = (TextView) findViewById(R.id.pay);
        convertView = (TextView) findViewById(R.id.convert);
        coursePriceView = (TextView) findViewById(R.id.course_price);
        discountPriceView = (TextView) findViewById(R.id.discount_price);
        diamondConvertView = (TextView) findViewById(R.id.diamond_convert);
        targetCourseView = (TextView) findViewById(R.id.target_course);
        targetSegmentView = (TextView) findViewById(R.id.target_segment);
        diamondAmountView = (TextView) findViewById(R.id.diamond_amount);
        pickerAdapter = new ScreeningAdapter(this);
        typedValue = new TypedValue();
        // Resolves the theme's arrow icon once; showPickerPopup uses its resource id every time a
        // picker opens.
        getTheme().resolveAttribute(R.attr.iconHomeAddMoreClose, typedValue, true);
        if (courseDetails.getMaxClassroomNumber() > 1) {
            findViewById(R.id.layout_course_confirm).setVisibility(View.VISIBLE);
        }
        // bindPrices and initExpressForm both need courseDetails, so they run after parsing and
        // after the views are found.
        bindPrices();
        initExpressForm();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves the tapped position so a reopened picker highlights it, copies the string into the
        // target view, and closes the popup that bindPopupState cached for this picker type.
        switch (pickerType) {
            case 1:
                segmentIndex = position;
                targetSegmentView.setText((CharSequence) segmentList.get(position));
                segmentPopup.dismiss();
                return;
            case 2:
                courseIndex = position;
                targetCourseView.setText((CharSequence) courseList.get(position));
                coursePopup.dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

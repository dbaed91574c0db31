/*
 * Shows one course, passed in as JSON through the INTENT_COURSE_DETAILS extra and parsed once into
 * mCourse, and lets the user add or buy it. onCreate fills the header, seat line, reward rows and
 * tabs, then picks one of three button states (added, full or buyable), which the show helpers
 * write to mAddCourseText and mAddCourseLayout. A tap on that button either opens the lesson list
 * or starts a purchase. A purchase goes through request 113 or the confirm screen (result code
 * 17), or through createOrder's request 111, whose response sends request 112, whose response
 * records the course locally. The button's label text is also what onClick reads to recognise the
 * added state.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.CourseDetailPagerAdapter;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.CourseImageView;
import com.landelia.fundqualification.view.QViewPager;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailsActivity extends BaseActivity {

    /**
     * Raw JSON text from the intent, kept so openCourseConfirm can forward the same text to the
     * confirm screen.
     */
    private String mCourseDetails;
    /**
     * Parsed from mCourseDetails in onCreate; stays null if parsing throws, and nearly every later
     * method reads it.
     */
    private Course mCourse;
    private RelativeLayout mAddCourseLayout;
    private CourseImageView mCourseImageView;

    /**
     * Its label doubles as state: onClick compares it with course_details_download_finish to
     * choose between opening lessons and buying.
     */
    private TextView mAddCourseText;
    private TextView mPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        mCourseDetails = getIntent().getStringExtra("INTENT_COURSE_DETAILS");
        // If parsing throws, onCreate returns here, before any view below is looked up or filled.
        try {
            mCourse = new Course(new JSONObject(mCourseDetails));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(true);

        initTitleBar();
        setActionBarTitle(mCourse.getName());
        enableHomeUp();

        mCourseImageView = (CourseImageView) findViewById(R.id.title_image);
        mPrice = (TextView) findViewById(R.id.price);
        mAddCourseText = (TextView) findViewById(R.id.tv_add_course);
        mAddCourseLayout = (RelativeLayout) findViewById(R.id.layout_add_course);
        QViewPager viewPager = (QViewPager) findViewById(R.id.detail_viewpager);

        // Needs mCourse, so it must run after parsing; its rows are appended to layout_reward.
        addRewardViews();

        viewPager.setAdapter(new CourseDetailPagerAdapter(this, getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        TypedValue typedValue = new TypedValue();
        // The indicator colour comes from the theme attribute bgIndicator, resolved to a colour
        // resource id.
        getTheme().resolveAttribute(R.attr.bgIndicator, typedValue, true);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, typedValue.resourceId));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.course_detail));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.lesson_list));
        tabLayout.setupWithViewPager(viewPager);

        mCourseImageView.loadImage(mCourse.getBgUrl());

        // Remaining seats are seatNumber minus buyCount: with 30 seats and 28 buyers the line
        // shows 2, and at 30 or more buyers it shows people_enough and disables the button through
        // showCourseFull. Without a seat limit it shows the learner count text.
        if (mCourse.hasSeatNumber()) {
            if (mCourse.getSeatNumber() - mCourse.getBuyCount() > 0) {
                ((TextView) findViewById(R.id.people))
                        .setText(getString(R.string.seat_number, mCourse.getSeatNumber() - mCourse.getBuyCount()));
            } else {
                ((TextView) findViewById(R.id.people)).setText(getString(R.string.people_enough));
                showCourseFull();
            }
        } else {
            ((TextView) findViewById(R.id.people)).setText(getString(R.string.learner_statistics, mCourse.getBuyCountText()));
        }
        TextView subTitle = (TextView) findViewById(R.id.sub_title);
        subTitle.setText(getString(R.string.course_cycle_time,
                AppUtils.getInstance().formatDate(mCourse.getStartTime()),
                AppUtils.getInstance().formatDate(mCourse.getEndTime())));

        // Final button state: a cached course is added, a seat limit with no seats left is full,
        // anything else is buyable. showAddedState runs before updatePrice(true) because it sets
        // the price to added and clears its icon, which updatePrice then replaces with the bought
        // text and icon.
        if (CourseCache.hasCourse(mCourse.getId())) {
            showAddedState();
            updatePrice(true);
        } else {
            if (mCourse.hasSeatNumber() && (mCourse.getSeatNumber() - mCourse.getBuyCount() <= 0)) {
                showCourseFull();
                updatePrice(false);
            } else {
                showBuyButton();
                updatePrice(false);
            }
        }
    }

    /**
     * Writes the price line: bought styling when added, the free text when getPrice() is zero or
     * less, otherwise an orange price that, with a discount, is followed by the struck-through
     * getPriceYuan() value.
     */
    private void updatePrice(boolean added) {
        if (added) {
            TypedValue textAdded = new TypedValue();
            getTheme().resolveAttribute(R.attr.textColorFontGreen, textAdded, true);
            mPrice.setTextColor(ContextCompat.getColor(this, textAdded.resourceId));
            // textAdded is reused to resolve the icon attribute after its colour has already been
            // read.
            getTheme().resolveAttribute(R.attr.iconBuyed, textAdded, true);
            mPrice.setCompoundDrawablesWithIntrinsicBounds(textAdded.resourceId, 0, 0, 0);
            mPrice.setText(getString(R.string.bought));
        } else if (mCourse.getPrice() <= 0) {
            mPrice.setText(R.string.free);
        } else {
            TypedValue textDiscount = new TypedValue();
            TypedValue textOrigin = new TypedValue();
            getTheme().resolveAttribute(R.attr.textColorFontLightOrange, textDiscount, true);
            getTheme().resolveAttribute(R.attr.textColorFontGray, textOrigin, true);

            if (mCourse.hasDiscount()) {
                String price = getString(R.string.rmb_price, Double.toString(mCourse.getPriceAmount()));
                String priceYuan = getString(R.string.rmb_price, Double.toString(mCourse.getPriceYuan()));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, textDiscount.resourceId));
                SpannableStringBuilder builder = new SpannableStringBuilder(price);
                // The discounted text is coloured before anything is appended, so this span covers
                // only it.
                builder.setSpan(colorSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                // Original price is shown struck through after the discounted one
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                ForegroundColorSpan textAdded = new ForegroundColorSpan(ContextCompat.getColor(this, textOrigin.resourceId));
                builder = builder.append(priceYuan);
                // Spans are placed by position: if price is 5 characters and priceYuan 6, the
                // builder grows to 5 + 1 + 6 = 12, the orange span covers 0 to 5, and the
                // strikethrough and gray spans cover 6 to 12.
                builder.setSpan(strikethroughSpan, builder.length() - priceYuan.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(textAdded, builder.length() - priceYuan.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPrice.setText(builder, TextView.BufferType.EDITABLE);
            } else {
                mPrice.setTextColor(ContextCompat.getColor(this, textDiscount.resourceId));
                mPrice.setText(getString(R.string.rmb_price, Double.toString(mCourse.getPriceYuan())));
            }
        }
    }

    /**
     * Adds one row for the discount description if it is non-empty, then one per non-empty reward,
     * each a 14sp black TextView with a theme icon 10dp to its left.
     */
    private void addRewardViews() {
        TypedValue iconDiscount = new TypedValue();
        TypedValue iconReward = new TypedValue();
        TypedValue colorTextBlack = new TypedValue();
        getTheme().resolveAttribute(R.attr.iconDiscount, iconDiscount, true);
        getTheme().resolveAttribute(R.attr.iconRewards, iconReward, true);
        getTheme().resolveAttribute(R.attr.textColorFontBlack, colorTextBlack, true);
        int colorBlack = ContextCompat.getColor(this, colorTextBlack.resourceId);
        LinearLayout rewardLayout = (LinearLayout) findViewById(R.id.layout_reward);
        // One LayoutParams object is shared by every row: left margin from
        // text_mission_details_padding_left, 5dp on the other sides.
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParam.setMargins((int) getResources().getDimension(R.dimen.text_mission_details_padding_left),
                AppUtils.getInstance().dpToPx(5.0F),
                AppUtils.getInstance().dpToPx(5.0F),
                AppUtils.getInstance().dpToPx(5.0F));

        if (!TextUtils.isEmpty(mCourse.getDiscountDesc())) {
            TextView discountItem = new TextView(this);
            discountItem.setText(mCourse.getDiscountDesc());
            discountItem.setTextSize(14.0F);
            discountItem.setTextColor(colorBlack);
            discountItem.setCompoundDrawablePadding(AppUtils.getInstance().dpToPx(10.0F));
            discountItem.setCompoundDrawablesWithIntrinsicBounds(iconDiscount.resourceId, 0, 0, 0);
            rewardLayout.addView(discountItem, linearLayoutParam);
        }

        // A null reward list adds nothing, and empty strings inside it are skipped.
        if (mCourse.getRewards() != null) {
            for (String reward : mCourse.getRewards()) {
                if (TextUtils.isEmpty(reward)) continue;
                TextView rewardItem = new TextView(this);
                rewardItem.setTextSize(14.0F);
                rewardItem.setTextColor(colorBlack);
                rewardItem.setCompoundDrawablePadding(AppUtils.getInstance().dpToPx(10.0F));
                rewardItem.setCompoundDrawablesWithIntrinsicBounds(iconReward.resourceId, 0, 0, 0);
                rewardItem.setText(reward);
                rewardLayout.addView(rewardItem, linearLayoutParam);
            }
        }
    }

    /**
     * Disables the button layout and shows the full-course text; the seat line is set separately
     * in onCreate.
     */
    private void showCourseFull() {
        mAddCourseText.setText(R.string.course_people_enough);
        mAddCourseLayout.setEnabled(false);
    }

    /**
     * A getCurrentPrice() of 0 gives the free-add label, and any other value shows
     * getPriceAmount() in the buy label. Re-enabling the layout undoes the disable done in
     * onClick.
     */
    private void showBuyButton() {
        if (mCourse.getCurrentPrice() == 0) {
            mAddCourseText.setText(R.string.free_add);
        } else {
            mAddCourseText.setText(getString(R.string.rmb_buy, Double.toString(mCourse.getPriceAmount())));
        }
        mAddCourseLayout.setEnabled(true);
    }

    /**
     * Used after a purchase or when the course is cached; its button text is the one onClick
     * checks for, and the layout stays enabled so the next tap opens the lesson list.
     */
    private void showAddedState() {
        mAddCourseText.setText(R.string.course_details_download_finish);
        mPrice.setText(R.string.added);
        mPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mAddCourseLayout.setEnabled(true);
    }

    /**
     * Sends request 111 with the token, course id and client_type app; handleResponse continues
     * the flow with request 112.
     */
    private void createOrder() {
        JSONObject params = new JSONObject();

        try {
            params.put("token", UserSession.getInstance().getToken());
            params.put("course_id", mCourse.getId());
            params.put("client_type", "app");
            sendRequest(params, 111);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relabels the button with the buy price and enables it, but only when the layout is disabled;
     * an enabled layout is left as it is.
     */
    @Override
    protected final void onSetup() {
        if (!mAddCourseLayout.isEnabled()) {
            mAddCourseText.setText(getString(R.string.rmb_buy, Double.toString(mCourse.getPriceAmount())));
            mAddCourseLayout.setEnabled(true);
        }
    }

    /**
     * Returns null when the intent extra failed to parse.
     */
    public final Course getCourse() {
        return mCourse;
    }

    /**
     * The download_finish label means the course is owned, so the tap opens LessonListActivity for
     * this course and closes this screen. Otherwise the button shows downloading and stays
     * disabled until a response or a result resets it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_course:
                if (mAddCourseText.getText().equals(getString(R.string.course_details_download_finish))) {
                    Intent intent = new Intent(this, LessonListActivity.class);
                    MobclickAgent.onEvent(this, "OpenCourseButton");
                    intent.putExtra("INTENT_COURSE_ID", mCourse.getId());
                    startActivity(intent);
                    finish();
                } else {
                    MobclickAgent.onEvent(this, "DetailsAddCourseButton");
                    mAddCourseText.setText(R.string.downloading_dots);
                    mAddCourseLayout.setEnabled(false);
                    JSONObject params = new JSONObject();
                    try {
                        // Branch order matters: a course with an attachment first requests 113 so
                        // that its response can feed the confirm screen; more than one classroom
                        // or a non-zero price goes straight to confirm; only a free
                        // single-classroom course creates the order here.
                        if (mCourse.hasAttachment()) {
                            params.put("token", UserSession.getInstance().getToken());
                            sendRequest(params, 113);
                        } else if (mCourse.getMaxClassroomNumber() > 1) {
                            openCourseConfirm(null);
                        } else if (mCourse.getCurrentPrice() == 0) {
                            createOrder();
                        } else {
                            openCourseConfirm(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the original course JSON and, when the response carries an express object, that
     * object as a string; the result comes back to onActivityResult under code 17.
     */
    private void openCourseConfirm(@Nullable JSONObject response) {
        Intent intent = new Intent(this, CourseConfirmActivity.class);
        intent.putExtra("INTENT_COURSE_DETAILS", mCourseDetails);
        if (response != null && response.optJSONObject("express") != null) {
            intent.putExtra("INTENT_USER_EXPRESS", response.optJSONObject("express").toString());
        }
        startActivityForResult(intent, 17);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the confirm screen means bought; any other result, including backing out,
        // restores the buy button that onClick disabled.
        switch (requestCode) {
            case 17:
                if (resultCode == RESULT_OK) {
                    showToast(R.string.course_buy_success);
                    showAddedState();
                } else {
                    showBuyButton();
                }
                break;
        }
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        // A null response is ignored, leaving the button as onClick set it.
        if (response == null) return;
        switch (request.getCode()) {
            case 111:
                // Order created, pay for it with crystals
                JSONObject order = response.optJSONObject("order");
                // Missing id or price fields read as 0 through optInt.
                int orderId = order.optInt("id");
                int orderPrice = order.optInt("price");
                JSONObject params = new JSONObject();
                try {
                    params.put("token", UserSession.getInstance().getToken());
                    params.put("order_id", orderId);
                    JSONObject payment = new JSONObject();
                    payment.put("crystals", orderPrice);
                    params.put("payment", payment);
                    sendRequest(params, 112);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Progress is dismissed only for 113 and 112; the 113 response is passed on so its
            // express data reaches the confirm screen.
            case 113:
                dismissProgress();
                openCourseConfirm(response);
                break;
            case 112:
                dismissProgress();
                // Records the bought course in the session and its lessons in CourseCache, so a
                // later onCreate finds it through hasCourse; the crystal balance is updated only
                // when the response includes it.
                UserSession.getInstance().addEntry(mCourse.createProgressCourse());
                CourseCache.replaceLessons(mCourse.getLessons(), mCourse.getId());
                if (response.has("crystals")) {
                    UserSession.getInstance().setCrystals(response.optInt("crystals"));
                }
                showToast(R.string.course_buy_success);
                showAddedState();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume. With getScreenMin() at 1080, 1080 / 300 = 3.6, times 173 =
        // 622.8, and intValue() truncates this to 622; the same height goes to the header layout
        // and to the image view.
        CourseImageView courseImageView = (CourseImageView) findViewById(R.id.title_image);
        // Header image keeps a 300:173 aspect ratio (the quotient rounded, since widths such as 800
        // give no exact decimal)
        int imageHeight = new BigDecimal(AppUtils.getInstance().getScreenMin()).divide(new BigDecimal(300), 10, BigDecimal.ROUND_HALF_UP)
                .multiply(new BigDecimal(173)).intValue();
        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.layout_ads);
        ViewGroup.LayoutParams imageLayoutParams = imageLayout.getLayoutParams();
        imageLayoutParams.height = imageHeight;
        imageLayout.setLayoutParams(imageLayoutParams);
        courseImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight));
    }
}

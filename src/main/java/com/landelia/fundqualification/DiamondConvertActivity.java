/*
 * Lets the user choose how many diamonds to put toward a course and hands that number back to the
 * caller. The course arrives as a JSON string extra, and a previously chosen count can be passed
 * in to prefill the input. The header lines show the session's diamond balance and the course's
 * maximum diamond payment, with parts colored from a theme attribute. The count input's watcher is
 * built with this activity.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiamondConvertActivity extends BaseActivity {
    Course courseDetails;
    EditText countInput;
    private TextWatcher countWatcher;
    Button submitButton;
    private TypedValue themeValue;
    TextView convertText;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(this.submitButton.getWindowToken(), 0);
                }
                // The intent only carries the result for setResult; it is not started, so the
                // class named in it is not launched from here.
                Intent detailsIntent = new Intent(this, CourseConfirmActivity.class);
                // The input text is parsed with Integer.valueOf, so it has to hold a whole number
                // when submit is pressed.
                detailsIntent.putExtra("INTENT_CONVERT_DIAMOND_COUNT", Integer.valueOf(this.countInput.getText().toString()));
                setResult(RESULT_OK, detailsIntent);
                finish();
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_diamond_convert);
        initTitleBar();
        enableHomeUp();
        String courseJson = getIntent().getStringExtra("INTENT_COURSE_DETAILS");
        try {
            this.courseDetails = new Course(new JSONObject(courseJson));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        this.countInput = (EditText) findViewById(R.id.convert_diamond_count);
        this.countWatcher = new DiamondConvertWatcher(this);
        this.countInput.addTextChangedListener(this.countWatcher);
        this.submitButton = (Button) findViewById(R.id.button_submit);
        this.convertText = (TextView) findViewById(R.id.current_convert);
        this.themeValue = new TypedValue();
        this.convertText.setText(getString(R.string.rmb_price, new Object[]{Double.toString(0.0d)}));
        // A zero extra, or none, leaves the 0.0 price shown above and the input empty; any other
        // value fills both.
        int diamonds = getIntent().getIntExtra("INTENT_CONVERTED_DIAMOND_COUNT", 0);
        if (diamonds != 0) {
            this.convertText.setText(getString(R.string.rmb_price, new Object[]{Double.toString(AppUtils.getInstance().toPercent(diamonds))}));
            this.countInput.setText(String.valueOf(diamonds));
        }
        // The attribute is resolved to a color resource id, which both spans below read.
        getTheme().resolveAttribute(R.attr.textColorFontLightOrange, this.themeValue, true);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, themeValue.resourceId));
        String diamondText = getString(R.string.user_diamond, new Object[]{Integer.valueOf(UserSession.getInstance().getCrystals())});
        SpannableString diamondTextSpan = new SpannableString(diamondText);
        // The color covers from index 5 to the end of the balance text; flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        diamondTextSpan.setSpan(colorSpan, 5, diamondText.length(), 33);
        ((TextView) findViewById(R.id.user_diamond)).setText(diamondTextSpan);
        String convertString = Integer.toString(this.courseDetails.getMaxCrystalsPay());
        String moneyString = getString(R.string.user_diamond_convert_money, new Object[]{convertString, Double.toString(AppUtils.getInstance().toPercent(this.courseDetails.getMaxCrystalsPay()))});
        SpannableString convertTextSpan = new SpannableString(moneyString);
        // Offsets follow the length of the number string: for a maximum of 300, "300" has length
        // 3, so the first span covers 8 to 11 and the second runs from 14 to the end.
        convertTextSpan.setSpan(colorSpan, 8, convertString.length() + 8, 33);
        // A second span object is needed because setting the same span again on one Spannable
        // moves it instead of adding a range.
        convertTextSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, themeValue.resourceId)), convertString.length() + 11, moneyString.length(), 33);
        ((TextView) findViewById(R.id.convert_count)).setText(convertTextSpan, TextView.BufferType.EDITABLE);
    }
}

/*
 * Lets the user switch gender between two text options, with the current one highlighted. onCreate
 * binds the views and resolves two theme colors. updateTextColors colors the options from the
 * session's gender, and a tap dismisses the dialog and passes 1 (male) or 0 (female) to the owning
 * UserInfoActivity.
 */
package com.landelia.fundqualification.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.UserInfoActivity;
import com.landelia.fundqualification.model.UserSession;

/**
 * gender dialog
 */
public final class GenderDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to resolve colors and to reach changeGender, so it must be a UserInfoActivity for the
     * clicks to work.
     */
    private Context context;
    private TextView maleView;
    private TextView femaleView;
    private TypedValue selectedColor;
    private TypedValue normalColor;

    /**
     * GenderDialog
     *
     * @param context context
     */
    public GenderDialog(final Context context) {
        super(context, R.style.buy_diamond_dialog_style);
        this.context = context;
    }

    /**
     * update text colors by gender
     */
    public void updateTextColors() {
        // Depends on onCreate having run, since the views and resolved colors are assigned there.
        if(UserSession.getInstance().isMale()) {
            maleView.setTextColor(ContextCompat.getColor(context, selectedColor.resourceId));
            femaleView.setTextColor(ContextCompat.getColor(context, normalColor.resourceId));
        }else {
            maleView.setTextColor(ContextCompat.getColor(context, normalColor.resourceId));
            femaleView.setTextColor(ContextCompat.getColor(context, selectedColor.resourceId));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.male:
                // The dialog is dismissed before the activity applies the change.
                dismiss();
                ((UserInfoActivity)context).changeGender(1);
                MobclickAgent.onEvent(context, "ChangeToMale");
                break;
            case R.id.female:
                dismiss();
                ((UserInfoActivity)context).changeGender(0);
                MobclickAgent.onEvent(context, "ChangeToFemale");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gender_change);
        maleView = (TextView) findViewById(R.id.male);
        femaleView = (TextView) findViewById(R.id.female);

        findViewById(R.id.male).setOnClickListener(this);
        findViewById(R.id.female).setOnClickListener(this);

        selectedColor = new TypedValue();
        normalColor = new TypedValue();
        // Only the resource ids are kept; updateTextColors turns them into colors each time it
        // runs, so a theme change after onCreate is not picked up.
        context.getTheme().resolveAttribute(R.attr.textColorGreenFilterSelected, selectedColor, true);
        context.getTheme().resolveAttribute(R.attr.textColorFontBlack, normalColor, true);

        setCancelable(true);
    }
}

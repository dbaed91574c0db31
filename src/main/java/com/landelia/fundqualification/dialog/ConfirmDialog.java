/*
 * Builds a two-button alert from fragment arguments: a message string plus two string resource ids
 * for the button labels. The negative button has no listener. The positive one goes through
 * ConfirmClickListener to the host activity's ConfirmCallback.
 */
package com.landelia.fundqualification.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.landelia.fundqualification.R;

public final class ConfirmDialog extends DialogFragment {
    private int negativeButtonRes;
    private int positiveButtonRes;
    private String message;
    private String title;

    /**
     * Created along with the fragment and shared by both builder branches below.
     */
    private DialogInterface.OnClickListener positiveListener = new ConfirmClickListener(this);

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments the fields keep their earlier values, which for a new fragment means
        // null strings and zero ids. getInt also returns 0 for a missing key.
        if (arguments != null) {
            message = arguments.getString("MESSAGE_RES_ID");
            positiveButtonRes = arguments.getInt("POS_RES_ID");
            negativeButtonRes = arguments.getInt("NEG_RES_ID");
            title = arguments.getString("TITLE_RES_ID");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title argument leaves the dialog untitled; otherwise the title set is
        // R.string.elder_reward_title.
        if (title != null && title.length() > 0) {
            builder.setTitle(R.string.elder_reward_title)
                    .setMessage(message)
                    .setNegativeButton(negativeButtonRes, null)
                    .setPositiveButton(positiveButtonRes, positiveListener);
        } else {
            builder.setMessage(message)
                    .setNegativeButton(negativeButtonRes, null)
                    .setPositiveButton(positiveButtonRes, positiveListener);
        }

        return builder.create();
    }
}

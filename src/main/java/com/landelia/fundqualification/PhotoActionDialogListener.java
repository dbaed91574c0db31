package com.landelia.fundqualification;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog item click event listener for photo action.
 */
final class PhotoActionDialogListener implements DialogInterface.OnClickListener {

    private RegisterCompleteActivity activity;


    /**
     * Constructor
     * @param activity activity
     */
    PhotoActionDialogListener(RegisterCompleteActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Start activity according to option selected
        int action = 2;
        switch (which) {

            case 0:
                action = 1;
                break;

            default:
                break;
        }
        Intent intent = new Intent(activity, ScalePhotoActivity.class);
        intent.putExtra("PHOTO_ACTION", action);
        // Request code 4 identifies this photo result when it returns to the activity.
        activity.startActivityForResult(intent, 4);
    }
}

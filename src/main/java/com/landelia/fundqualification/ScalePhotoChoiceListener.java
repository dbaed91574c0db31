/*
 * Maps the chosen dialog item to a photo action: 1 for the first item and 2 for any other. It then
 * logs an analytics event and opens the photo scaling screen for a result with request code 4.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

final class ScalePhotoChoiceListener implements DialogInterface.OnClickListener {

    private MineActivity activity;

    ScalePhotoChoiceListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int action = 2;
        switch (which) {
            case 0:
                action = 1;
                break;
        }

        MobclickAgent.onEvent(activity, "ToScalePhoto");
        Intent intent = new Intent(activity, ScalePhotoActivity.class);
        intent.putExtra("PHOTO_ACTION", action);
        activity.startActivityForResult(intent, 4);
    }
}

/*
 * Caches the title, reward text and receive button of a reward task row.
 */
package com.landelia.fundqualification.adapter;

import android.widget.Button;
import android.widget.TextView;

final class RewardChildHolder {
    TextView titleText;
    TextView rewardText;
    Button receiveButton;
}

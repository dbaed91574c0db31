/*
 * Caches the child views of one level page, so LevelPagerAdapter looks them up once, stores this
 * holder as the page's tag and reuses it on later binds.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class LevelPageHolder {
    TextView nameText;
    TextView numberText;
    TextView descriptionText;
    Button skipButton;
    Button challengeButton;
    Button studyButton;
    View lockPicture;
    View starsLayout;
    TextView promptText;
    TextView timeText;
    ImageView starOne;
    ImageView starTwo;
    ImageView starThree;
    View studyLockPicture;
}

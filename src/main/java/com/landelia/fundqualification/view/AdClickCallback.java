package com.landelia.fundqualification.view;

/**
 * Called when an ad image is tapped; the view carries the ad it shows.
 */
public interface AdClickCallback {
    void onAdClick(AdImageView view);
}

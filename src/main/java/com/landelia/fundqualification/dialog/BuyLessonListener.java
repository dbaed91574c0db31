/*
 * Receives the clicked buy button view from BuyLessonDialog.
 */
package com.landelia.fundqualification.dialog;

import android.view.View;

/**
 * buy lesson listener
 */
public interface BuyLessonListener {
    void onBuy(View v);
}

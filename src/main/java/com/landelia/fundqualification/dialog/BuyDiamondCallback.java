package com.landelia.fundqualification.dialog;

/**
 * buy diamond callback
 */
public interface BuyDiamondCallback {
    /**
     * Called when the pay button is tapped, just before the dialog closes.
     */
    void onConfirm();

}

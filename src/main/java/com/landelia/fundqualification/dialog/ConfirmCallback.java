/*
 * Lets an activity react when a ConfirmDialog's positive button is pressed.
 */
package com.landelia.fundqualification.dialog;

public interface ConfirmCallback {
    void onConfirm();
}

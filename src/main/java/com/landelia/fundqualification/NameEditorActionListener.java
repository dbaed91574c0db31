/*
 * Submits the name from the edit field when the keyboard's done action fires, or when the action
 * id matches the save button's id, and returns true to consume the action; any other action
 * returns false so the text view handles it normally.
 */
package com.landelia.fundqualification;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Edit action listener.
 */
final class NameEditorActionListener implements TextView.OnEditorActionListener
{
    private ChangeNameActivity activity;

    /**
     * Constructor
     *
     * @param activity Activity
     */
    NameEditorActionListener(ChangeNameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Editor action listener.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        if (actionId == R.id.button_save || actionId == EditorInfo.IME_ACTION_DONE)
        {
            this.activity.submitName();
            return true;
        }
        else
            return false;
    }
}

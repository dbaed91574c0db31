package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Input text watcher.
 */
final class NameTextWatcher implements TextWatcher
{
    private ChangeNameActivity activity;

    /**
     * Constructor for input text watcher.
     *
     * @param activity Target Activity
     */
    NameTextWatcher(ChangeNameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * On Text Changed
     *
     * @param text Text
     * @param start Start Index
     * @param before Before
     * @param count Count
     */
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {

    }

    /**
     * Before Text Changed
     *
     * @param text Text
     * @param start Start Index
     * @param count Count
     * @param after After
     */
    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {

    }

    /**
     * After Text Changed
     *
     * @param text Text
     */
    public final void afterTextChanged(Editable text)
    {
        // Save is enabled for any non-empty text, including whitespace only. The check runs again
        // after every edit.
        if (text.toString().length() > 0)
        {
            this.activity.saveButton.setEnabled(true);
        }
        else
        {
            this.activity.saveButton.setEnabled(false);
        }
    }
}

/*
 * A link span that draws without an underline but otherwise keeps URLSpan's behaviour.
 */
package com.landelia.fundqualification;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Url span without underline.
 */
class UnderlessUrlSpan extends URLSpan {

    public UnderlessUrlSpan(RegisterPhoneNumberActivity activity, String url) {
        super(url);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Set after the super call, which applies the link colour and underline, so only the
        // underline is removed.
        ds.setUnderlineText(false);
    }
}

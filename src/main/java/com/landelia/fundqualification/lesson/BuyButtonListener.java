/*
 * Routes the two buttons of the buy-lesson dialog back into LessonListFragment2: a click stores
 * the chosen currency in the fragment's useDiamond flag, logs an analytics event, then starts the
 * purchase request. The flag is set first because the fragment reads it when the purchase reply
 * arrives.
 */
package com.landelia.fundqualification.lesson;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.dialog.BuyLessonListener;

final class BuyButtonListener implements BuyLessonListener {
    private LessonListFragment2 fragment;

    BuyButtonListener(LessonListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBuy(View view) {
        // Any other view id does nothing.
        switch (view.getId()) {
            case R.id.diamond_buy:
                this.fragment.useDiamond = true;
                MobclickAgent.onEvent(this.fragment.getActivity(), "BuyLessonUseDiamond");
                this.fragment.requestBuyLesson();
                break;
            case R.id.rmb_buy:
                this.fragment.useDiamond = false;
                MobclickAgent.onEvent(this.fragment.getActivity(), "BuyLessonUseMoney");
                this.fragment.requestBuyLesson();
        }

    }
}

/*
 * Hands the application context to the AppUtils singleton when the process starts, before any
 * activity is created.
 */
package com.landelia.fundqualification;

import android.app.Application;

import com.landelia.fundqualification.util.AppUtils;

public class QApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.getInstance().setContext(getApplicationContext());
    }
}

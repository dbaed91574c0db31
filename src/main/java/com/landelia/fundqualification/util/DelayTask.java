/*
 * Background task that sleeps two seconds and then calls the handler's onDelayFinished on the
 * worker thread, not the UI thread; an interrupt ends the wait early, but the callback still runs.
 */
package com.landelia.fundqualification.util;

import android.os.AsyncTask;

final class DelayTask extends AsyncTask {
    private CameraPreviewHandler handler;

    private DelayTask(CameraPreviewHandler handler) {
        this.handler = handler;
    }

    DelayTask(CameraPreviewHandler handler, byte unused) {
        this(handler);
    }

    @Override
    protected final Object doInBackground(Object[] objArray) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ignored) {}
        handler.onDelayFinished();
        return null;
    }
}

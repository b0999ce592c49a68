/*
 * Holds the process-wide GPSService; its only setup, init_, stores the context in the inherited
 * mContext field before the instance is handed out.
 */
package com.solrotra.zcam.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GPSService_
    extends GPSService
{

    private static GPSService_ instance_;
    private Context context_;

    private GPSService_(Context context) {
        context_ = context;
    }

    /**
     * Lazily builds the one instance; its root context is the application context, so no
     * activity is kept.
     */
    public static GPSService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Construction runs with no view-change notifier current, so nothing made here
            // registers as a view listener; the previous notifier is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GPSService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
    }

}

/*
 * Builds one DistanceParser instance on first request and binds it to the application context
 * rather than the caller's. It fills the instance's GPSService field from that service's own
 * shared instance.
 */
package com.solrotra.zcam.utils;

import android.content.Context;

import com.solrotra.zcam.service.GPSService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistanceParser_
    extends DistanceParser
{

    private static DistanceParser_ instance_;
    private Context context_;

    private DistanceParser_(Context context) {
        context_ = context;
    }

    public static DistanceParser_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DistanceParser_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mGPSService = GPSService_.getInstance_(context_);
    }

}

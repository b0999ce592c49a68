/*
 * Holds one process-wide APPPararms instance, created on first request and bound to the
 * application context.
 */
package com.solrotra.zcam.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class APPPararms_
    extends APPPararms
{

    private static APPPararms_ instance_;
    private Context context_;

    private APPPararms_(Context context) {
        context_ = context;
    }

    /**
     * Lazily builds the one instance, bound to the application context.
     */
    public static APPPararms_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the current notifier during construction keeps this object out of any
            // activity's view-change registration; the earlier notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new APPPararms_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}

package com.solrotra.zcam.utils;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto bus. ThreadEnforcer.ANY: the message polling thread posts on it, and
 * subscribers run on the posting thread (MainActivity moves its view updates to the UI thread).
 */
public class AppBus {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private AppBus() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}

// Stand-in for the device's part under Robolectric: starts the activities and services the app asks for and runs its main looper.
package com.solrotra.zcam.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public final class Host {
    private Host() {
    }

    /** Runs the main looper for about ms of real time, so background threads can finish and post back. */
    public static void idle(long ms) {
        waitFor(ms, () -> false);
    }

    /** Runs the main looper until the condition holds or ms of real time have passed; says whether it holds. A condition that meets a null is false for now. */
    public static boolean waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (NullPointerException notYet) {
                // a view the condition reads is not set up yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Starts the activity an intent names and brings it to the front, as the device would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        Class<T> type = (Class<T>) load(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher intent of the manifest. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts what the app has asked for since the last call: services first, then the last activity, which it returns (or null). */
    public static Activity follow() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent service = app.getNextStartedService(); service != null; service = app.getNextStartedService()) {
            Service s = Robolectric.buildService(load(service).asSubclass(Service.class), service).create().get();
            s.onStartCommand(service, 0, 1);
        }
        Intent next = null;
        // Robolectric hands the started activities back newest first.
        for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
            if (next == null && i.getComponent() != null) {
                next = i;
            }
        }
        return next == null ? null : launch(next);
    }

    private static Class<?> load(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName(), true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

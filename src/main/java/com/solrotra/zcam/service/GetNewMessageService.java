package com.solrotra.zcam.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.solrotra.zcam.utils.AppBus;
import com.solrotra.zcam.utils.MessageCountBusEvent;
import com.solrotra.zcam.utils.ShareProperty;

import java.util.List;

import org.androidannotations.annotations.EService;

/**
 * Polls for new messages every few seconds and posts the count on the bus.
 */
@EService
public class GetNewMessageService extends IntentService {
    public static final String ACTION_GETMESSAGE = "com.solrotra.zcam.getmessage";
    public static final String ACTION_CLEANMESSAGE = "com.solrotra.zcam.cleanmessage";
    public static final String ACTION_STOPMESSAGE = "com.solrotra.zcam.stopmessage";

    public static final String TAG = "GetNewMessageService";
    /**
     * The flags are static and shared by all instances; volatile, so the polling thread sees a
     * change at its next check.
     */
    private static volatile boolean bstop = false;
    private static volatile boolean bclean = false;

    // Outlives the instance: the service is destroyed once its queue is empty, while the thread polls on.
    private static Thread thread = null;

    public GetNewMessageService() {
        super(GetNewMessageService.class.getSimpleName());
    }

    @Override
    @Deprecated
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        // This runs for every start request before its intent is handled, so a stop intent sets
        // bstop only after this reset.
        bstop = false;
    }

    public static void getMessage() {
        if(ShareProperty.bLogin) {
            List<String> messages = AICloudService.getInstance().pullMessage(ShareProperty.getUserid());
            if (messages!=null && !messages.isEmpty()) {
                AppBus.getInstance().post(new MessageCountBusEvent(messages.size()));
            }
        }
    }

    public void cleanMessage() {

        bclean = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GETMESSAGE.equals(action)) {
                startMessageThread();
            } else if (ACTION_CLEANMESSAGE.equals(action)) {
                bclean = true;
            } else if (ACTION_STOPMESSAGE.equals(action)) {
                bstop = true;
            }
        }
    }

    private void startMessageThread() {
        // There is at most one polling thread in the process. Repeat get intents start nothing new
        // while it runs.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(() -> {
                // The loop checks bstop once per 5000 ms sleep, so a stop takes effect within
                // about 5 seconds.
                while (!bstop) {

                    if (!bclean) {
                        getMessage();
                    } else {
                        // cleanMessage only resets bclean, so a clean request skips exactly one
                        // poll.
                        cleanMessage();
                    }

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Interrupted!", e);
                        Thread.currentThread().interrupt();
                    }
                }
            });

            thread.start();
        }
    }

    public static void startActionGet(Context context) {
        Intent intent = new Intent(context, GetNewMessageService_.class);
        intent.setAction(ACTION_GETMESSAGE);
        context.startService(intent);

    }


    public static void startActionClean(Context context) {
        // Posts a zero count immediately, so subscribers reset before the service has handled the
        // clean intent.
        AppBus.getInstance().post(new MessageCountBusEvent(0));

        Intent intent = new Intent(context, GetNewMessageService_.class);
        intent.setAction(ACTION_CLEANMESSAGE);
        context.startService(intent);
    }
}

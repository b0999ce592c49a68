/*
 * Subclass of GetNewMessageService that adds an intent builder for it. Both startActionGet and
 * startActionClean in the parent build their intents for this class, so this subclass is the
 * service that actually runs.
 */
package com.solrotra.zcam.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class GetNewMessageService_
    extends GetNewMessageService
{


    public static GetNewMessageService_.IntentBuilder_ intent(Context context) {
        return new GetNewMessageService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<GetNewMessageService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, GetNewMessageService_.class);
        }

    }

}

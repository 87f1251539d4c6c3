/*
 * An IntentService whose handler ignores every intent, so starting it does nothing.
 */
package com.valvalio.youxin.service;

import android.app.IntentService;
import android.content.Intent;

public class ReceiveMegService extends IntentService {

    public ReceiveMegService() {
        super("ReceiveMegService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

}

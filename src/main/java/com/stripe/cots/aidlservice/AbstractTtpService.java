// Stand-in for TtpService's missing base class: a Service with the abstract member TtpService
// implements; it binds nothing.
package com.stripe.cots.aidlservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kotlin.coroutines.Continuation;

public abstract class AbstractTtpService extends Service {
    public abstract Object createMessageHandler(Continuation<? super Object> continuation);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

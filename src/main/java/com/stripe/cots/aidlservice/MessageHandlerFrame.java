// Stand-in for the obfuscation runtime's frame of TtpService's hidden message-handler program:
// the fields TtpService uses; the program's steps are runtime data missing from this build.
package com.stripe.cots.aidlservice;

import kotlin.coroutines.Continuation;

final class MessageHandlerFrame {
    public int Build;
    public Object register;
    public Object value;
    public int intResult;

    MessageHandlerFrame(AbstractTtpService service, Continuation<? super Object> continuation) {
    }

    int step(int instruction) {
        throw new IllegalStateException("obfuscation runtime data missing");
    }
}

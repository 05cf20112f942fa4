/*
 * Wraps a Kotlin no-argument callback as a Runnable, so it can be posted to a thread; run simply
 * invokes the callback.
 */
package com.mivibex.langsong.m;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    private final Function0<Unit> callback;

    public CallbackRunnable(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.invoke();
    }
}

/*
 * Shared no-op callback that discards the result of WebActivity's onAppInterfaceReady call.
 */
package com.mivibex.langsong;

import android.webkit.ValueCallback;

final class AppReadyCallback implements ValueCallback<String> {

    public static final AppReadyCallback INSTANCE = new AppReadyCallback();

    AppReadyCallback() {
    }

    @Override
    public final void onReceiveValue(String value) {
    }
}

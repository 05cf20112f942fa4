/*
 * One shared callback that discards the results of the js asset scripts WebActivity injects into
 * pages.
 */
package com.mivibex.langsong;

import android.webkit.ValueCallback;

final class IgnoreResultCallback implements ValueCallback<String> {

    public static final IgnoreResultCallback INSTANCE = new IgnoreResultCallback();
    IgnoreResultCallback() {
    }

    @Override
    public final void onReceiveValue(String value) {
    }
}

// Stand-in for Alibaba cloud push (not served): accepts the registration, receives nothing.
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {
    public void register(Context context, Object callback) {
    }
}

// Stand-in for Alibaba mobile analytics (MAN, not served): accepts the channel and init, sends nothing.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {
    public void setChannel(String channel) {
    }

    public void init(Application application, Context context, String appKey, String appSecret) {
    }
}

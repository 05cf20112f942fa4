// Stand-in for the WeChat open SDK (sign-in and pay service): the app's handle on the WeChat app.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean sendReq(BaseReq req);

    default boolean registerApp(String appId) {
        return true;
    }
}

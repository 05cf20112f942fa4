// Stand-in for Alibaba mobile analytics (MAN, not served): hands out the one service.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}

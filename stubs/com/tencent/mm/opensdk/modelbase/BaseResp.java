// Stand-in for the WeChat open SDK (sign-in and pay service): the WeChat app's answer.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String openId;
    public String errStr;
    public String transaction;

    /** The kind of request answered (5 = pay); the stand-in answers none. */
    public int getType() {
        return 0;
    }

    public interface ErrCode {
        int ERR_OK = 0;
    }
}

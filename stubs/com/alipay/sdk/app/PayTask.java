// Stand-in for the Alipay SDK's PayTask: no money moves; it answers 6001 (not paid) unless a test set an answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PayTask {
    /** Set only by a test: the user's answer to the next order (orderInfo in, resultStatus out, e.g. "9000" = paid), then cleared. */
    public static volatile Function<String, String> payer;

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once, ignoring showPayLoading; Alipay's payV2 blocks its caller while its pay
     * screen is up.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Function<String, String> user = payer;
        payer = null;
        String status = user != null ? user.apply(orderInfo) : null;
        boolean paid = "9000".equals(status);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status != null ? status : "6001");
        result.put("result", paid ? "{\"order_info\":" + org.json.JSONObject.quote(orderInfo) + "}" : "");
        result.put("memo", paid ? "" : "not paid");
        return result;
    }
}

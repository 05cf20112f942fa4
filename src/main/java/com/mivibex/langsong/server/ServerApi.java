/*
 * Calls the JSON API synchronously through Http and wraps each reply in this package's
 * ApiResponse, so each call holds its thread until the reply returns. Most methods treat a null
 * reply from Http as a network failure and return code -1 with the network_error string, so
 * callers check the code rather than catch exceptions. Endpoint names are joined to apiDomain on
 * every call, so a change to the server root takes effect on the next request.
 */
package com.mivibex.langsong.server;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.config.AppContext;
import app.config.DeviceInfo;

import com.mivibex.langsong.MyApp;
import com.mivibex.langsong.R;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.payment.PayManager;

import java.util.HashMap;

public class ServerApi {
    static {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Empty; calling it only forces class loading, which runs the static initializer.
     */
    public static void init() {
    }

    public static ApiResponse transferDeviceBooks(String tradeNo) {
        HashMap<String, String> map = new HashMap<>();
        // Requires a current user; its id is sent as a decimal string.
        map.put("user_id", "" + DataStore.getCurrentUser().getUserId());
        map.put("trade_no", tradeNo);
        String ret = Http.postForm(apiDomain() + TRANSFER_DEVICE_BOOKS_URL, map);
        if (ret == null)
            return new ApiResponse(-1, AppContext.context.getString(R.string.network_error), null);
        return new ApiResponse(ret);
    }

    public static ApiResponse paySuccess(String orderNo) {
        // The order number is joined into a single form-style body string instead of being passed
        // as a map.
        String ret = Http.post(apiDomain() + PAY_SUCCESS_URL, "pay_order_no=" + orderNo);
        if (ret == null)
            return new ApiResponse(-1, AppContext.context.getString(R.string.network_error), null);
        return new ApiResponse(ret);
    }

    public static ApiResponse fetchShareId() {
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", DeviceInfo.deviceId);
        String ret = Http.postForm(apiDomain() + FETCH_SHARE_ID_URL, map);
        // Differs from fetchCouponList only in its endpoint; both identify the caller by device id
        // alone.
        if (ret != null) return new ApiResponse(ret);
        return new ApiResponse(-1, AppContext.context.getString(R.string.network_error), null);
    }

    public static ApiResponse fetchCouponList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", DeviceInfo.deviceId);
        String ret = Http.postForm(apiDomain() + FETCH_COUPON_LIST_URL, map);
        if (ret != null) return new ApiResponse(ret);
        return new ApiResponse(-1, AppContext.context.getString(R.string.network_error), null);
    }

    public static ApiResponse bindReferrer(String parentId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", DeviceInfo.deviceId);
        map.put("referrer_id", parentId);
        // Blocks the calling thread for two seconds before posting, and whatever postSigned
        // returns is passed through unchanged.
        SystemClock.sleep(2000);
        return Http.postSigned(apiDomain() + BIND_REFERRER_URL, map);
    }

    /**
     * The query starts the form body. platform_type is 1 for ALIPAY and 2 for WECHAT, and is
     * omitted for other channels. A null response throws with creating_order_error instead of
     * returning code -1.
     */
    public static ApiResponse createSignatureUrl(String query, PayManager.PayChannel payChannel) throws Exception {
        StringBuilder builder = new StringBuilder(query);

        switch (payChannel) {
            case ALIPAY:
                // For example, query "a=1" with ALIPAY posts "a=1&platform_type=1".
                builder.append("&platform_type=1");
                break;
            case WECHAT:
                builder.append("&platform_type=2");
                break;
            default:
                break;
        }

        String ret = Http.post(apiDomain() + CREATE_ORDER_URL, builder.toString());
        if (ret == null) throw new Exception(AppContext.context.getString(R.string.creating_order_error));
        return new ApiResponse(ret);
    }

    /**
     * Each endpoint path below is appended to this base, the JSON API root under the server root.
     */
    private static String apiDomain() {
        return MyApp.serverRoot + "api/v2/";
    }

    private static final String CREATE_ORDER_URL = "signatures_url.php";
    private static final String TRANSFER_DEVICE_BOOKS_URL = "transfer_device_books_to_user.php";
    private static final String PAY_SUCCESS_URL = "pay_success.php";
    private static final String BIND_REFERRER_URL = "bind_referrer.php";
    private static final String FETCH_SHARE_ID_URL = "get_share_id.php";
    private static final String FETCH_COUPON_LIST_URL = "get_coupon_list.php";
}

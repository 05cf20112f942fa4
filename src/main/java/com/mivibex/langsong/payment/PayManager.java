/*
 * Runs an in-app payment through WeChat Pay or Alipay and reports the outcome through a
 * PayCallback. Each pay call stores the order number, callback, price, product name and book id in
 * static fields, then does its network work on a new thread. On that thread, fetchOrder asks the
 * server to sign the order, the channel SDK is invoked, and a successful or pending result leads
 * to onPayPending, which polls the server until the purchase is confirmed. WeChat results arrive
 * separately through onWechatPayResult, which reads the same static fields, so only the most
 * recent payment's state is kept.
 */
package com.mivibex.langsong.payment;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.config.AppContext;

import com.alipay.sdk.app.PayTask;
import com.mivibex.langsong.MyApp;
import com.mivibex.langsong.R;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.server.ApiResponse;
import com.mivibex.langsong.server.Http;
import com.mivibex.langsong.server.ServerApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayManager {
    /**
     * Created and registered on the first WeChat payment, then reused for later ones.
     */
    private static IWXAPI wxApi;
    /**
     * Shared by fetchOrder, onWechatPayResult and onPayPending, and overwritten by every new
     * payment.
     */
    static PayCallback callback;
    static float amount;
    static String orderNo; // order number of the payment in progress
    static String productName;
    /**
     * Zero or less means the purchase is not a book; onPayPending then reports success without
     * polling.
     */
    static int bookId;

    /**
     * Returns the generated order number at once. Everything after the static assignments runs on
     * a worker thread, so the callback methods are invoked from that thread.
     */
    public static String payWechat(final Activity activity, final float price, final String name, final String deviceId, final int prodID, final long couponId, final PayCallback callback) {
        orderNo = PayUtils.generateOrderNo();
        PayManager.callback = callback;
        amount = price;
        productName = name;
        bookId = prodID;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Fails early with -1 when the WeChat app package is absent, before any server
                    // request is made.
                    if (!AppContext.isPackageInstalled("com.tencent.mm")) {
                        callback.onPayError(-1, activity.getString(R.string.wechat_not_installed));
                        return;
                    }
                    Map<String, String> requestParams = PayUtils.buildWechatOrderParams(orderNo, price, name, deviceId, prodID);
                    JSONArray responseData = fetchOrder(Http.buildQuery(requestParams), couponId, PayChannel.WECHAT);
                    // A null result means fetchOrder has already notified the callback, so nothing
                    // more is reported here.
                    if (responseData == null) {
                        return;
                    }
                    JSONObject jPay = responseData.getJSONObject(0);
                    if (jPay == null) {
                        callback.onPayError(-1, activity.getString(R.string.error));
                        return;
                    }
                    // Prepay id, nonce, timestamp and signature come from the server's first
                    // response object; the other request fields are fixed values.
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                    req.prepayId = jPay.getString("prepay_id");
                    req.nonceStr = jPay.getString("nonce_str");
                    req.timeStamp = jPay.getString("timestamp");
                    req.packageValue = "Sign=WXPay";
                    req.sign = jPay.getString("sign");
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    }
                    // The payment outcome is not returned here; it comes back later through
                    // onWechatPayResult.
                    PayManager.wxApi.sendReq(req);
                } catch (Exception e) {
                    callback.onPayError(-1, e.toString());
                    e.printStackTrace();
                }
            }
        })
                .start();
        return orderNo;
    }


    /**
     * Uses the same state setup as payWechat. The order JSON is built on the calling thread, and
     * the rest runs on a worker thread.
     */
    public static String payAlipay(final Activity activity, final float price, final String subject, final String desc, final String deviceId, final int prodID, final long couponId, final PayCallback callback) {
        orderNo = PayUtils.generateOrderNo();
        PayManager.callback = callback;
        amount = price;
        productName = subject;
        bookId = prodID;
        final String orderJson = PayUtils.buildAlipayOrderJson(orderNo, price, subject, desc, deviceId, prodID);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> requestParams = PayUtils.buildAlipaySignParams(orderJson);
                    String requestUri = Http.buildQuery(requestParams);
                    JSONArray responseData = fetchOrder(requestUri, couponId, PayChannel.ALIPAY);
                    if (responseData == null) {
                        return;
                    }
                    // The server returns the signature of the unsigned query as the first array
                    // element. It is URL-encoded and appended as the sign parameter, so the SDK
                    // receives the query together with its signature.
                    String signedData = "sign=" + URLEncoder.encode(responseData.getString(0), "UTF-8");
                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks this worker thread until the Alipay flow finishes, then returns
                    // its result map.
                    Map<String, String> result = alipay.payV2(requestUri + "&" + signedData, true);
                    JSONObject resultObj = new JSONObject(result);
                    String resultInfo = resultObj.getString("result");
                    String resultStatus = resultObj.getString("resultStatus");
                    // All three of these status codes are treated as possibly paid. The caller is
                    // first told the payment is pending, then onPayPending polls the server on
                    // this same thread.
                    if (resultStatus.equalsIgnoreCase("9000") || resultStatus.equalsIgnoreCase("8000") || resultStatus.equalsIgnoreCase("6004")) {
                        PayManager.callback.onPayPending();
                        new JSONObject(resultInfo);
                        onPayPending();
                        return;
                    }
                    // Any other status is reported with its numeric code. A non-numeric status
                    // would throw here and be reported as -1 by the catch below.
                    PayManager.callback.onPayError(Integer.parseInt(resultStatus), PayManager.getPayErrorMessage(resultStatus, activity));
                } catch (Exception e) {
                    PayManager.callback.onPayError(-1, e.toString());
                    e.printStackTrace();
                }
            }
        })
                .start();
        return orderNo;
    }

    /**
     * Codes 4000, 6001 and 6002 each have their own message; every other code gets the generic
     * unknown-error text.
     */
    public static String getPayErrorMessage(String resultStatus, Context context) {
        return context.getString(resultStatus.equalsIgnoreCase("4000") ? R.string.pay_error_4000 : resultStatus.equalsIgnoreCase("6001") ? R.string.pay_error_6001 : resultStatus.equalsIgnoreCase("6002") ? R.string.pay_error_6002 : R.string.pay_error_unknow);
    }

    /**
     * Returns the server's response array only on code 200. On any other code it calls
     * onPayAborted and returns null, and for 4404 and 4501 a specific onPayError comes first.
     * Example: code 4404 triggers onPayError(4404, already-bought text), then onPayAborted, then
     * null.
     */
    static JSONArray fetchOrder(String requestUri, long couponId, PayChannel channel) throws Exception {
        // Coupon ids of zero or less are not sent.
        if (couponId > 0) {
            requestUri = requestUri + "&coupon_id=" + couponId;
        }
        ApiResponse res = ServerApi.createSignatureUrl(requestUri, channel);
        int code = res.getCode();
        switch (code) {
            case 200:
                return res.getResponse();
            case 4404:
                callback.onPayError(code, AppContext.context.getString(R.string.already_buy_message));
                break;
            case 4501:
                new JSONObject(Http.get(MyApp.serverRoot + "api/v2/get_book_list.php")).getJSONArray("response");
                callback.onPayError(code, AppContext.context.getString(R.string.price_wrong));
                break;
        }
        callback.onPayAborted();
        return null;
    }

    public static void onWechatPayResult(BaseResp resp) {
        Log.i("Payment", "onPayFinish, errCode = " + resp.errCode + ", transaction= " + resp.transaction + ", openId= " + resp.openId + ", type= " + resp.getType());
        // Only responses of type 5 are handled; other response types are logged and ignored.
        if (resp.getType() == 5) {
            int code = resp.errCode;
            switch (code) {
                case -2:
                    // -2 shows the same message as Alipay's 6001 status.
                    callback.onPayError(code, AppContext.context.getString(R.string.pay_error_6001));
                    return;
                case -1:
                    callback.onPayError(code, AppContext.context.getString(R.string.pay_error_unknow));
                    return;
                case 0:
                    // onPayPending can sleep for about ten seconds, so it runs on its own thread
                    // instead of the thread that delivered the response.
                    new Thread(new Runnable() {
                        public void run() {
                            PayManager.onPayPending();
                        }
                    })
                            .start();
                    return;
                default:
                    callback.onPayError(code, resp.errStr);
                    return;
            }
        }
    }

    // Polls the server up to 10 times until the purchased book is confirmed
    static void onPayPending() {
        // The counter is checked before it is decremented, so starting from 10 the loop body runs
        // ten times. It sleeps one second after each unconfirmed attempt, roughly ten seconds in
        // total.
        try {
            int i = 10;
            if (bookId > 0) {
                while (true) {
                    int i_r = i;
                    i = i_r - 1;
                    if (i_r <= 0) {
                        break;
                    }
                    // Success needs two things: a 200 from the server for this order, and the book
                    // marked as purchased after the paid books are reloaded. If either fails,
                    // another attempt follows.
                    if (ServerApi.paySuccess(orderNo).getCode() == 200) {
                        DataStore.loadPaidBooks();
                        if (Book.fromId(bookId).isPurchased()) {
                            callback.onPaySuccess(productName, amount);
                            return;
                        }
                    }
                    SystemClock.sleep(1000L);
                }
            } else {
                callback.onPaySuccess(productName, amount);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when every attempt fails or an exception is thrown; it reports code 8000
        // with the pay_confirming message.
        callback.onPayError(8000, AppContext.context.getString(R.string.pay_confirming));
    }

    /**
     * In the paths above, these methods are invoked from worker threads rather than the thread
     * that started the payment.
     */
    public interface PayCallback {
        void onPayAborted();

        void onPayError(int code, String message);

        void onPayPending();

        void onPaySuccess(String productName, float price);
    }

    /**
     * Passed to ServerApi.createSignatureUrl with the request to select which channel the order is
     * signed for.
     */
    public enum PayChannel {
        ALIPAY,
        WECHAT
    }
}

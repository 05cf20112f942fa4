/*
 * Builds the order number and the request parameters that PayManager sends to the server for
 * signing, one set for Alipay and one for WeChat. All methods are stateless. Prices are formatted
 * to two decimals, and the book id is included only when it is positive, matching the bookId > 0
 * check used when confirming a purchase.
 */
package com.mivibex.langsong.payment;

import android.text.format.Time;

import app.config.AppContext;
import app.config.DeviceInfo;
import app.config.StringUtils;

import com.mivibex.langsong.MyApp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PayUtils {
    public static String generateOrderNo() {
        // Concatenates at most the first 16 characters of the device id, the current local time as
        // yyyyMMddHHmmss, and a random number formatted to at least two digits. Two orders from
        // one device in the same second differ only in that random part.
        return (DeviceInfo.deviceId.length() > 16 ? DeviceInfo.deviceId.substring(0, 16) : DeviceInfo.deviceId) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + new DecimalFormat("00").format(Math.random() * 100.0d);
    }

    public static String buildAlipayOrderJson(String orderNo, float price, String subject, String desc, String deviceId, int bookId) {
        // Stays null if building the JSON throws, so callers can receive null instead of an
        // exception.
        String jsonStr = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("timeout_express", "30m");
            jo.put("product_code", "QUICK_MSECURITY_PAY");
            // Two decimals, so 9.9 becomes 9.90.
            jo.put("total_amount", String.format("%.2f", price));
            jo.put("subject", subject);
            jo.put("body", desc);
            jo.put("out_trade_no", orderNo);
            jo.put("device_id", deviceId);
            if (bookId > 0) {
                jo.put("book_id", "" + bookId);
            }
            jsonStr = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Produces the unsigned Alipay request fields, with the order JSON as biz_content. The
     * signature is added later in payAlipay from the server's reply.
     */
    public static Map<String, String> buildAlipaySignParams(String orderJson) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("app_id", "YOUR_ALIPAY_APP_ID");
        requestParams.put("notify_url", MyApp.serverRoot + "api/v2/ali_notify_url.php");
        requestParams.put("biz_content", orderJson);
        requestParams.put("charset", "utf-8");
        requestParams.put("method", "alipay.trade.app.pay");
        requestParams.put("sign_type", "RSA2");
        Time time = new Time();
        time.setToNow();
        // Local wall-clock time in year-month-day hour:minute:second form.
        requestParams.put("timestamp", time.format("%Y-%m-%d %H:%M:%S"));
        requestParams.put("version", "1.0");
        return requestParams;
    }

    public static Map<String, String> buildWechatOrderParams(String orderNo, float price, String productName, String deviceId, int bookId) {
        Map<String, String> params = new HashMap<>();
        // A fresh 16-character random nonce for each request.
        params.put("noncestr", StringUtils.randomString(16));
        params.put("out_trade_no", orderNo);
        params.put("price", String.format("%.2f", price));
        params.put("title", productName);
        params.put("device_id", deviceId);
        if (bookId > 0) {
            params.put("book_id", "" + bookId);
        }
        return params;
    }
}

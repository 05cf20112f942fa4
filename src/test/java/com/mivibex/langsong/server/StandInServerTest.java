/*
 * Calls the app's API clients against the local test server from StandInTestBase, one family per
 * test. The families are user info and token refresh, collected and paid lists, download metadata,
 * order signing and payment, the JSON endpoints for device orders and referrals, the SMS limit
 * with its captcha, and an unreachable server. Payment succeeds only after the test marks the
 * order paid on the server, so the payment flows check the refused reply first.
 */
package com.mivibex.langsong.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import app.core.proto.model.TokenResponse;

import app.config.DeviceInfo;

import com.mivibex.langsong.R;
import com.mivibex.langsong.payment.PayManager;
import com.mivibex.langsong.payment.PayUtils;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;
import media.feed.proto.Metadata;
import media.feed.proto.PayRequest;
import media.feed.proto.ProtoResponse;
import media.feed.proto.ResList;

import org.json.JSONObject;
import org.junit.Test;

/** The app's server calls (UserApiHolder, ResApi, PayApi) against the stand-in, one family each. */
public class StandInServerTest extends StandInTestBase {

    @Test
    public void userInfoAndTokenRefreshThenStaleTokenLogsOut() throws Exception {
        Detail registered = register(newMobile(), newPassword());
        User.COMPANION.login(registered, false);
        ApiResponse info = call(UserApiHolder.instance.getUserInfo(LIFE));
        assertEquals(registered.getUserId(), Detail.parseFrom(info.getData()).getUserId());
        TokenResponse token = TokenResponse.parseFrom(call(UserApiHolder.instance.refreshSig(LIFE)).getData());
        // The new token is never handed to the app, which keeps sending the registered one.
        assertNotEquals(registered.getToken(), token.getToken());
        // the app still holds the old token: the server calls it stale (4306) and the app logs out
        AtomicReference<Boolean> loggedOut = new AtomicReference<>();
        UserApiHolder.instance.getUserInfo(LIFE).subscribe(new ApiErrorCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
            }

            @Override
            public void onApiResponse(ApiResponse response) {
                // super.onApiResponse runs first because the flag needs both code 4306 and no
                // current user once the reply has been handled.
                super.onApiResponse(response);
                loggedOut.set(response.getCode() == 4306 && DataStore.getCurrentUser() == null);
            }
        });
        assertTrue(await(loggedOut));
    }

    @Test
    public void collectedAndPaidLists() throws Exception {
        User.COMPANION.login(register(newMobile(), newPassword()), false);
        // A new account starts with three collected resources; uncollecting book 10002 by its
        // storage id leaves two, and nothing is paid yet.
        ResList collected = ResList.parseFrom(call(ResApi.companion.getCollectedRes(null)).getData());
        assertEquals(3, collected.getResourceList().size());
        assertEquals(200, call(ResApi.companion.changeCollectState(null, Book.FACTORY.toStorageId(10002), false)).getCode());
        collected = ResList.parseFrom(call(ResApi.companion.getCollectedRes(null)).getData());
        assertEquals(2, collected.getResourceList().size());
        assertEquals(0, ResList.parseFrom(call(ResApi.companion.getPaidRes(null)).getData()).getResourceList().size());
    }

    @Test
    public void downloadInfoNamesTheBookZip() throws Exception {
        // The metadata for book 10009 gives a time limit of 1, a positive attempt count and, as
        // its label, a URL that serves a zip.
        Metadata info = Metadata.parseFrom(call(ResApi.companion.getUserRes(LIFE, Book.FACTORY.toStorageId(10009))).getData());
        assertEquals(1, info.getTimeLimit());
        assertTrue(info.getAttempts() > 0);
        Set<String> names = new HashSet<>();
        try (InputStream in = new URL(info.getLabel()).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            // Only entry names are gathered; the zip is read straight from the URL without
            // unpacking its contents.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertTrue(names.toString(), names.contains("book.probuf") && names.contains("libBookFunction.so") && names.contains("1.db3"));
    }

    @Test
    public void orderSignedThenPaidOnlyOnceMarked() throws Exception {
        User.COMPANION.login(register(newMobile(), newPassword()), false);
        PayRequest order = PayRequest.parseFrom(call(PayApi.instance.requestAlipaySign(LIFE, Book.FACTORY.toStorageId(10001))).getData());
        assertTrue(order.getOrderInfo().contains("&sign="));
        // The success call gets 4405 before markPaid and 200 after it; then the book is in the
        // paid list, and a second sign request for it gets 4404.
        assertEquals(4405, call(PayApi.instance.requestPaySuccess(LIFE, order.getOrderId())).getCode());
        server.markPaid(order.getOrderId());
        assertEquals(200, call(PayApi.instance.requestPaySuccess(LIFE, order.getOrderId())).getCode());
        ResList paid = ResList.parseFrom(call(ResApi.companion.getPaidRes(null)).getData());
        assertEquals(1, paid.getResourceList().size());
        assertEquals(4404, call(PayApi.instance.requestAlipaySign(LIFE, Book.FACTORY.toStorageId(10001))).getCode());
    }

    @Test
    public void deviceOrderShareIdAndReferrerOverJsonApi() throws Exception {
        String orderNo = PayUtils.generateOrderNo();
        // The same rule holds through ServerApi's form-based calls: PayUtils builds the sign
        // parameters for an order for book 10002 at 9.6, keyed to this device's id and sent as a
        // query string.
        String form = Http.buildQuery(PayUtils.buildAlipaySignParams(PayUtils.buildAlipayOrderJson(orderNo, 9.6f, "t", "d", DeviceInfo.deviceId, 10002)));
        assertEquals(200, ServerApi.createSignatureUrl(form, PayManager.PayChannel.ALIPAY).getCode());
        assertEquals(4405, ServerApi.paySuccess(orderNo).getCode());
        server.markPaid(orderNo);
        assertEquals(200, ServerApi.paySuccess(orderNo).getCode());
        HashMap<String, String> other = new HashMap<>();
        other.put("device_id", "another-device");
        String root = System.getProperty("langsong.server") + "api/v2/";
        // A second device's share id is fetched directly from get_share_id.php under the
        // langsong.server property; after binding, this device's share record names it as
        // referrer_id.
        String otherShareId = new JSONObject(Http.postForm(root + "get_share_id.php", other)).getJSONArray("response").getJSONObject(0).getString("share_id");
        assertEquals(200, ServerApi.bindReferrer(otherShareId).getCode());
        assertEquals(otherShareId, ServerApi.fetchShareId().getResponse().getJSONObject(0).getString("referrer_id"));
        assertEquals(2, ServerApi.fetchCouponList().getResponse().length()); // the welcome and the referral coupon
    }

    @Test
    public void captchaAfterRepeatedSmsRequests() throws Exception {
        String mobile = newMobile();
        // Three SMS requests for one number pass, and the fourth returns 4304 with the number as
        // key. Once a captcha image with positive width arrives, a request carrying the server's
        // captcha for that number passes.
        for (int i = 0; i < 3; i++) assertEquals(200, call(UserApiHolder.instance.getSmsCode(LIFE, mobile, 2, null)).getCode());
        ApiResponse due = call(UserApiHolder.instance.getSmsCode(LIFE, mobile, 2, null));
        assertEquals(4304, due.getCode());
        assertEquals(mobile, ProtoResponse.parseFrom(due.getData()).getKey());
        AtomicReference<Bitmap> image = new AtomicReference<>();
        UserApiHolder.instance.getCaptcha(LIFE, mobile).subscribe(image::set);
        assertTrue(await(image).getWidth() > 0);
        assertEquals(200, call(UserApiHolder.instance.getSmsCode(LIFE, mobile, 2, server.captcha(mobile))).getCode());
    }

    @Test
    public void serverUnreachable() throws Exception {
        server.stop();
        try {
            // With the server stopped the login gets no reply, which the app reports as 3001 with
            // its resource message; finally restarts the server for the tests that run after it.
            ApiResponse reply = call(UserApiHolder.instance.login(LIFE, newMobile(), newPassword(), null));
            assertEquals(3001, reply.getCode());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.resp_code_3001), reply.getMessage());
        } finally {
            server.restart();
        }
    }
}

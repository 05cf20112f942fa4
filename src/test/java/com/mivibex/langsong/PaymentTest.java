/*
 * Exercises buying a book end to end under Robolectric: a user registers with the server's SMS
 * code, opens a locked book from the grid, and drives PaymentActivity while PayTask.payer decides
 * what Alipay's pay call answers. PayTask.payer, the current user and DataStore's paid records are
 * static state shared by all tests, so the After method clears them all. Without that, a later
 * test would start logged in, with a payer still set, or with the book already bought. The last
 * test calls PayManager directly and records which callback fires.
 */
package com.mivibex.langsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.DeviceInfo;

import com.alipay.sdk.app.PayTask;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;
import com.mivibex.langsong.payment.PayManager;
import com.mivibex.langsong.server.UserApiHolder;


import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicReference;

import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 18: buying a book from the reader through PaymentActivity, and the legacy PayManager. */
public class PaymentTest extends AppStart {
    @After
    public void loggedOut() {
        PayTask.payer = null;
        DataStore.setCurrentUser(null);
        DataStore.getPaidResources().clear();
        DataStore.INSTANCE.setPaidBookIds(new JSONArray());
    }

    private void login(LocalBookActivity list) throws Exception {
        // Builds an 8-digit suffix from 10000000 plus nanoTime modulo 90000000, so each run
        // registers a new number. For example, nanoTime 123456789 gives 123456789 % 90000000 =
        // 33456789, plus 10000000 = 43456789, and the mobile becomes 86-13743456789.
        String mobile = "86-137" + (10000000 + System.nanoTime() % 90000000);
        // The same type value 2 goes to getSmsCode and to server.smsCode. The code the server
        // recorded for that number and type completes registration, and the reply's Detail is used
        // to log in.
        assertEquals(200, call(UserApiHolder.instance.getSmsCode(list, mobile, 2, null)).getCode());
        ApiResponse reply = call(UserApiHolder.instance.register(list, mobile, server.smsCode(mobile, 2), "secret1"));
        User.COMPANION.login(Detail.parseFrom(reply.getData()), false);
    }

    private static int position(long number) {
        // Linear search by book number; it returns -1 when no book has that number.
        for (int i = 0; i < LocalBookActivity.bookList.size(); i++) if (LocalBookActivity.bookList.get(i).getBookNumber() == number) return i;
        return -1;
    }

    /** The next start of that screen (other starts, like a late splash's list, are passed over). */
    private Intent next(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the shadow's started-activity queue. Starts of other
        // screens are therefore consumed and dropped until one for the wanted class arrives or
        // await gives up.
        assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(screen.getName())));
        return next[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The catalog's lock on the book's last page. */
    private static int lastPageLock(ReaderActivity reader) throws InterruptedException {
        // Clicking the page number opens the catalog. The visibility of the last row's lock icon
        // tells whether the book's final page is still locked.
        reader.findViewById(R.id.page_number).performClick();
        idle();
        ListView catalog = reader.findViewById(R.id.list_catalog);
        return catalog.getAdapter().getView(catalog.getCount() - 1, null, catalog).findViewById(R.id.image_lock).getVisibility();
    }

    /** The user pays the order in Alipay: the server learns it is paid, Alipay answers 9000. */
    private static String pays(String orderInfo) {
        try {
            // Splits the order string on &, finds the biz_content field, URL-decodes the JSON
            // after its 12-character prefix and marks its out_trade_no paid on the server. Only
            // then does it return 9000, so the server already holds the payment when the client
            // hears success.
            for (String p : orderInfo.split("&")) {
                if (p.startsWith("biz_content=")) server.markPaid(new JSONObject(URLDecoder.decode(p.substring(12), "UTF-8")).getString("out_trade_no"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return "9000";
    }

    @Test
    public void bookStaysLockedUntilPaidThenUnlocksInListAndReader() throws Exception {
        LocalBookActivity list = startApp();
        login(list);
        int position = position(100120001);
        Book book = LocalBookActivity.bookList.get(position);
        GridView grid = list.findViewById(R.id.grid_booklist);
        // The grid position is passed both as the position and as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, next(ReaderActivity.class)).setup().get();
        idle();
        assertEquals(View.VISIBLE, lastPageLock(reader));
        reader.findViewById(R.id.layout_pay).performClick();
        Intent payIntent = next(PaymentActivity.class);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        assertEquals("¥12.00", text(pay, R.id.text_src_price));
        assertEquals("¥9.60", text(pay, R.id.text_real_price));
        ListView info = pay.findViewById(R.id.list_pay_info);
        // Row 1 of the pay info list gives the discount behind the two prices: 12.00 × 8/10 =
        // 9.60.
        assertEquals("8/10 of the price", ((TextView) info.getAdapter().getView(1, null, info).findViewById(R.id.text_value)).getText().toString());

        // Alipay's stand-in answers cancelled; then "paid" in Alipay while the server never got the money
        PayTask.payer = null;
        // The result text is cleared each round, so the await sees this attempt's message rather
        // than the previous one's.
        for (int attempt = 0; attempt < 2; attempt++) {
            ((TextView) pay.findViewById(R.id.text_pay_result)).setText("");
            if (attempt == 1) PayTask.payer = orderInfo -> "9000";
            pay.findViewById(R.id.button_pay).performClick();
            assertTrue(await(() -> text(pay, R.id.text_pay_result).startsWith("Payment failed")));
            assertFalse(pay.isFinishing());
            // In the second round the client hears 9000, but the book still stays unbought,
            // because the server never marked the order paid.
            assertFalse(book.isPurchased());
        }
        assertEquals(View.VISIBLE, lastPageLock(reader));

        // pays marks the order on the server before answering, so this round finishes
        // PaymentActivity and starts PayResultActivity.
        PayTask.payer = PaymentTest::pays;
        pay.findViewById(R.id.button_pay).performClick();
        Intent result = next(PayResultActivity.class);
        assertTrue(pay.isFinishing());
        PayResultActivity done = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals("¥9.60", text(done, R.id.text_price));
        // The order line on the result screen is formatted from the pending order id that
        // PaymentActivity kept for this payment.
        assertEquals(pay.getString(R.string.order_id, PaymentActivity.Companion.getPendingOrderId()), text(done, R.id.text_order_id));
        // The purchase is picked up asynchronously, hence the await.
        assertTrue(await(() -> book.isPurchased()));
        // The position is looked up again instead of reusing the earlier value, so the book is
        // still found if the list order has changed.
        int now = position(100120001);
        assertEquals(View.GONE, grid.getAdapter().getView(now, null, grid).findViewById(R.id.text_have_a_try).getVisibility());
        assertEquals(View.GONE, lastPageLock(reader));
    }

    @Test
    public void paymentWhenLoggedOutOpensLogin() throws Exception {
        startApp();
        // The goods are set through the static currentGoods before the screen is built. No user is
        // logged in here, so the screen starts LoginActivity and finishes.
        PaymentActivity.currentGoods = LocalBookActivity.bookList.get(0);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payManagerAlipayEndsUnpaidAndWechatNeedsTheApp() throws Exception {
        LocalBookActivity list = startApp();
        AtomicReference<String> outcome = new AtomicReference<>();
        PayManager.PayCallback callback = new PayManager.PayCallback() {
            public void onPayAborted() { outcome.set("aborted"); }
            // compareAndSet keeps only the first error, so a later error cannot overwrite the code
            // and message under test.
            public void onPayError(int code, String message) { outcome.compareAndSet(null, code + " " + message); }
            public void onPayPending() { outcome.set("pending"); }
            public void onPaySuccess(String name, float price) { outcome.set("paid"); }
        };
        // No payer is set here, because the After method cleared it. payAlipay ends in onPayError
        // with code 6001 and its matching message string.
        PayManager.payAlipay(list, 9.6f, "Sample Reader One", "Grade 1", DeviceInfo.deviceId, 10001, 0, callback);
        assertTrue(await(() -> outcome.get() != null));
        assertEquals("6001 " + list.getString(R.string.pay_error_6001), outcome.get());
        outcome.set(null);
        // payWechat reports -1 with the message for an absent WeChat app.
        PayManager.payWechat(list, 9.6f, "Sample Reader One", DeviceInfo.deviceId, 10001, 0, callback);
        assertTrue(await(() -> outcome.get() != null));
        assertEquals("-1 " + list.getString(R.string.wechat_not_installed), outcome.get());
    }
}

/*
 * Drives the coupon list and the share screen under Robolectric through AppStart's startApp, await
 * and texts helpers, reading outcomes back from DataStore, the application's broadcasts and the
 * started intents. The first test opens CouponActivity in payment mode, checks its rows against
 * the first shared item in DataStore, and expects a row click to broadcast that coupon's id and
 * finish the screen. The second waits for the fetched share id, gets a different share id from the
 * server for a new device id, binds it as referrer, then reopens the coupon list from the share
 * screen.
 */
package com.mivibex.langsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.langsong.data.Coupon;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.server.Http;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 19-20: the device's coupons, picked from payment; the share screen (Settings -> More -> Share). */
public class CouponShareTest extends AppStart {
    /**
     * Waits until the content layout becomes visible, then builds every row view straight from the
     * adapter and gathers all their texts into one flat list. Callers can then test whether a
     * value appears anywhere without knowing which row holds it.
     */
    private static List<String> coupons(CouponActivity screen) throws InterruptedException {
        assertTrue(await(() -> screen.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE));
        ListView list = screen.findViewById(R.id.list_coupon);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    @Test
    public void couponListShowsTheDevicesCouponsAndAnnouncesAPick() throws Exception {
        startApp();
        // The boolean extra opens the screen in the mode this test expects, where a pick is
        // announced by broadcast.
        Intent open = new Intent(app, CouponActivity.class).putExtra("com.mivibex.langsong.CouponActivity.EXTRA_START_BY_PAYMENT_ACTIVITY", true);
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class, open).setup().get();
        assertTrue(coupons(screen).contains("9"));
        // each row shows its coupon's valid date
        assertTrue(coupons(screen).contains(DateFormat.getDateFormat(app).format(new Date(((Coupon) DataStore.getSharedItems().get(0)).expiryTime))));
        ListView list = screen.findViewById(R.id.list_coupon);
        // Builds a fresh view for row 0 and clicks it with that row's adapter id. The pick is then
        // read back as the last broadcast the application sent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent picked = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.mivibex.langsong.CouponActivity.ACTION_COUPON_SELECTED", picked.getAction());
        // The -1 default is returned when the extra is absent, so a broadcast without a coupon id
        // fails here unless the stored id is also -1.
        assertEquals(((Coupon) DataStore.getSharedItems().get(0)).couponId, picked.getLongExtra("com.mivibex.langsong.CouponActivity.EXTRA_COUPON_ID", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareScreenShowsTheShareIdAndBindsAReferrer() throws Exception {
        startApp();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.openShare(null);
        // The intent that openShare started is taken from the application's shadow and used to
        // build ShareActivity.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView shareId = share.findViewById(R.id.text_share_id);
        // The share id arrives asynchronously, so the test waits until DataStore holds one and the
        // text view shows exactly that value.
        assertTrue(await(() -> DataStore.getShareId() != null && shareId.getText().toString().equals(DataStore.getShareId())));
        // a friend's phone, known to the server by its own share id
        HashMap<String, String> friend = new HashMap<>();
        // nanoTime makes the device id differ on every run.
        friend.put("device_id", "friend-" + System.nanoTime());
        // The share id is read from the first object of the response array; the next assert makes
        // sure it is not this device's own id.
        String friendId = new JSONObject(Http.postForm(MyApp.serverRoot + "api/v2/get_share_id.php", friend)).getJSONArray("response").getJSONObject(0).getString("share_id");
        assertNotEquals(friendId, DataStore.getShareId());
        ((EditText) share.findViewById(R.id.edit_referrer)).setText(friendId);
        share.bindReferrer(new View(share));
        // Binding finishes later, so the test waits until the result text equals the
        // bind_referrer_done string.
        assertTrue(await(() -> ((TextView) share.findViewById(R.id.text_bind_result)).getText().toString().equals(share.getString(R.string.bind_referrer_done))));
        share.openCoupons(null);
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // After the bind, the coupon list opened from the share screen must contain an entry
        // showing 8.
        assertTrue(coupons(screen).contains("8"));
    }
}

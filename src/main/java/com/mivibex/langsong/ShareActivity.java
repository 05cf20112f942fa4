/*
 * Shows the device's share id and any stored referrer, lets the user bind a referrer, and opens
 * the coupon list. initContent runs inside BaseActivity.onCreate before the receiver is
 * registered, so the action it adds is still heard. It shows the cached id at once, then asks
 * DataStore to reload it, and refreshes the view when the done broadcast arrives.
 */
package com.mivibex.langsong;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.server.ApiResponse;
import com.mivibex.langsong.server.ServerApi;

/** Shows the device's share id, binds a referrer id and leads to the coupons. */
public class ShareActivity extends BaseToolbarActivity {
    @Override
    public void initContent() {
        getReceiverActions().add(DataStore.ACTION_LOAD_SHARE_ID_DONE);
        setContentView(R.layout.activity_share);
        showShareId();
        DataStore.loadShareId();
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        if (DataStore.ACTION_LOAD_SHARE_ID_DONE.equals(intent.getAction())) showShareId();
    }

    private void showShareId() {
        String shareId = DataStore.INSTANCE.getShareId();
        ((TextView) findViewById(R.id.text_share_id)).setText(shareId == null ? getString(R.string.share_id_none) : shareId);
        String referrerId = DataStore.INSTANCE.getReferrerId();
        // A null referrer leaves whatever the user has typed in place.
        if (referrerId != null) ((EditText) findViewById(R.id.edit_referrer)).setText(referrerId);
    }

    public void bindReferrer(final View v) {
        final String parentId = ((EditText) findViewById(R.id.edit_referrer)).getText().toString().trim();
        // A blank or whitespace-only entry sends nothing.
        if (parentId.isEmpty()) return;
        v.setEnabled(false);
        // The network call runs on the shared pool. The button stays disabled until the reply is
        // shown on the UI thread, which prevents a second bind while one is pending.
        MyApp.executor.execute(() -> {
            final ApiResponse resp = ServerApi.bindReferrer(parentId);
            runOnUiThread(() -> {
                v.setEnabled(true);
                ((TextView) findViewById(R.id.text_bind_result)).setText(
                        resp.getCode() == 200 ? getString(R.string.bind_referrer_done) : resp.getMessage());
            });
        });
    }

    public void openCoupons(View v) {
        startActivity(new Intent(this, CouponActivity.class)
                .putExtra("com.mivibex.langsong.CouponActivity.EXTRA_START_BY_SHARE_ACTIVITY", true));
    }
}

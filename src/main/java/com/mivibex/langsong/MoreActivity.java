/*
 * Shows the More settings screen, whose two public View-taking handlers each start one screen:
 * sharing or the coupon list.
 */
package com.mivibex.langsong;

import android.content.Intent;
import android.view.View;

/** Settings -> More: leads to sharing and the coupons. */
public class MoreActivity extends BaseToolbarActivity {
    @Override
    public void initContent() {
        setContentView(R.layout.activity_more);
    }

    public void openShare(View v) {
        startActivity(new Intent(this, ShareActivity.class));
    }

    public void openCoupons(View v) {
        startActivity(new Intent(this, CouponActivity.class));
    }
}

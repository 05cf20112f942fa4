/*
 * Guards screens that need a logged-in user: without a current user, onCreate opens LoginActivity
 * and finishes this screen, and a logout broadcast also finishes it.
 */
package com.mivibex.langsong.base;

import android.content.Intent;
import android.os.Bundle;

import com.mivibex.langsong.LoginActivity;
import com.mivibex.langsong.data.DataStore;

/** A captcha screen for a logged-in user: without one it opens LoginActivity and closes. */
public abstract class AuthActivity extends CaptchaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DataStore.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onUserLogout() {
        finish();
    }
}

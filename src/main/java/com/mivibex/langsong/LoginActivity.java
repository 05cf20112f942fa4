/*
 * Logs a user in with a mobile number and password, and retries through the captcha dialog when
 * the server asks for one. onCreate registers login as the callback that CaptchaActivity runs once
 * a captcha is entered. login disables the button and sends the request with any pending captcha
 * text. On the reply it either stores the user and broadcasts the login, opens the captcha dialog
 * for code 4304, or shows an error. The login broadcast comes back through BaseActivity's receiver
 * and closes the screen.
 */
package com.mivibex.langsong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.mivibex.langsong.base.CaptchaActivity;
import com.mivibex.langsong.data.User;
import com.mivibex.langsong.server.ApiCallback;
import com.mivibex.langsong.server.ResultObserver;
import com.mivibex.langsong.server.UserApiHolder;

import kotlin.Unit;

import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;

/** Log in with mobile and password; a 4304 reply asks for a captcha, then logs in again. */
public final class LoginActivity extends CaptchaActivity {

    @Override
    public void initContent() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes a null View because the retry comes from the dialog, not from a button.
        runAfterCaptcha(() -> {
            login(null);
            return Unit.INSTANCE;
        });
    }

    // Also closes this screen when RegisterActivity or ResetPwdActivity logged the user in.
    @Override
    public void onUserLogin() {
        finish();
    }

    public void login(View view) {
        final TextView error = findViewById(R.id.text_error);
        final View button = findViewById(R.id.button_login);
        error.setText("");
        button.setEnabled(false);
        // The typed digits are sent with "86-" in front, and this same string later becomes the
        // captcha key.
        final String mobile = "86-" + ((EditText) findViewById(R.id.edit_phone)).getText();
        String pwd = ((EditText) findViewById(R.id.edit_pwd)).getText().toString();
        // Calling getCaptchaText marks an entered captcha as done; the text is null until the
        // dialog has been confirmed once.
        UserApiHolder.instance.login(this, mobile, pwd, getCaptchaText()).subscribe(new ApiCallback() {
            @Override
            public void onApiResponse(ApiResponse response) {
                button.setEnabled(true);
                if (response.getCode() == 200) {
                    try {
                        User.COMPANION.login(Detail.parseFrom(response.getRespProto()), true);
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    }
                    sendBroadcast(new Intent(ACTION_USER_LOGIN));
                } else if (response.getCode() == 4304) {
                    setCaptchaKey(mobile);
                    showCaptchaDialog();
                } else {
                    String message = ResultObserver.companion.getRespCodeMessage(response.getCode());
                    error.setText(message != null ? message : response.getMessage());
                }
            }
        });
    }

    public void register(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void resetPwd(View view) {
        startActivity(new Intent(this, ResetPwdActivity.class));
    }
}

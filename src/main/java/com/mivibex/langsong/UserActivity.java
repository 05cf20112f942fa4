/*
 * Lets a logged-in user view the account and manage how it is bound. onResume refreshes the
 * nickname and masked mobile each time the screen returns, so changes made on other screens
 * appear. The buttons open the bind and reset screens, log out, or start the WeChat flow. WeChat's
 * answer arrives in onResp, which asks the server to bind the returned openId. Every server reply
 * goes through Result, which shows a toast on success or an error text on failure.
 */
package com.mivibex.langsong;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.config.StringUtils;
import app.config.ToastUtils;

import com.mivibex.langsong.base.AuthActivity;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;
import com.mivibex.langsong.server.ApiCallback;
import com.mivibex.langsong.server.ResultObserver;
import com.mivibex.langsong.server.UserApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import media.feed.proto.ApiResponse;

/** The logged-in account: nickname and masked mobile, bind mobile or WeChat, reset password, log out. */
public final class UserActivity extends AuthActivity implements IWXAPIEventHandler {

    @Override
    public void initContent() {
        setContentView(R.layout.activity_user);
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = DataStore.getCurrentUser();
        // With no current user the fields keep whatever they showed before.
        if (user != null) {
            ((TextView) findViewById(R.id.text_nickname)).setText(user.getNickname());
            ((TextView) findViewById(R.id.text_mobile)).setText(
                    getString(R.string.mobile_format, StringUtils.formatMaskedNumber(user.getMobile())));
        }
    }

    public void bindMobile(View view) {
        startActivity(new Intent(this, BindMobileActivity.class));
    }

    public void resetPwd(View view) {
        startActivity(new Intent(this, ResetPwdActivity.class));
    }

    // User.logout broadcasts ACTION_USER_LOGOUT, and AuthActivity closes this screen on it.
    public void logout(View view) {
        User.COMPANION.logout();
    }

    // WeChat answers through onResp.
    public void bindWechat(View view) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bind";
        // sendReq returns false when the request could not be handed to WeChat, and that case is
        // reported as WeChat not being installed.
        if (!WXAPIFactory.createWXAPI(this, null).sendReq(req)) {
            ToastUtils.showShort(R.string.wechat_not_installed);
        }
    }

    public void unbindWechat(View view) {
        UserApiHolder.instance.unbindWechat(this).subscribe(new Result(R.string.wechat_unbind_success));
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful authorization is passed on; a cancel or a denial does nothing.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            UserApiHolder.instance.bindWechat(this, resp.openId, null, true).subscribe(new Result(R.string.wechat_bind_success));
        }
    }

    private final class Result extends ApiCallback {
        /**
         * The string resource shown as a toast on success.
         */
        private final int successMessage;

        Result(int successMessage) {
            this.successMessage = successMessage;
        }

        @Override
        public void onApiResponse(ApiResponse response) {
            // Clears the previous error on success; on failure it prefers the app's text for the
            // code and falls back to the server's message.
            TextView error = findViewById(R.id.text_error);
            if (response.getCode() == 200) {
                error.setText("");
                ToastUtils.showShort(successMessage);
            } else {
                String message = ResultObserver.companion.getRespCodeMessage(response.getCode());
                error.setText(message != null ? message : response.getMessage());
            }
        }
    }
}

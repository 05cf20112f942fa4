/*
 * Builds protobuf requests for the user endpoints and returns each as an Observable of response
 * bytes, all through the single UserApi object. Plain calls serialize the request into an
 * application/x-protobuf body and send it at once. bindWechat, getSmsCode, refreshSig and
 * unbindWechat instead fetch the server time first and hand the filled builder to a signing step
 * in a flatMap. Every chain uses ResultObserver's transformers with the caller's lifecycle
 * provider, and each password is passed through User.getPwd and hex-encoded before it is set.
 */
package com.mivibex.langsong.server;

import android.graphics.Bitmap;

import app.config.StringUtils;

import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;

import app.core.proto.user.BindMobileReq;
import app.core.proto.user.BindWechatReq;
import app.core.proto.user.GetCaptchaReq;
import app.core.proto.user.GetSmsSecCodeReq;
import app.core.proto.user.GetUserInfoReq;
import app.core.proto.user.LoginByPwdReq;
import app.core.proto.user.RefreshSigReq;
import app.core.proto.user.RegisterReq;
import app.core.proto.user.ResetPwdReq;
import app.core.proto.user.UnbindWechatReq;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserApiHolder {
    /**
     * The shared entry point; UserApi's constructor is private, so code outside UserApiHolder
     * cannot create another.
     */
    public static final UserApi instance = new UserApi();
    // Retrofit service, created on first use
    @NotNull
    private static final Lazy<UserService> userService = LazyKt.lazy(UserServiceProvider.INSTANCE);

    public static final class UserApi {

        private UserApi() {
        }

        @NotNull
        public final UserService getUserService() {
            return userService.getValue();
        }

        @NotNull
        public final Observable<byte[]> bindMobile(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull String mobile, int smsCode, @NotNull String password, @Nullable String captcha) {
            BindMobileReq.Builder builder = BindMobileReq.newBuilder();
            builder.setUserId(DataStore.getCurrentUser().getUserId());
            builder.setMobile(mobile);
            builder.setSmsCode(smsCode);
            builder.setPassword(StringUtils.toHex(User.Companion.getPwd(password)));
            // A null captcha leaves the field unset rather than setting an empty value.
            if (captcha != null) {
                builder.setCaptcha(captcha);
            }
            builder.setClientInfo(ResultObserver.companion.getDeviceInfo());
            UserService userService = getUserService();
            RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray());
            return userService.bindMobile(body).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> bindWechat(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @Nullable String openid, @Nullable String unionid, boolean bind) {
            BindWechatReq.Builder builder = BindWechatReq.newBuilder();
            builder.setUserId(DataStore.getCurrentUser().getUserId());
            if (openid != null) {
                builder.setOpenid(openid);
            } else {
                builder.setUnionid(unionid);
            }
            builder.setBind(bind);
            builder.setToken(DataStore.getCurrentUser().getValidToken());
            // Only getTime runs in this call; the bind request is built and sent later by
            // SignedBindWechatRequest, once the time response arrives.
            return getUserService().getTime().compose(ResultObserver.companion.createSchedulerTransformer(lifecycleProvider)).flatMap(new SignedBindWechatRequest(builder, lifecycleProvider));
        }

        @NotNull
        public final Observable<Bitmap> getCaptcha(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull String mobile) {
            GetCaptchaReq.Builder builder = GetCaptchaReq.newBuilder();
            builder.setMobile(mobile);
            UserService userService = getUserService();
            RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray());
            // Decoding runs on the computation scheduler to keep image work off the main thread,
            // and the Bitmap is then delivered on the Android main thread.
            return userService.getCaptcha(body).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider)).observeOn(Schedulers.computation()).map(BitmapDecoder.INSTANCE).observeOn(AndroidSchedulers.mainThread());
        }

        @NotNull
        public final Observable<byte[]> getSmsCode(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull String mobile, int type, @Nullable String captcha) {
            GetSmsSecCodeReq.Builder builder = GetSmsSecCodeReq.newBuilder();
            builder.setMobile(mobile);
            builder.setType(type);
            if (captcha != null) {
                builder.setCaptcha(captcha);
            }
            builder.setClientInfo(ResultObserver.companion.getDeviceInfo());
            // The time request goes first; SignedSmsCodeRequest serializes the builder only after
            // the time response arrives.
            return getUserService().getTime().compose(ResultObserver.companion.createSchedulerTransformer(lifecycleProvider)).flatMap(new SignedSmsCodeRequest(builder, lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> getUserInfo(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider) {
            GetUserInfoReq.Builder builder = GetUserInfoReq.newBuilder();
            builder.setUserId(DataStore.getCurrentUser().getUserId());
            builder.setToken(DataStore.getCurrentUser().getValidToken());
            UserService userService = getUserService();
            RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray());
            return userService.getUserInfo(body).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> login(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull String mobile, @NotNull String password, @Nullable String captcha) {
            LoginByPwdReq.Builder builder = LoginByPwdReq.newBuilder();
            builder.setMobile(mobile);
            builder.setPassword(StringUtils.toHex(User.Companion.getPwd(password)));
            if (captcha != null) {
                builder.setCaptcha(captcha);
            }
            UserService userService = getUserService();
            RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray());
            return userService.login(body).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> refreshSig(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider) {
            RefreshSigReq.Builder builder = RefreshSigReq.newBuilder();
            builder.setUserId(DataStore.getCurrentUser().getUserId());
            builder.setToken(DataStore.getCurrentUser().getValidToken());
            return getUserService().getTime().compose(ResultObserver.companion.createSchedulerTransformer(lifecycleProvider)).flatMap(new SignedRefreshSigRequest(builder, lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> register(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull String mobile, int smsCode, @NotNull String password) {
            RegisterReq.Builder builder = RegisterReq.newBuilder();
            builder.setMobile(mobile);
            builder.setSmsCode(smsCode);
            builder.setPassword(StringUtils.toHex(User.Companion.getPwd(password)));
            builder.setClientInfo(ResultObserver.companion.getDeviceInfo());
            UserService userService = getUserService();
            RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray());
            return userService.register(body).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> resetPwd(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull String mobile, int smsCode, @NotNull String password) {
            ResetPwdReq.Builder builder = ResetPwdReq.newBuilder();
            builder.setMobile(mobile);
            builder.setSmsCode(smsCode);
            builder.setPassword(StringUtils.toHex(User.Companion.getPwd(password)));
            builder.setClientInfo(ResultObserver.companion.getDeviceInfo());
            UserService userService = getUserService();
            RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray());
            return userService.resetPwd(body).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> unbindWechat(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider) {
            UnbindWechatReq.Builder builder = UnbindWechatReq.newBuilder();
            builder.setUserId(DataStore.getCurrentUser().getUserId());
            builder.setToken(DataStore.getCurrentUser().getValidToken());
            return getUserService().getTime().compose(ResultObserver.companion.createSchedulerTransformer(lifecycleProvider)).flatMap(new SignedUnbindWechatRequest(builder, lifecycleProvider));
        }
    }

}

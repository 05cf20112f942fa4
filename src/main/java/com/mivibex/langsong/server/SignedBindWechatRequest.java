/*
 * Runs as the flatMap step after a server-time request. It reads the Date header of that response,
 * signs the serialized bind-WeChat request with that time and the current user's id, and posts it
 * with the time and signature as headers. The caller fills the builder beforehand, and the reply
 * goes through the shared response transformer tied to the activity lifecycle.
 */
package com.mivibex.langsong.server;

import app.config.StringUtils;
import app.core.proto.user.BindWechatReq;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;

import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;

import kotlin.collections.MapsKt;

import io.reactivex.functions.Function;

import java.util.Date;
import java.util.Map;

import kotlin.TuplesKt;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

// Signs the request with the server time and the current user, then sends it.
final class SignedBindWechatRequest
implements Function<Response<ResponseBody>, Observable<byte[]>> {
    final BindWechatReq.Builder builder;
    final LifecycleProvider<ActivityEvent> lifecycleProvider;

    SignedBindWechatRequest(BindWechatReq.Builder builder, LifecycleProvider<ActivityEvent> lifecycleProvider) {
        this.builder = builder;
        this.lifecycleProvider = lifecycleProvider;
    }

    public final Observable<byte[]> apply(@NotNull Response<ResponseBody> timeResp) {
        Date date = timeResp.headers().getDate("date");
        // A missing or unparsable Date header gives null here, so time becomes 0 and is still
        // signed and sent.
        long time = date != null ? date.getTime() : 0L;
        // The signature covers these bytes, and the body below is serialized again from the same
        // builder, so the builder must not change between the two calls.
        byte[] proto = this.builder.build().toByteArray();
        UserService userService = UserApiHolder.instance.getUserService();
        // The time header is the millisecond value in decimal text, and sign is the hex of
        // User.getSign over the proto bytes, their length, that time and the user id.
        Map<String, String> headers = MapsKt.mapOf(TuplesKt.to("time", String.valueOf(time)), TuplesKt.to("sign", StringUtils.toHex(User.Companion.getSign(proto, proto.length, time, DataStore.getCurrentUser().getUserId()))));
        RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), this.builder.build().toByteArray());
        return userService.bindWechat(headers, body).compose(ResultObserver.companion.createResponseTransformer(this.lifecycleProvider));
    }
}

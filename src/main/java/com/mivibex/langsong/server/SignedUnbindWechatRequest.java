/*
 * Performs the flatMap step after the server-time call for unbinding WeChat. It converts the Date
 * header of the time response to milliseconds, signs the serialized UnbindWechatReq with that time
 * and the current user's id, and posts it to unbind_wechat with time and sign headers. The reply
 * is handed to ResultObserver's response transformer, which is tied to the caller's lifecycle
 * provider.
 */
package com.mivibex.langsong.server;

import app.config.StringUtils;
import app.core.proto.user.UnbindWechatReq;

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
final class SignedUnbindWechatRequest
implements Function<Response<ResponseBody>, Observable<byte[]>> {
    final UnbindWechatReq.Builder builder;
    final LifecycleProvider<ActivityEvent> lifecycleProvider;

    SignedUnbindWechatRequest(UnbindWechatReq.Builder builder, LifecycleProvider<ActivityEvent> lifecycleProvider) {
        this.builder = builder;
        this.lifecycleProvider = lifecycleProvider;
    }

    public final Observable<byte[]> apply(@NotNull Response<ResponseBody> timeResp) {
        Date date = timeResp.headers().getDate("date");
        // If the Date header is missing or cannot be parsed, time is 0 and that value is both
        // signed and sent.
        long time = date != null ? date.getTime() : 0L;
        // Two separate build calls produce the signed bytes and the body, so they match only while
        // the builder is left untouched.
        byte[] proto = this.builder.build().toByteArray();
        UserService userService = UserApiHolder.instance.getUserService();
        // DataStore supplies the user id when this runs; the same user must be current as when the
        // builder was filled.
        Map<String, String> headers = MapsKt.mapOf(TuplesKt.to("time", String.valueOf(time)), TuplesKt.to("sign", StringUtils.toHex(User.Companion.getSign(proto, proto.length, time, DataStore.getCurrentUser().getUserId()))));
        RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), this.builder.build().toByteArray());
        return userService.unbindWechat(headers, body).compose(ResultObserver.companion.createResponseTransformer(this.lifecycleProvider));
    }
}

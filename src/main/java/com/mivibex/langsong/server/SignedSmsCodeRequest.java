/*
 * Serves as the flatMap step after the server-time call when an SMS code is requested. It reads
 * the time from the Date header, signs the serialized GetSmsSecCodeReq with that time and user id
 * 0, and posts it to get_sms_sec_code with time and sign headers. The reply goes through the
 * lifecycle-bound response transformer, like the other signed requests.
 */
package com.mivibex.langsong.server;

import app.config.StringUtils;
import app.core.proto.user.GetSmsSecCodeReq;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;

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

// Signs the request with the server time (no user yet), then sends it.
final class SignedSmsCodeRequest
implements Function<Response<ResponseBody>, Observable<byte[]>> {
    final GetSmsSecCodeReq.Builder builder;
    final LifecycleProvider<ActivityEvent> lifecycleProvider;

    SignedSmsCodeRequest(GetSmsSecCodeReq.Builder builder, LifecycleProvider<ActivityEvent> lifecycleProvider) {
        this.builder = builder;
        this.lifecycleProvider = lifecycleProvider;
    }

    public final Observable<byte[]> apply(@NotNull Response<ResponseBody> timeResp) {
        Date date = timeResp.headers().getDate("date");
        // Absent or unparsable Date header: time is 0, and the request is still signed and sent
        // with it.
        long time = date != null ? date.getTime() : 0L;
        // Signed bytes and body bytes both come from this builder, so it must stay unchanged while
        // apply runs.
        byte[] proto = this.builder.build().toByteArray();
        UserService userService = UserApiHolder.instance.getUserService();
        // Unlike the other signing steps, no current user is read here, so 0 stands in the user-id
        // slot of getSign.
        Map<String, String> headers = MapsKt.mapOf(TuplesKt.to("time", String.valueOf(time)), TuplesKt.to("sign", StringUtils.toHex(User.Companion.getSign(proto, proto.length, time, 0L))));
        RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), this.builder.build().toByteArray());
        return userService.getSmsSecCode(headers, body).compose(ResultObserver.companion.createResponseTransformer(this.lifecycleProvider));
    }
}

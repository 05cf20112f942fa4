/*
 * Acts as the flatMap step that follows the server-time call for a signature refresh. It takes the
 * time from that response's Date header, signs the serialized RefreshSigReq with the time and the
 * current user's id, and posts it to refresh_sig with time and sign headers. The reply then passes
 * through ResultObserver's response transformer, bound to the given lifecycle provider.
 */
package com.mivibex.langsong.server;

import app.config.StringUtils;
import app.core.proto.user.RefreshSigReq;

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
final class SignedRefreshSigRequest
implements Function<Response<ResponseBody>, Observable<byte[]>> {
    final RefreshSigReq.Builder builder;
    final LifecycleProvider<ActivityEvent> lifecycleProvider;

    SignedRefreshSigRequest(RefreshSigReq.Builder builder, LifecycleProvider<ActivityEvent> lifecycleProvider) {
        this.builder = builder;
        this.lifecycleProvider = lifecycleProvider;
    }

    public final Observable<byte[]> apply(@NotNull Response<ResponseBody> timeResp) {
        Date date = timeResp.headers().getDate("date");
        // With no parsable Date header the time falls back to 0 instead of failing, and that 0 is
        // what gets signed.
        long time = date != null ? date.getTime() : 0L;
        // These bytes feed the signature, while the body is built again from the same builder, so
        // both must serialize identically.
        byte[] proto = this.builder.build().toByteArray();
        UserService userService = UserApiHolder.instance.getUserService();
        // The user id comes from DataStore at the moment this step runs, not when the builder was
        // filled.
        Map<String, String> headers = MapsKt.mapOf(TuplesKt.to("time", String.valueOf(time)), TuplesKt.to("sign", StringUtils.toHex(User.Companion.getSign(proto, proto.length, time, DataStore.getCurrentUser().getUserId()))));
        RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), this.builder.build().toByteArray());
        return userService.refreshSig(headers, body).compose(ResultObserver.companion.createResponseTransformer(this.lifecycleProvider));
    }
}

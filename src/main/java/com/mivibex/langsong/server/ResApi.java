/*
 * Builds protobuf request bodies for the resource endpoints and turns each call into an Observable
 * of raw response bytes. The ResService proxy is created lazily from MyApp.apiClient on first use
 * and shared by every call through companion. Most calls post the serialized proto directly.
 * getUserRes and getPayOrderRes first fetch the server time, then send that time and a hex
 * signature of the proto bytes as headers. Every result passes through the response transformer,
 * which rejects non-200 replies and delivers bytes on the main thread.
 */
package com.mivibex.langsong.server;

import app.config.StringUtils;

import com.common.proto.messages.ChangeCollectRequest;
import com.common.proto.messages.CollectedResRequest;
import com.common.proto.messages.PaidResRequest;
import com.common.proto.messages.PayOrderRequest;
import com.common.proto.messages.ResListRequest;
import com.common.proto.messages.UserIdRequest;

import com.mivibex.langsong.MyApp;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

public final class ResApi {
    public static final class ResRequester {
        private ResRequester() {
        }

        /**
         * Resolves the lazy holder; the first call runs ResServiceProvider.invoke and later calls
         * reuse that instance.
         */
        private final ResService getResService() {
            return ResApi.resServiceLazy.getValue();
        }

        @NotNull
        public final Observable<byte[]> getCollectedRes(@Nullable LifecycleProvider<ActivityEvent> lifecycleProvider) {
            CollectedResRequest.Builder builder = CollectedResRequest.newBuilder();
            builder.setUserId(DataStore.getCurrentUser().getUserId());
            builder.setToken(DataStore.getCurrentUser().getValidToken());
            // The resource type is a fixed value sent with every collected-resource request.
            builder.setResType(10012L);
            return getResService().getCollectedRes(RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray())).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> getUserRes(@NotNull final LifecycleProvider<ActivityEvent> lifecycleProvider, final long userId) {
            final UserIdRequest.Builder builder = UserIdRequest.newBuilder();
            builder.setUserId(userId);
            // The Date header of the time request is used to sign the actual request
            return UserApiHolder.instance.getUserService().getTime().compose(ResultObserver.companion.createSchedulerTransformer(lifecycleProvider)).flatMap(new Function<Response<ResponseBody>, Observable<byte[]>>() {
                @Override
                public Observable<byte[]> apply(@NotNull Response<ResponseBody> timeResp) {
                    Date date = timeResp.headers().getDate("date");
                    // With no Date header the time is 0, and that 0 is both signed and sent in the
                    // time header, so the two always agree.
                    long time = date != null ? date.getTime() : 0L;
                    byte[] proto = builder.build().toByteArray();
                    ResService resService = ResApi.companion.getResService();
                    Pair[] pairs = new Pair[2];
                    pairs[0] = TuplesKt.to("time", String.valueOf(time));
                    // Here the last signing argument is 0, not the user id that getPayOrderRes
                    // passes.
                    pairs[1] = TuplesKt.to("sign", StringUtils.toHex(User.Companion.getSign(proto, proto.length, time, 0L)));
                    Map headers = MapsKt.mapOf(pairs);
                    // The body is rebuilt from the same unchanged builder, so its bytes equal the
                    // ones just signed; altering the builder in between would make the signature
                    // and body disagree.
                    RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray());
                    return resService.getAudioAlbum(headers, body).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
                }
            });
        }

        @NotNull
        public final Observable<byte[]> changeCollectState(@Nullable LifecycleProvider<ActivityEvent> lifecycleProvider, long resId, boolean collected) {
            ChangeCollectRequest.Builder builder = ChangeCollectRequest.newBuilder();
            builder.setUserId(DataStore.getCurrentUser().getUserId());
            builder.setToken(DataStore.getCurrentUser().getValidToken());
            builder.setResId(resId);
            builder.setCollected(collected);
            return getResService().changeCollectState(RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray())).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> getPayOrderRes(@NotNull final LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull final String tradeNo) {
            final PayOrderRequest.Builder payOrderBuilder = PayOrderRequest.newBuilder();
            User currentUser = DataStore.getCurrentUser();
            // Without a current user the request still goes out, with user id 0 and an empty
            // token.
            payOrderBuilder.setUserId(currentUser != null ? currentUser.getUserId() : 0L);
            User currentUser2 = DataStore.getCurrentUser();
            String token = currentUser2 != null ? currentUser2.getValidToken() : null;
            payOrderBuilder.setToken(token != null ? token : "");
            payOrderBuilder.setTradeNo(tradeNo);
            // The Date header of the time request is used to sign the actual request
            Observable<byte[]> observable = UserApiHolder.instance.getUserService().getTime().compose(ResultObserver.companion.createSchedulerTransformer(lifecycleProvider)).flatMap(new Function<Response<ResponseBody>, Observable<byte[]>>() {
                @Override
                public Observable<byte[]> apply(@NotNull Response<ResponseBody> timeResp) {
                    Date date = timeResp.headers().getDate("date");
                    long time = date != null ? date.getTime() : 0L;
                    byte[] proto = payOrderBuilder.build().toByteArray();
                    ResService resService = ResApi.companion.getResService();
                    Pair[] pairs = new Pair[2];
                    pairs[0] = TuplesKt.to("time", String.valueOf(time));
                    User.Companion companion = User.Companion;
                    int length = proto.length;
                    PayOrderRequest.Builder builder = payOrderBuilder;
                    // The user id read back from the builder is the one set above, so with no
                    // current user the signature uses 0.
                    pairs[1] = TuplesKt.to("sign", StringUtils.toHex(companion.getSign(proto, length, time, builder.getUserId())));
                    Map headers = MapsKt.mapOf(pairs);
                    RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), payOrderBuilder.build().toByteArray());
                    return resService.transferOldBooks(headers, body).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
                }
            });
            return observable;
        }

        @NotNull
        public final Observable<byte[]> getResListByUid(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull ArrayList<Long> uids) {
            ResListRequest.Builder builder = ResListRequest.newBuilder();
            // Only the uid list is sent, with no user id or token; an empty list serializes as an
            // empty repeated field.
            builder.addAllUids(uids);
            return getResService().getResListByUid(RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray())).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
        }

        @NotNull
        public final Observable<byte[]> getPaidRes(@Nullable LifecycleProvider<ActivityEvent> lifecycleProvider) {
            PaidResRequest.Builder builder = PaidResRequest.newBuilder();
            User currentUser = DataStore.getCurrentUser();
            builder.setUserId(currentUser.getUserId());
            User currentUser2 = DataStore.getCurrentUser();
            builder.setToken(currentUser2.getValidToken());
            Observable<byte[]> observable = getResService().getPaidRes(RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray())).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
            return observable;
        }
    }

    /**
     * LazyKt.lazy uses synchronized initialization by default, so concurrent first calls still
     * create a single service.
     */
    private static final Lazy<ResService> resServiceLazy = LazyKt.lazy(ResServiceProvider.instance);
    public static final ResRequester companion = new ResRequester();

    /**
     * Supplies the lazy initializer; the arity 0 passed to Lambda matches invoke taking no
     * arguments.
     */
    static final class ResServiceProvider extends Lambda<ResService> implements Function0<ResService> {
        public static final ResServiceProvider instance = new ResServiceProvider();

        ResServiceProvider() {
            super(0);
        }

        @Override
        public final ResService invoke() {
            return MyApp.apiClient.create(ResService.class);
        }
    }
}

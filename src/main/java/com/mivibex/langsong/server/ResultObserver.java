/*
 * Provides a base RxJava observer and the shared transformers that move network calls onto the io
 * scheduler and tie them to an activity lifecycle. The response transformer maps each Retrofit
 * response to body bytes and fails non-200 replies with HttpException, which then reaches onError
 * here. Errors become a protobuf ApiResponse from media.feed.proto, not the JSON class of the same
 * name in this package. Codes without an explicit message are described by string resources looked
 * up by code.
 */
package com.mivibex.langsong.server;

import android.os.Build;

import app.config.AppContext;
import app.config.DeviceInfo;
import app.config.ResourceUtils;

import com.common.proto.messages.ClientInfo;
import media.feed.proto.ApiResponse;

import com.mivibex.langsong.R;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns every stream error into an ApiResponse, so subclasses only implement onSuccess and
 * onFailure.
 */
public abstract class ResultObserver<T> implements Observer<T> {

    public static final ObserverHelper companion = new ObserverHelper();

    @Override
    public void onSubscribe(@NotNull Disposable d) {
    }

    @Override
    public void onNext(T data) {
        // Each emitted item goes straight to onSuccess; onComplete does nothing, so a stream that
        // completes without items produces no callback at all.
        onSuccess(data);
    }

    @Override
    public void onError(@NotNull Throwable e) {
        e.printStackTrace();

        ApiResponse.Builder builder = ApiResponse.newBuilder();
        // HTTP status and reason are kept as they are; for example, a 404 reply thrown by
        // BodyExtractor arrives here with code 404.
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            builder.setCode(httpException.code());
            builder.setMessage(httpException.message());
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            // An unreachable host and a refused connection share code 3001, whose message comes
            // from a resp_code_ string resource if one exists.
            companion.setErrorCode(builder, 3001);
        } else if (e instanceof SocketTimeoutException) {
            companion.setErrorCode(builder, 3002);
        } else {
            // Any other error, including parse failures, keeps the exception's own message.
            builder.setCode(4001); // 未知错误
            builder.setMessage(e.getMessage());
        }

        onFailure(builder.build());
    }

    @Override
    public void onComplete() {
    }

    public abstract void onFailure(@NotNull ApiResponse resp);
    public abstract void onSuccess(T data);

    public static final class ObserverHelper {
        private ObserverHelper() {
        }

        /**
         * Falls back to the generic resp_code_unknown string when no message resource exists for
         * the code.
         */
        public final void setErrorCode(@NotNull ApiResponse.Builder builder, int code) {
            builder.setCode(code);
            String respCodeMessage = getRespCodeMessage(code);
            if (respCodeMessage == null) respCodeMessage = AppContext.context.getString(R.string.resp_code_unknown);
            builder.setMessage(respCodeMessage);
        }

        @NotNull
        public final <T> ObservableTransformer<T, T> createSchedulerTransformer(@NotNull final LifecycleProvider<ActivityEvent> lifecycleProvider) {
            return new ObservableTransformer<T, T>() {
                @Override
                @NotNull
                public final Observable<T> apply(@NotNull Observable<T> observable) {
                    // There is no observeOn here, so downstream operators such as the flatMap in
                    // ResApi run on io; the stream is disposed when the activity reaches DESTROY.
                    Observable<T> retObserver = observable.subscribeOn(Schedulers.io());
                    return RxlifecycleKt.bindUntilEvent(retObserver, lifecycleProvider, ActivityEvent.DESTROY);
                }
            };
        }

        @NotNull
        public final ObservableTransformer<Response<ResponseBody>, byte[]> createResponseTransformer(@Nullable final LifecycleProvider<ActivityEvent> lifecycleProvider) {
            return new ObservableTransformer<Response<ResponseBody>, byte[]>() {
                @Override
                public final Observable<byte[]> apply(@NotNull Observable<Response<ResponseBody>> upstream) {
                    // subscribeOn puts the request and the body read on io, while observeOn hands
                    // the bytes to the main thread; with a null provider the stream is not bound
                    // to any lifecycle.
                    Observable<byte[]> ret = upstream.subscribeOn(Schedulers.io()).map(BodyExtractor.instance).observeOn(AndroidSchedulers.mainThread());
                    return lifecycleProvider != null ? RxlifecycleKt.bindUntilEvent(ret, lifecycleProvider, ActivityEvent.DESTROY) : ret;
                }
            };
        }

        @Nullable
        public final String getRespCodeMessage(int respCode) {
            // A resource id of 0 means no string was found, so the caller can substitute a
            // default.
            int resId = ResourceUtils.companion.getStringIdentifier("resp_code_", respCode);
            if (resId == 0) return null;
            return AppContext.context.getString(resId);
        }

        static final class BodyExtractor implements Function<Response<ResponseBody>, byte[]> {
            public static final BodyExtractor instance = new BodyExtractor();

            @Override
            @Nullable
            public final byte[] apply(@NotNull Response<ResponseBody> response) throws IOException {
                // Only exactly 200 counts as success; any other code, even another 2xx, becomes an
                // HttpException handled by onError.
                if (response.code() != 200) throw new HttpException(response);
                ResponseBody body = response.body();
                return body != null ? body.bytes() : null;
            }
        }

        @Nullable
        public final ClientInfo getDeviceInfo() {
            // Describes this client with a fixed platform value, the app version code, OS and
            // device fields, and the device id.
            ClientInfo.Builder builder = ClientInfo.newBuilder();
            builder.setPlatform(105);
            builder.setVersionCode(AppContext.getPackageInfo().versionCode);
            builder.setOs("Android");
            builder.setOsVersion(Build.VERSION.RELEASE);
            builder.setBrand(Build.BRAND);
            builder.setModel(Build.MODEL);
            builder.setDeviceId(DeviceInfo.deviceId);
            return builder.build();
        }

    }
}

/*
 * Sends the two payment calls. PayService is created from MyApp.apiClient on first use and then
 * shared. PayRequests, reached through the single instance, builds a protobuf request body and
 * posts it through that service. It then composes the Retrofit Response stream with
 * ResultObserver's transformer for the given lifecycle provider, which gives a stream of byte
 * arrays.
 */
package com.mivibex.langsong.server;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;

import com.mivibex.langsong.MyApp;
import com.mivibex.langsong.data.DataStore;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import media.feed.proto.OrderRequest;
import media.feed.proto.SignRequest;

import org.jetbrains.annotations.NotNull;

public final class PayApi {
  /**
   * LazyKt.lazy with no mode is synchronized, so the service is created only once, even if several
   * threads use it first.
   */
  private static final Lazy payServiceProvider =
      LazyKt.lazy(PayServiceFactory.INSTANCE);


  /**
   * Single shared entry point; the marker constructor only forwards to the private one.
   */
  public final static PayRequests instance = new PayRequests(null) ;

  public static final Lazy getPayServiceProvider() {
    return payServiceProvider;
  }


  static final class PayServiceFactory
    extends Lambda<PayService>
    implements Function0<PayService> {

    static final PayServiceFactory INSTANCE = new PayServiceFactory();
    PayServiceFactory() {
      super(0);
    }

    @Override
    public final PayService invoke() {
      // Runs on first access only, so MyApp.apiClient must be set up before the first payment
      // request.
      return MyApp.apiClient.create(PayService.class);
    }
  }

  public static final class PayRequests {
    /**
     * Kotlin reflection metadata for a payService property. The getter below reads the shared lazy
     * directly.
     */
    static final KProperty[] $$delegatedProperties;

    static {
      PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PayRequests.class),
              "payService", "getPayService()Lcom/mivibex/langsong/server/PayService;");
      Reflection.property1(property);
      $$delegatedProperties = new KProperty[]{property};
    }

    private final PayService getPayService()  {
      Lazy provider = PayApi.getPayServiceProvider();
      return (PayService)provider.getValue();
    }

    @NotNull
    public final Observable<byte[]> requestAlipaySign(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, long time) {
      SignRequest.Builder builder = SignRequest.newBuilder();
      // A user must be logged in, because the current user's id is read with no null check.
      builder.setUserId(DataStore.getCurrentUser().getUserId());
      builder.setTime(time);
      // The serialized SignRequest is sent as application/x-protobuf, and the transformer turns
      // each Response into the byte stream returned to the caller.
      Observable<byte[]> observable = this.getPayService().signAlipayResOrder(RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray())).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
      return observable;
    }

    @NotNull
    public final Observable<byte[]> requestPaySuccess(@NotNull LifecycleProvider<ActivityEvent> lifecycleProvider, @NotNull String orderId) {
      OrderRequest.Builder builder = OrderRequest.newBuilder();
      builder.setOrderId(orderId);
      // Same path as requestAlipaySign, except the body is an OrderRequest that carries only the
      // order id.
      Observable<byte[]> observable = this.getPayService().paySuccess(RequestBody.create(MediaType.parse("application/x-protobuf"), builder.build().toByteArray())).compose(ResultObserver.companion.createResponseTransformer(lifecycleProvider));
      return observable;
    }

    private PayRequests() {
    }

    public PayRequests(DefaultConstructorMarker marker) {
      this();
    }
  }
}

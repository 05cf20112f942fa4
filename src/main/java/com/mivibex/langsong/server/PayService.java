/*
 * Retrofit declarations of two payment endpoints. Each posts a body the caller has already built
 * and emits the full HTTP Response, so the status and the raw body stay available. Both paths are
 * relative to the client's base URL.
 */
package com.mivibex.langsong.server;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import org.jetbrains.annotations.NotNull;

public interface PayService {


    @POST("pay/sign_alipay_res_order.php")
    @NotNull
    Observable<Response<ResponseBody>> signAlipayResOrder(@Body @NotNull RequestBody body);


    @POST("pay/pay_success.php")
    @NotNull
    Observable<Response<ResponseBody>> paySuccess(@Body @NotNull RequestBody body);



}

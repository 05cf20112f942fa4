/*
 * Declares the Retrofit endpoints of the user API. Each returns an Observable of the full
 * Response, so callers can read headers as well as the body. Every call except getTime posts a
 * protobuf RequestBody, and the four with a HeaderMap parameter also take the time and sign
 * headers. Paths are relative and resolve against the base URL of the client that creates the
 * service.
 */
package com.mivibex.langsong.server;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.http.Body;

public interface UserService {
    /**
     * The signing steps read only this response's Date header, using it as the server time.
     */
    @GET("get_time")
    @NotNull
    Observable<Response<ResponseBody>> getTime();

    /**
     * The header map arrives already filled with time and sign by the signing step; Retrofit adds
     * each entry as a request header.
     */
    @POST("user/unbind_wechat.php")
    @NotNull
    Observable<Response<ResponseBody>> unbindWechat(@HeaderMap @NotNull Map<String, String> headers, @Body @NotNull RequestBody body);

    @POST("user/register.php")
    @NotNull
    Observable<Response<ResponseBody>> register(@Body @NotNull RequestBody body);

    @POST("user/get_sms_sec_code.php")
    @NotNull
    Observable<Response<ResponseBody>> getSmsSecCode(@HeaderMap @NotNull Map<String, String> headers, @Body @NotNull RequestBody body);

    @POST("user/get_user_info.php")
    @NotNull
    Observable<Response<ResponseBody>> getUserInfo(@Body @NotNull RequestBody body);

    @POST("user/bind_wechat.php")
    @NotNull
    Observable<Response<ResponseBody>> bindWechat(@HeaderMap @NotNull Map<String, String> headers, @Body @NotNull RequestBody body);

    @POST("user/bind_mobile.php")
    @NotNull
    Observable<Response<ResponseBody>> bindMobile(@Body @NotNull RequestBody body);

    @POST("user/refresh_sig.php")
    @NotNull
    Observable<Response<ResponseBody>> refreshSig(@HeaderMap @NotNull Map<String, String> headers, @Body @NotNull RequestBody body);

    @POST("user/get_captcha.php")
    @NotNull
    Observable<Response<ResponseBody>> getCaptcha(@Body @NotNull RequestBody body);

    @POST("user/login_by_pwd.php")
    @NotNull
    Observable<Response<ResponseBody>> login(@Body @NotNull RequestBody body);

    @POST("user/reset_pwd.php")
    @NotNull
    Observable<Response<ResponseBody>> resetPwd(@Body @NotNull RequestBody body);
}

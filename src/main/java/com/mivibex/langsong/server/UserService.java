package com.mivibex.langsong.server;

import c.a.l;

import h.y.m;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.http.Body;

public interface UserService {
    /**
     * Only the response headers are used: the Date header provides the time that the signed calls
     * put into the signature.
     */
    @h.y.e_2(value="get_time")
    @NotNull
    l<Response<ResponseBody>> getTime();

    /**
     * The endpoints taking a headers map expect the time and sign headers built by the
     * Signed*Request classes. The others take only the protobuf body.
     */
    @m(value="user/unbind_wechat.php")
    @NotNull
    l<Response<ResponseBody>> unbindWechat(@h.y.i @NotNull Map<String, String> headers, @Body @NotNull RequestBody body);

    @m(value="user/register.php")
    @NotNull
    l<Response<ResponseBody>> register(@Body @NotNull RequestBody body);

    @m(value="user/get_sms_sec_code.php")
    @NotNull
    l<Response<ResponseBody>> getSmsSecCode(@h.y.i @NotNull Map<String, String> headers, @Body @NotNull RequestBody body);

    @m(value="user/get_user_info.php")
    @NotNull
    l<Response<ResponseBody>> getUserInfo(@Body @NotNull RequestBody body);

    @m(value="user/bind_wechat.php")
    @NotNull
    l<Response<ResponseBody>> bindWechat(@h.y.i @NotNull Map<String, String> headers, @Body @NotNull RequestBody body);

    @m(value="user/bind_mobile.php")
    @NotNull
    l<Response<ResponseBody>> bindMobile(@Body @NotNull RequestBody body);

    @m(value="user/refresh_sig.php")
    @NotNull
    l<Response<ResponseBody>> refreshSig(@h.y.i @NotNull Map<String, String> headers, @Body @NotNull RequestBody body);

    /**
     * The response body holds image bytes, which BitmapDecoder turns into a Bitmap.
     */
    @m(value="user/get_captcha.php")
    @NotNull
    l<Response<ResponseBody>> getCaptcha(@Body @NotNull RequestBody body);

    @m(value="user/login_by_pwd.php")
    @NotNull
    l<Response<ResponseBody>> login(@Body @NotNull RequestBody body);

    @m(value="user/reset_pwd.php")
    @NotNull
    l<Response<ResponseBody>> resetPwd(@Body @NotNull RequestBody body);
}

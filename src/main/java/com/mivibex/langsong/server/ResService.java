/*
 * Declares the Retrofit endpoints for resource calls, each a POST of a raw request body that
 * returns the full Response so callers can check the status code and headers.
 */
package com.mivibex.langsong.server;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface ResService {
    @POST("res/change_collected_state.php")
    @NotNull
    Observable<Response<ResponseBody>> changeCollectState(@Body @NotNull RequestBody request);

    @POST("res/get_collected_res.php")
    @NotNull
    Observable<Response<ResponseBody>> getCollectedRes(@Body @NotNull RequestBody request);

    @POST("res/get_paid_res.php")
    @NotNull
    Observable<Response<ResponseBody>> getPaidRes(@Body @NotNull RequestBody request);

    /**
     * The header map carries the time and sign values computed in ResApi, and Retrofit adds each
     * entry as a request header.
     */
    @POST("res/audio/get_audio_album.php")
    @NotNull
    Observable<Response<ResponseBody>> getAudioAlbum(@HeaderMap @NotNull Map<String, String> params, @Body @NotNull RequestBody request);

    @POST("res/get_res_list_by_uid.php")
    @NotNull
    Observable<Response<ResponseBody>> getResListByUid(@Body @NotNull RequestBody request);

    /**
     * Signed the same way as getAudioAlbum, but ResApi passes the user id into the signature.
     */
    @POST("res/audio/transfer_old_books.php")
    @NotNull
    Observable<Response<ResponseBody>> transferOldBooks(@HeaderMap @NotNull Map<String, String> params, @Body @NotNull RequestBody request);
}

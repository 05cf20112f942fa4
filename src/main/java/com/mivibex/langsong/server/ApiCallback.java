/*
 * Turns each result, whether raw bytes or an ApiResponse, into one ApiResponse for onApiResponse.
 * Failures reach onApiResponse on the main thread. Successes reach it on whichever thread called
 * onSuccess.
 */
package com.mivibex.langsong.server;

import app.config.AppContext;

import media.feed.proto.ApiResponse;

import org.jetbrains.annotations.NotNull;

public abstract class ApiCallback extends ResultObserver<Object> {


    public abstract void onApiResponse(@NotNull ApiResponse response);

    @Override
    public void onFailure(@NotNull ApiResponse apiResponse) {
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                onApiResponse(apiResponse);
            }
        });
    }


    @Override
    public void onSuccess(@NotNull Object data) {
        ApiResponse apiResponse = null;
        boolean apiResponseSet = false;
        if (data instanceof byte[]){
            try {
                apiResponse = ApiResponse.parseFrom((byte[]) data);
                apiResponseSet = true;
            } catch (Exception e) {
                e.printStackTrace();
                ApiResponse.Builder builder = ApiResponse.newBuilder();
                ResultObserver.companion.setErrorCode(builder, 4002);
                data = builder.build();
            }
        } else if (!(data instanceof ApiResponse)) {
            ApiResponse.Builder builder = ApiResponse.newBuilder();
            ResultObserver.companion.setErrorCode(builder, 4005);
            data = builder.build();
        }
        // The flag separates parsed bytes from data that was already an ApiResponse or was
        // replaced by an error response.
        if (!apiResponseSet) {
            apiResponse = (ApiResponse) data;
        }

        onApiResponse(apiResponse);
    }
}

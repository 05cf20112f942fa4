/*
 * Passes every ApiResponse to the subclass's onSuccess except codes 4305 and 4306. Those two log
 * the user out and never reach onSuccess.
 */
package com.mivibex.langsong.server;

import com.mivibex.langsong.data.User;

import media.feed.proto.ApiResponse;

import org.jetbrains.annotations.NotNull;

public abstract class ApiErrorCallback extends ApiCallback {

    public abstract void onSuccess(@NotNull ApiResponse response);

    @Override
    public void onApiResponse(@NotNull ApiResponse response) {
        switch (response.getCode()) {
            default:
                onSuccess(response);
                break;
            case 4305: // fall through
            case 4306:
                User.Companion.logout();
                break;

        }
    }

}

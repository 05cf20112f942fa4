/*
 * Declares the calls a WebView page can make through JavaScript: device info, the current user,
 * password and signature hashes, and response-code messages. Protobuf results go back as Base64
 * text and hashes as hex, so the page always receives strings. DefaultImpls holds the shared logic
 * as static methods. Each of these takes the bridge, so toBase64 is still dispatched through the
 * implementing class.
 */
package com.mivibex.langsong.m;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.config.StringUtils;

import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;
import com.mivibex.langsong.server.ResultObserver;
import com.google.protobuf.AbstractMessageLite;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsBridge {
    
    @JavascriptInterface
    public void onReturn(@NotNull byte[] bytes);

    @NotNull
    public String toBase64(@Nullable byte[] bytes);

    @JavascriptInterface
    @NotNull
    public String getDeviceInfo();

    @JavascriptInterface
    @NotNull
    public String getUser();

    @JavascriptInterface
    @NotNull
    public String getPwd(@NotNull String password);

    @JavascriptInterface
    @NotNull
    public String getSign(@NotNull byte[] bytes, long time, long userId);

    @JavascriptInterface
    @NotNull
    public String getRespMessage(int respCode, @NotNull String defaultStr);

    // Shared implementations that implementing classes delegate to.
    final class DefaultImpls {
        @NotNull
        public static String toBase64(JsBridge bridge, @Nullable byte[] bytes) {
            String encoded;
            // Null input gives an empty string, so no exposed method ever returns null.
            // Base64.DEFAULT wraps output in lines of 76 characters and ends it with a newline.
            return bytes != null && (encoded = Base64.encodeToString(bytes, Base64.DEFAULT)) != null ? encoded : "";
        }

        @JavascriptInterface
        @NotNull
        public static String getDeviceInfo(JsBridge bridge) {
            AbstractMessageLite lite = ResultObserver.companion.getDeviceInfo();
            // When no device-info message is available, this becomes an empty string through
            // toBase64.
            return bridge.toBase64(lite != null ? lite.toByteArray() : null);
        }

        @JavascriptInterface
        @NotNull
        public static String getUser(JsBridge bridge) {
            User user = DataStore.getCurrentUser();
            AbstractMessageLite proto;
            byte[] bytes;
            // With no logged-in user, or a user without a proto form, the page gets an empty
            // string.
            if (user != null && (proto = user.toProto()) != null) {
                bytes = proto.toByteArray();
            } else {
                bytes = null;
            }
            return bridge.toBase64(bytes);
        }

        @JavascriptInterface
        @NotNull
        public static String getPwd(JsBridge bridge, @NotNull String password) {
            return StringUtils.toHex(User.Companion.getPwd(password));
        }

        @JavascriptInterface
        @NotNull
        public static String getSign(JsBridge bridge, @NotNull byte[] bytes, long time, long userId) {
            // The whole array is signed, since its length is passed as the count, together with
            // the given time and user id.
            return StringUtils.toHex(User.Companion.getSign(bytes, bytes.length, time, userId));
        }

        @JavascriptInterface
        @NotNull
        public static String getRespMessage(JsBridge bridge, int respCode, @NotNull String defaultStr) {
            String respCodeMessage = ResultObserver.companion.getRespCodeMessage(respCode);
            // Codes with no known message fall back to the text the page supplied.
            return respCodeMessage != null ? respCodeMessage : defaultStr;
        }
    }

}

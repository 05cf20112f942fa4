/*
 * Decodes raw response bytes into a Bitmap through one shared stateless instance, used as the map
 * step of the captcha chain; undecodable bytes make BitmapFactory return null.
 */
package com.mivibex.langsong.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class BitmapDecoder
implements Function<byte[], Bitmap> {
    public static final BitmapDecoder INSTANCE;

    static {
        INSTANCE = new BitmapDecoder();
    }

    public final Bitmap apply(@NotNull byte[] body) {
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }
}

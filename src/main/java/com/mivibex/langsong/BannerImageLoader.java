package com.mivibex.langsong;

import android.content.Context;
import android.widget.ImageView;

import app.config.AppContext;
import app.imageloader.CacheKeys;
import app.imageloader.ImageLoader2;

import com.youth.banner.loader.ImageLoader;

import java.io.File;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object url, ImageView imageView) {
        // The cache file is named by the whole URL's hash, so each URL has its own file. url must
        // be a String.
        File file = new File(MyApp.picturesDir + "/notify" + File.separator + CacheKeys.hash((String) url));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.getInstance(AppContext.context).display(((String) url), imageView, 0, 0, file, null);
    }
}

/*
 * A background job that gets image bytes, decodes them, and hands the result back to the UI. Bytes
 * come first from the given cache file or the shared disk cache, then from a local path or over
 * HTTP. The bitmap is posted to the handler for the ImageView, stored in the memory cache, its
 * bytes written to disk when they came from the network, and finally passed to the callback on the
 * main thread.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageLoadTask implements Runnable {
    private Handler handler;
    private ImageView imageView;
    private Context context;
    private ImageLoader2.ImageCallback callback;
    private String url;
    private File cacheFile;
    private int reqWidth;
    private int reqHeight;
    /**
     * 是否来自网络
     */
    private boolean fromNetwork = false;
    /**
     * 是否缓存到硬盘
     */
    private boolean cacheToDisk = true;

    public ImageLoadTask(Context context, Handler handler, ImageView imageView,
                         String url, int reqWidth, int reqHeight, File cacheFile,
                         ImageLoader2.ImageCallback callback) {
        this.handler = handler;
        this.url = url;
        this.reqHeight = reqHeight;
        this.reqWidth = reqWidth;
        this.imageView = imageView;
        this.callback = callback;
        this.cacheFile = cacheFile;
        // The application context is kept rather than the caller's, since the task outlives the
        // call that created it.
        this.context = context.getApplicationContext();
    }

    private byte[] loadBytes(String url) {
        byte[] pics = null;
        try {
            // With no cacheFile the shared DiskCache is queried by URL; with one, only that file
            // is read, if it exists.
            if (cacheFile == null) {
                pics = ImageLoader2.getDiskCache(context).get(url);
            } else if (cacheFile.exists()) {
                try (FileInputStream fis = new FileInputStream(cacheFile)) {
                    pics = new byte[(int) cacheFile.length()];
                    fis.read(pics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (pics == null) {
                // A URL starting with "/" is read as a local file path; anything else is
                // downloaded, and fromNetwork is set even if the download returns null.
                if (url.startsWith("/")) {
                    File file = new File(url);
                    try (FileInputStream fis = new FileInputStream(file)) {
                        pics = new byte[(int) file.length()];
                        fis.read(pics);
                    }
                } else {
                    pics = HttpDownloader.download(url);
                    fromNetwork = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pics;
    }

    @Override
    public void run() {
        byte[] picbyte = loadBytes(url);
        Bitmap bitmap;
        //控制缩放
        if (reqWidth > 0 && reqHeight > 0 && picbyte != null) {
            bitmap = BitmapUtils.decodeSampledBitmap(picbyte, reqWidth, reqHeight);
        } else {
            try {
                bitmap = BitmapFactory.decodeByteArray(picbyte, 0, picbyte.length);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
        }

        if (handler != null && imageView != null) {
            // The URL goes in as the tag so ImageHandler can compare it with the view's current
            // tag.
            ImageMessage message = new ImageMessage(imageView, url, bitmap);
            handler.obtainMessage(1, message).sendToTarget();
        }
        // 添加到内存缓存块
        if (bitmap != null) {
            try {
                // 添加到内存缓存块
                String key = CacheKeys.hash(url);
                ImageLoader2.getMemoryCache().putBitmap(key, bitmap);
                if (fromNetwork) {
                    if (cacheFile != null) {
                        if (!cacheFile.exists()) {
                            // mkdirs creates the file's path as directories, and delete then
                            // removes the last one, leaving only the parent folders.
                            cacheFile.mkdirs();
                            cacheFile.delete();
                        }
                        // The file is rewritten only when its length differs from the downloaded
                        // bytes.
                        if (cacheFile.length() != picbyte.length) {
                            try (FileOutputStream os = new FileOutputStream(cacheFile)) {
                                os.write(picbyte);
                                os.flush();
                            }
                        }
                    } else if (cacheToDisk) {
                        // 写入硬盘缓存
                       ImageLoader2.getDiskCache(context).put(picbyte, url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            // 返回主线程回调
            final Bitmap result = bitmap;
            // The callback always runs on the main thread, and receives null when decoding failed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(result);
                }
            });
        }
    }
}

/*
 * Entry point that shares one memory cache, disk cache, thread pool and main-thread handler
 * through static fields. display shows the placeholder, tags the view with its URL, and shows a
 * memory-cached bitmap at once or queues an ImageLoadTask. The lazy getters let tasks reach the
 * caches. getInstance must run first, since display is an instance method and the constructor
 * creates the pool and handler it uses.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageLoader2 {

    private static MemoryCache memoryCache;
    private static DiskCache diskCache;
    private static ThreadPoolExecutor executor;
    private static ImageHandler imageHandler;
    private static volatile ImageLoader2 instance;
    private Context context;


    private ImageLoader2(Context context) {
        this.context = context.getApplicationContext();
        // The constructor assigns every static field, replacing any caches the lazy getters made
        // earlier.
        executor = ImageThreadPool.getInstance();
        memoryCache = new MemoryCache();
        diskCache = new DiskCache(context);
        imageHandler = new ImageHandler();
    }

    public static ImageConfig getConfig() {
        return ImageConfig.getInstance();
    }

    public static DiskCache getDiskCache(Context context) {
        if (diskCache == null) {
            diskCache = new DiskCache(context);
        }
        return diskCache;
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; later calls ignore
     * the context passed.
     */
    public static ImageLoader2 getInstance(Context context) {
        if (null == instance) {
            synchronized (ImageLoader2.class) {
                if (null == instance) {
                    instance = new ImageLoader2(context);
                }
            }
        }
        return instance;
    }

    public static MemoryCache getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        return memoryCache;
    }

    /**
     * 对图片进行加载
     */
    public void display(String url, ImageView imageView, int width,
                        int height, File cacheFile, ImageCallback callback) {
        if (ImageConfig.placeholderId > 0) {
            imageView.setImageResource(ImageConfig.placeholderId);
        }
        // The tag is set before lookup or queueing, so a later request for the same view makes
        // earlier results fail ImageHandler's tag check.
        imageView.setTag(url);
        // getBitmap hashes the URL, matching the key ImageLoadTask stores under.
        Bitmap bitmap = memoryCache.getBitmap(url);
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
        } else {
            //执行线程池获取图片
            ImageLoadTask imageLoadTask = new ImageLoadTask(context, imageHandler,
                    imageView, url, width, height, cacheFile, callback);
            executor.execute(imageLoadTask);
        }
    }

    public interface ImageCallback {
        void onLoaded(Bitmap bitmap);
    }
}

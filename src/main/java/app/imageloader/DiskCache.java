/*
 * Stores byte arrays in a DiskLruCache kept in a "bitmap" folder, under the external cache
 * directory when storage is mounted and under the internal one otherwise. The cache is opened only
 * when more than 50 MB is free; otherwise the field stays null and get returns null. put and get
 * both pass the caller's key through CacheKeys.hash, so they look up the same entry for the same
 * string.
 */
package app.imageloader;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {
    private DiskLruCache diskLruCache;

    public DiskCache(Context context) {
        //初始化缓存路径
        File cacheDir = getCacheDirectory(context, "bitmap");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // 检查剩余空间大小是否满足条件
        long usableSize = getAvailableSize(cacheDir);
        // The same 52,428,800-byte figure is both the free-space threshold and the cache's maximum
        // size; open takes app version 1 and one value per entry, so reads and writes use index 0.
        if (usableSize > 50 * 1024 * 1024) {
            try {
                diskLruCache = DiskLruCache.open(cacheDir, 1, 1, 50 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取指定目录可用空间
    private long getAvailableSize(File path) {
        // On API 9 and above the File call is used; below that, StatFs block size times available
        // blocks gives the same figure, cast to long before multiplying so large volumes don't
        // overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }

    // 读取缓存路径
    public File getCacheDirectory(Context context, String type) {
        String path = "";
        boolean state = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File file;
        // getExternalCacheDir can return null even when storage reports mounted, so both checks
        // are needed before falling back to internal storage.
        if (state && context.getExternalCacheDir() != null) {
            //sd卡
            file = context.getExternalCacheDir();
        } else {
            //sd卡不在，本地
            file = context.getCacheDir();
        }
        path = file.getPath();
        return new File(path + File.separator + type);
    }


    public void put(byte[] values, String key) {
        OutputStream os = null;
        DiskLruCache.Editor edit = null;
        try {
            key = CacheKeys.hash(key);
            edit = diskLruCache.edit(key);
            // edit returns null while another edit of the same key is open, in which case nothing
            // is written.
            if (edit != null) {
                os = edit.newOutputStream(0);
                os.write(values);
                os.flush();
                edit.commit();
                // Flushing after commit writes the journal, so the entry survives a restart.
                diskLruCache.flush();
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stream is closed and the edit aborted, so a half-written entry is not
            // left committed.
            try {
                if (os != null) os.close();
                if (edit != null) edit.abortUnlessCommitted();
            } catch (IOException ignored) {
            }
        }
    }

    public byte[] get(String key) throws IOException {
        if (diskLruCache == null) {
            return null;
        }
        byte[] buffer = null;
        key = CacheKeys.hash(key);
        //获取快照映像
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
        if (snapshot != null) {
            InputStream is = snapshot.getInputStream(0);
            //获取图片字节流
            buffer = new byte[(int) snapshot.getLength(0)];
            is.read(buffer);
            is.close();
        }
        return buffer;
    }

}

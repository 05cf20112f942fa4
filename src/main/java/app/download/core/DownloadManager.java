/*
 * Initializes FileDownloader with the given context; call it once before starting downloads.
 */
package app.download.core;

import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

/** Sets up the download engine the book list uses. */
public class DownloadManager {
    public static void init(Context context) {
        FileDownloader.setup(context);
    }
}

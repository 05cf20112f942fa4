/*
 * Creates and starts the FileDownloader task for a book once BookInfoCallback has chosen its
 * address. The zip goes to the path finishDownload later unpacks, and the task uses
 * LocalBookActivity's shared listener. The id is saved on the book and in preferences before
 * starting, which is how the loaders restore DOWNLOADING after a restart.
 */
package com.mivibex.langsong;

import app.config.AppContext;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import com.mivibex.langsong.data.Book;

class StartDownloadTask implements Runnable {
    final String url;
    final BookInfoCallback callback;

    StartDownloadTask(BookInfoCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setPath(LocalBookActivity.getDownloadZipPath(callback.book));
        task.setListener(LocalBookActivity.downloadListener);
        // Allows at most 1000 progress callbacks over the whole download.
        task.setCallbackProgressTimes(1000);
        task.setWifiRequired(!AppContext.preferences.getBoolean(MyApp.instance.getString(R.string.pref_key_mobel_network_download), false));
        task.setTag(callback.book);
        callback.book.setDownloadId(task.getId());
        callback.book.setState(Book.DownloadState.DOWNLOADING);
        AppContext.preferences.edit().putInt("com.mivibex.zixibox.Book.PREF_KEY_DOWNLOAD_ID" + callback.book.getBookNumber(), callback.book.getDownloadId()).apply();
        task.start();
        LocalBookActivity.notifyAdapterChanged();
    }
}

package com.mivibex.langsong;

import app.config.AppContext;

import b.d.a.r;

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
        b.d.a.a_2 task = r.f().a(url);
        task.b(LocalBookActivity.getDownloadZipPath(callback.book));
        task.a(LocalBookActivity.downloadListener);
        task.b(1000);
        task.a(!AppContext.preferences.getBoolean(MyApp.instance.getString(R.string.pref_key_mobel_network_download), false));
        task.a(callback.book);
        callback.book.setProgress(task.getId());
        callback.book.setState(Book.DownloadState.DOWNLOADING);
        AppContext.preferences.edit().putInt("com.mivibex.zixibox.Book.PREF_KEY_DOWNLOAD_ID" + callback.book.getBookNumber(), callback.book.getProgress()).apply();
        task.start();
        LocalBookActivity.notifyAdapterChanged();
    }
}

/*
 * Handles the server's metadata reply for a book the user asked to download. It copies the size
 * and other fields onto the Book, saves the book as book.probuf, and checks free space again
 * against the fresh size. If there is room, it hands the chosen address to StartDownloadTask on
 * MyApp.executor; any failure puts the book back to CLICK_TO_DOWNLOAD.
 */
package com.mivibex.langsong;

import app.config.FileUtils;
import app.config.ToastUtils;
import media.feed.proto.ApiResponse;
import media.feed.proto.Metadata;

import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.server.ApiErrorCallback;

import org.jetbrains.annotations.NotNull;

class BookInfoCallback extends ApiErrorCallback {
    final Book book;
    final long availableBlocks, blockSize;

    BookInfoCallback(LocalBookActivity activity, Book book, long availableBlocks, long blockSize) {
        this.book = book;
        this.availableBlocks = availableBlocks;
        this.blockSize = blockSize;
    }

    @Override
    public void onSuccess(@NotNull ApiResponse response) {
        if (response.getCode() == 200) {
            try {
                Metadata metadata = Metadata.parseFrom(response.getData());
                book.setThreads(metadata.getTimeLimit());
                book.setDataType(metadata.getRank());
                book.setDataSize(metadata.getAttempts());
                FileUtils.writeFile(book.toProto().toByteArray(),
                        book.getPath() + "book.probuf");
                // Same rule as checkDiskSpaceAndDownload, but using the server-reported size and
                // the free-space snapshot taken there: a 300 MiB book needs at least 700 MiB free.
                if (availableBlocks * blockSize < (2 * book.getDataSize() + 100 * 1024 * 1024)) {
                    ToastUtils.postShort(R.string.insufficient_disk_space);
                    book.setState(Book.DownloadState.CLICK_TO_DOWNLOAD);
                    LocalBookActivity.notifyAdapterChanged();
                    return;
                }
                // Use the first non-empty download address
                String url = metadata.getLabel();
                url = url.isEmpty() ? metadata.getHint() : url;
                url = url.isEmpty() ? metadata.getNote() : url;
                MyApp.executor.execute(new StartDownloadTask(this, url));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on a non-200 code or on any exception while parsing, saving or queueing, so the
        // tile can be tapped again.
        book.setState(Book.DownloadState.CLICK_TO_DOWNLOAD);
        LocalBookActivity.notifyAdapterChanged();
    }
}

/*
 * Binds the static LocalBookActivity.bookList to grid cells: each cell shows a cover, a title, an
 * edition and trial, update and follow-read badges, plus a round progress bar over a mask. The
 * bar's label and fill come from the book's state and, while downloading, from FileDownloader's
 * status and byte counts. The adapter keeps no copy of the list, so getCount, getItem, getItemId
 * and getView all read the same shared list. getView reuses recycled cells, so each branch sets
 * every view that a previous book may have changed.
 */
package com.mivibex.langsong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppContext;
import app.config.FileUtils;
import app.imageloader.ImageLoader2;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.view.RoundProgressBar;

import java.io.File;

public class LocalBookGridAdapter extends BaseAdapter {
    /**
     * Used to inflate cells and resolve label strings.
     */
    Context context = null;

    public LocalBookGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return LocalBookActivity.bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return LocalBookActivity.bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return LocalBookActivity.bookList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Book book;
        ImageView coverImage;
        TextView titleText;
        RelativeLayout layout;
        // cover is 28% of the screen width with a 0.7 width/height ratio
        int ww = (int) (((double) LocalBookActivity.screenWidth) * 0.28d);
        // Example: screenWidth 1080 gives ww = (int) 302.4 = 302 and wh = (int) (302 / 0.7) =
        // (int) 431.4 = 431.
        int wh = (int) (((double) ww) / 0.7d);
        // The cover is sized only when a cell is inflated; recycled cells keep the size from their
        // first inflation.
        if (view == null) {
            // Because the parent is null, the root's XML layout params are dropped and the grid
            // applies its own.
            layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.local_book_list_grid_item, null);
            coverImage = layout.findViewById(R.id.image_cover);
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            coverParams.width = ww;
            coverParams.height = wh;
            coverImage.setLayoutParams(coverParams);
        } else {
            layout = (RelativeLayout) view;
            coverImage = layout.findViewById(R.id.image_cover);
        }
        titleText = layout.findViewById(R.id.text_title);
        TextView subtitleText = layout.findViewById(R.id.text_edition);
        TextView tryText = layout.findViewById(R.id.text_have_a_try);
        TextView updateText = layout.findViewById(R.id.text_update);
        View progressBarMaskImg = layout.findViewById(R.id.download_mask);
        RoundProgressBar progressBar = layout.findViewById(R.id.roundProgressBar);
        // A position past the end of the list leaves book null, so the recycled cell is returned
        // with its old content.
        if (position < LocalBookActivity.bookList.size()) {
            book = LocalBookActivity.bookList.get(position);
            tryText.setText(R.string.have_a_try);
            // The trial badge is shown only for books that are not the full version.
            tryText.setVisibility(book.isFullVersion() ? View.GONE : View.VISIBLE);
            // The update badge needs all three: a parent exists, the parent's update time is
            // strictly later, and the parent's minVersion is at most the installed versionCode.
            // For example, minVersion 12 with versionCode 11 hides it.
            boolean isUpdateBook = book.getParent() != null && book.getParent().getUpdateTime().after(book.getUpdateTime()) && book.getParent().getMinVersion() <= AppContext.getPackageInfo().versionCode;
            updateText.setVisibility(isUpdateBook ? View.VISIBLE : View.GONE);
            // The tag holds the same download id passed to every downloader call below.
            progressBar.setTag(book.getDownloadId());
            switch (book.getState()) {
                case DOWNLOADING:
                    // A DOWNLOADING book whose download id is 0 skips to the download_failed label
                    // below.
                    if (book.getDownloadId() != 0) {
                        FileDownloader downloader = FileDownloader.getImpl();
                        // When the service is not connected, the bar shows paused and bindService is called. Max
                        // and progress are left as the view last held them.
                        if (!downloader.isServiceConnected()) {
                            progressBar.setText(this.context.getString(R.string.paused));
                            downloader.bindService();
                            progressBar.setVisibility(View.VISIBLE);
                            progressBarMaskImg.setVisibility(View.VISIBLE);
                            break;
                        }
                        // The status lookup takes both the download id and the zip path that
                        // LocalBookActivity derives for this book.
                        byte status = downloader.getStatus(book.getDownloadId(), LocalBookActivity.getDownloadZipPath(book));
                        // Max and fill are the downloader's total and downloaded bytes for this
                        // id.
                        progressBar.setMax(downloader.getTotal(book.getDownloadId()));
                        progressBar.updateProgress(downloader.getSoFar(book.getDownloadId()), false);
                        // status picks only the label; warn and unlisted statuses leave the previous
                        // text on the bar.
                        switch (status) {
                            case FileDownloadStatus.warn:
                                break;
                            case FileDownloadStatus.completed:
                                // finished downloading, the archive may still be unpacking
                                if (book.getUnzipTask() != null) {
                                    // Forcing 100 of 100 shows a full bar while unpacking. If no
                                    // unzip task exists, the byte counts and the previous label
                                    // stay.
                                    progressBar.setMax(100L);
                                    progressBar.setProgress(100L);
                                    progressBar.setText(this.context.getString(R.string.unziping));
                                }
                                break;
                            case FileDownloadStatus.paused:
                            case FileDownloadStatus.error:
                                progressBar.setText(this.context.getString(R.string.paused));
                                break;
                            case FileDownloadStatus.pending:
                            case FileDownloadStatus.toLaunchPool:
                            case FileDownloadStatus.toFileDownloadService:
                                progressBar.setText(this.context.getString(R.string.pending));
                                break;
                            case FileDownloadStatus.progress:
                                // progress clears any label carried over from a recycled view.
                                progressBar.setText(null);
                                break;
                            default:
                                break;
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        progressBarMaskImg.setVisibility(View.VISIBLE);
                        break;
                    }
                    // Only a DOWNLOADING book with download id 0 reaches this line.
                    progressBar.setText(this.context.getString(R.string.download_failed));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBarMaskImg.setVisibility(View.VISIBLE);
                    break;
                case CLICK_TO_DOWNLOAD:
                    // CLICK_TO_DOWNLOAD and INIT reset the fill to zero, but ERROR below keeps
                    // whatever fill the recycled bar held.
                    progressBar.setProgress(0L);
                    progressBar.setText(this.context.getString(R.string.download));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBarMaskImg.setVisibility(View.VISIBLE);
                    break;
                case INIT:
                    progressBar.setProgress(0L);
                    progressBar.setText(this.context.getString(R.string.init));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBarMaskImg.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    progressBar.setText(this.context.getString(R.string.error));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBarMaskImg.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Any other state hides both the bar and its mask.
                    progressBarMaskImg.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        } else {
            book = null;
        }
        if (book != null) {
            // The local cover path is downloadRootDir, then the book id, then the file name that
            // FileUtils derives from the cover URL.
            File file = new File(LocalBookActivity.downloadRootDir + File.separator + book.getId() + File.separator + FileUtils.getFileName(book.getCoverUrl()));
            titleText.setText(book.getTitle());
            subtitleText.setText(book.getEdition());
            // The loader gets both the remote cover URL and that local file.
            ImageLoader2.getInstance(AppContext.context).display(book.getCoverUrl(), coverImage, 0, 0, file, null);
            // The follow-read badge shows only when getFollowRead() is exactly 1; every other
            // value hides it.
            layout.findViewById(R.id.text_follow_read).setVisibility(book.getFollowRead() == 1 ? View.VISIBLE : View.GONE);
        }
        return layout;
    }
}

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

import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.view.RoundProgressBar;

import java.io.File;

public class LocalBookGridAdapter extends BaseAdapter {
    Context context = null;

    public LocalBookGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Rows come from the static list in LocalBookActivity. Changes to it must be followed by
        // notifyDataSetChanged.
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
        Context context;
        int i;
        RelativeLayout layout;
        // cover is 28% of the screen width with a 0.7 width/height ratio
        int ww = (int) (((double) LocalBookActivity.screenWidth) * 0.28d);
        // With a 1080-pixel screen, ww = 302 (302.4 truncated) and wh = 431 (431.4 truncated).
        int wh = (int) (((double) ww) / 0.7d);
        // Cover size is applied only when the view is inflated. Recycled views keep the size
        // computed at that time.
        if (view == null) {
            // With a null parent, the layout_* attributes on the item's root element are dropped.
            layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.local_book_list_grid_item, null);
            coverImage = (ImageView) layout.findViewById(R.id.image_cover);
            RelativeLayout.LayoutParams cover_rllp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            cover_rllp.width = ww;
            cover_rllp.height = wh;
            coverImage.setLayoutParams(cover_rllp);
        } else {
            layout = (RelativeLayout) view;
            coverImage = (ImageView) layout.findViewById(R.id.image_cover);
        }
        titleText = (TextView) layout.findViewById(R.id.text_title);
        TextView subtitleText = (TextView) layout.findViewById(R.id.text_edition);
        TextView tryText = (TextView) layout.findViewById(R.id.text_have_a_try);
        TextView updateText = (TextView) layout.findViewById(R.id.text_update);
        View progressBarMaskImg = layout.findViewById(R.id.download_mask);
        RoundProgressBar progressBar = (RoundProgressBar) layout.findViewById(R.id.roundProgressBar);
        // Guards against a position past the end of the shared list. In that case book stays null,
        // nothing is rebound, and a recycled view keeps its previous book's content.
        if (position < LocalBookActivity.bookList.size()) {
            book = LocalBookActivity.bookList.get(position);
            tryText.setText(R.string.have_a_try);
            // 8 and 0 are View.GONE and View.VISIBLE.
            tryText.setVisibility(book.isFullVersion() ? 8 : 0);
            // The update badge needs a newer parent, and the parent's minimum version code must
            // not exceed the installed versionCode.
            boolean isUpdateBook = book.getParent() != null && book.getParent().getUpdateTime().after(book.getUpdateTime()) && book.getParent().getMinVersion() <= AppContext.getPackageInfo().versionCode;
            updateText.setVisibility(isUpdateBook ? 0 : 8);
            // The tag holds the same progress value passed to every m call below.
            progressBar.setTag(Integer.valueOf(book.getProgress()));
            switch (book.getState()) {
                case DOWNLOADING:
                    // A DOWNLOADING book whose progress is 0 skips to the download_failed label
                    // below.
                    if (book.getProgress() != 0) {
                        boolean bHasCache;
                        FileDownloader m = FileDownloader.getImpl();
                        bHasCache = m.isServiceConnected();
                        // When the service is not connected, the bar shows paused and bindService is called. Max
                        // and progress are left as the view last held them.
                        if (!bHasCache) {
                            progressBar.setText(this.context.getString(R.string.paused));
                            m.bindService();
                            progressBar.setVisibility(0);
                            progressBarMaskImg.setVisibility(0);
                            break;
                        }
                        byte s2 = m.getStatus(book.getProgress(), LocalBookActivity.getDownloadZipPath(book));
                        long size = m.getTotal(book.getProgress());
                        progressBar.setMax(size);
                        progressBar.updateProgress(m.getSoFar(book.getProgress()), false);
                        // s2 picks only the label; -4 and unlisted values leave the previous text
                        // on the bar.
                        switch (s2) {
                            case (byte) -4:
                                break;
                            case (byte) -3:
                                // finished downloading, the archive may still be unpacking
                                if (book.getCategory() != null) {
                                    progressBar.setMax(100L);
                                    progressBar.setProgress(100L);
                                    context = this.context;
                                    i = R.string.unziping;
                                    progressBar.setText(context.getString(i));
                                }
                                break;
                            case (byte) -2:
                            case (byte) -1:
                                context = this.context;
                                i = R.string.paused;
                                progressBar.setText(context.getString(i));
                                break;
                            case (byte) 1:
                            case (byte) 10:
                            case (byte) 11:
                                context = this.context;
                                i = R.string.pending;
                                progressBar.setText(context.getString(i));
                                break;
                            case (byte) 3:
                                // Status 3 clears any label carried over from a recycled view.
                                progressBar.setText(null);
                                break;
                            default:
                                break;
                        }
                        progressBar.setVisibility(0);
                        progressBarMaskImg.setVisibility(0);
                        break;
                    }
                    context = this.context;
                    i = R.string.download_failed;
                    progressBar.setText(context.getString(i));
                    progressBar.setVisibility(0);
                    progressBarMaskImg.setVisibility(0);
                    break;
                case CLICK_TO_DOWNLOAD:
                    // Resets progress so a recycled bar does not show another book's value.
                    progressBar.setProgress(0L);
                    context = this.context;
                    i = R.string.download;
                    progressBar.setText(context.getString(i));
                    progressBar.setVisibility(0);
                    progressBarMaskImg.setVisibility(0);
                    break;
                case INIT:
                    progressBar.setProgress(0L);
                    context = this.context;
                    i = R.string.init;
                    progressBar.setText(context.getString(i));
                    progressBar.setVisibility(0);
                    progressBarMaskImg.setVisibility(0);
                    break;
                case ERROR:
                    context = this.context;
                    i = R.string.error;
                    progressBar.setText(context.getString(i));
                    progressBar.setVisibility(0);
                    progressBarMaskImg.setVisibility(0);
                    break;
                // Other states hide both the bar and its mask.
                default:
                    progressBarMaskImg.setVisibility(8);
                    progressBar.setVisibility(8);
                    break;
            }
        } else {
            book = null;
        }
        if (book != null) {
            // Local cover path is downloadRootDir/<id>/<cover file name>, e.g. id 12 with
            // ".../cover.jpg" gives downloadRootDir/12/cover.jpg.
            File file = new File(LocalBookActivity.downloadRootDir + File.separator + book.getId() + File.separator + FileUtils.getFileName(book.getCoverUrl()));
            titleText.setText(book.getTitle());
            subtitleText.setText(book.getEdition());
            ImageLoader2 finalBitmap = ImageLoader2.getInstance(AppContext.context);
            String coverUrl = book.getCoverUrl();
            ImageView imageView = coverImage;
            finalBitmap.display(coverUrl, imageView, 0, 0, file, null);
            // The follow-read label shows only when getFollowRead() is exactly 1.
            layout.findViewById(R.id.text_follow_read).setVisibility(book.getFollowRead() == 1 ? 0 : 8);
        }
        return layout;
    }
}

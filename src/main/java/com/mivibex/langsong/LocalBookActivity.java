/*
 * Shows the grid of local and downloaded books, backed by the process-wide static bookList. The
 * loaders fill that list from book.probuf or book_info.json files under bookRootDir and
 * downloadRootDir, and the click handlers, the download listener and the server callbacks all
 * change it. Each book's download id and sort index are kept in shared preferences, keyed by book
 * number, so running downloads and the order survive a restart. Background code reaches the live
 * screen through the static instance and posts adapter updates through handler. Collected-resource
 * broadcasts lead to refreshBooks, which merges the server's collection into the list and drops
 * uninstalled books that are no longer collected.
 */
package com.mivibex.langsong;

import androidx.core.view.ViewCompat;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppContext;
import app.config.ScreenUtils;
import app.config.StringUtils;
import app.core.common.util.EncodeUtils;
import app.config.FileUtils;
import app.config.TimeConstants;
import app.config.ToastUtils;
import media.feed.proto.ApiResponse;
import app.core.proto.model.BookList;
import media.feed.proto.Detail;
import media.feed.proto.FeedItem;
import app.core.proto.model.TokenResponse;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.DownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import com.mivibex.langsong.base.CaptchaActivity;
import com.mivibex.langsong.data.AppConfig;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.data.CallTask;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;
import com.mivibex.langsong.download.DownloadNotification;
import com.mivibex.langsong.server.ApiCallback;
import com.mivibex.langsong.server.ApiErrorCallback;
import com.mivibex.langsong.server.ResApi;
import com.mivibex.langsong.server.ResultObserver;
import com.mivibex.langsong.server.UserApiHolder;
import com.mivibex.langsong.view.BannerLoader;
import com.mivibex.langsong.view.RateDialog;
import com.mivibex.langsong.view.RoundProgressBar;
import com.google.android.material.appbar.AppBarLayout;
import com.youth.banner.Banner;

import java.io.File;
import java.io.FileInputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalBookActivity extends CaptchaActivity {

    /**
     * Set in onCreate only after the directory check passes; the static helpers and the download
     * listener do nothing while it is null.
     */
    public static LocalBookActivity instance;
    /**
     * The three roots are assigned outside this class; onCreate treats a downloadRootDir shorter
     * than 10 characters as not yet set. Per-book paths are built as root, separator, book number,
     * separator.
     */
    public static String bookRootDir = "";
    public static String downloadRootDir = "";
    public static String storagePath = "";
    public static int screenWidth;
    public static JSONArray bannerData;
    /**
     * Shared by every instance and thread here; grid positions are used directly as indices into
     * it, and loadAllBooks fills it only while it is empty.
     */
    public static ArrayList<Book> bookList = new ArrayList<>(20);
    /**
     * One listener for every download task, so its callbacks find the matching tile by task id
     * rather than holding a reference to a view.
     */
    static BookDownloadListener downloadListener = new BookDownloadListener(new FileDownloadNotificationHelper<>());
    /**
     * Created on the thread that builds the activity; notifyAdapterChanged posts through it so
     * worker threads never touch the adapter directly.
     */
    public Handler handler = new Handler();
    View addBookButton;
    private Banner banner;
    private GridView bookGrid;
    private LocalBookGridAdapter bookAdapter;
    /**
     * selectedBookId and selectedPosition are captured when the context menu is built and read
     * back in onContextItemSelected.
     */
    private long selectedBookId = -1;
    private int selectedPosition = -1;
    private View toolbarTitle;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by the NEED_REFRESH broadcast and cleared by refreshBooks, which shows the not-collected
     * toast only when this flag was set.
     */
    private boolean needCollectRefresh = false;

    // Book database password = the app's package name (the SQLCipher stand-in opens the file without it).
    public static Object getDbPassword() {
        return AppContext.context.getPackageName();
    }

    /**
     * Uses instance, so it needs an activity that has passed onCreate.
     */
    public static void openDownloadPage() {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(AppConfig.getDownloadUrl()));
        instance.startActivity(myIntent);
    }

    /**
     * Can be called from any thread, since the adapter refresh runs later on handler's thread;
     * calls made while instance is null are dropped.
     */
    public static void notifyAdapterChanged() {
        if (instance != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    instance.bookAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public static void showOverlay() {
        if (instance != null) {
            RateDialog.showRateDialog(instance);
        }
    }

    /**
     * Applies the mobile-network preference again to downloads already running. A true preference
     * allows mobile data, so wifiRequired is its negation, and the default false means Wi-Fi only.
     * Books with download id 0, or whose running task is not a DownloadTask, are left alone.
     */
    public static void applyMobileNetworkSetting() {
        for (Book book : bookList) {
            if (book.getDownloadId() != 0) {
                BaseDownloadTask.IRunningTask task = FileDownloadList.getImpl().get(book.getDownloadId());
                if (task instanceof DownloadTask) {
                    ((DownloadTask) task).setWifiRequired(!AppContext.preferences.getBoolean(MyApp.instance.getString(R.string.pref_key_mobel_network_download), false));
                }
            }
        }
    }

    /**
     * Rebuilds one Book from each subdirectory's book.probuf; directories without that file are
     * skipped. A book that is already in the list is not added again. Progress is reported in
     * finally, so failed entries still count: with 4 directories the callback gets 25, 50, 75 and
     * 100.
     */
    static void loadDownloadedBooks(ProgressCallback callback) {
        File books = new File(downloadRootDir);
        String[] bookIds = books.list();
        if (bookIds == null) {
            return;
        }
        for (int i = 0; i < bookIds.length; i++) {
            try {
                byte[] protoBytes = FileUtils.readFile(books + File.separator + bookIds[i] + File.separator + "book.probuf");
                if (protoBytes == null) {
                    continue;
                }
                FeedItem protoBook = FeedItem.parseBytes(protoBytes);
                Book book = new Book(protoBook);
                if (!bookList.contains(book)) {
                    // A stored id of 0 means no download is in progress for this book.
                    book.setDownloadId(AppContext.preferences.getInt("com.mivibex.zixibox.Book.PREF_KEY_DOWNLOAD_ID" + book.getBookNumber(), 0));
                    Book.DownloadState state;
                    if (book.getDownloadId() != 0) {
                        state = Book.DownloadState.DOWNLOADING;
                    } else {
                        // The path is reset only for books that are not downloading;
                        // isLibraryInstalled then decides between FINISH and CLICK_TO_DOWNLOAD.
                        book.setPath(downloadRootDir + File.separator + book.getBookNumber() + File.separator);
                        state = book.isLibraryInstalled() ? Book.DownloadState.FINISH : Book.DownloadState.CLICK_TO_DOWNLOAD;
                    }
                    book.setState(state);
                    book.setSortIndex(AppContext.preferences.getInt("com.mivibex.zixibox.Book.PREF_KEY_SORT_INDEX" + book.getBookNumber(), 0));
                    bookList.add(book);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (callback != null) {
                    callback.onProgress((float) (i + 1) / bookIds.length * 100);
                }
            }
        }
    }

    /**
     * Unpacks a completed download exactly once per book. The non-null unzip task works as a guard
     * against repeated completed callbacks, and static synchronization makes the check-and-set
     * atomic.
     */
    private static synchronized void finishDownload(BaseDownloadTask task) {
        final Book book = (Book) task.getTag();
        if (book.getUnzipTask() != null) {
            return;
        }
        book.setUnzipTask(new CallTask());
        book.getUnzipTask().execute(new Callable[]{new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The zip is unpacked into the book's own directory; anything under assets/book is
                // then moved up one level into that directory.
                FileUtils.unzip(downloadRootDir + File.separator + book.getBookNumber()
                        + File.separator + "download.zip", downloadRootDir
                        + File.separator + book.getBookNumber());
                File assets = new File(downloadRootDir + File.separator + book.getBookNumber()
                        + File.separator + "assets" + File.separator + "book");
                if (assets.exists()) {
                    for (File f : assets.listFiles()) {
                        f.renameTo(new File(downloadRootDir + File.separator + book.getBookNumber()
                                + File.separator + f.getName()));
                    }
                }
                // The downloader's record is dropped and the stored id reset to 0 only after
                // unpacking, so a restart in between still sees the book as DOWNLOADING.
                FileDownloader.getImpl().clear(book.getDownloadId(),
                        LocalBookActivity.getDownloadZipPath(book));
                book.setDownloadId(0);
                book.setPath(downloadRootDir + File.separator + book.getBookNumber() + File.separator);
                // The result depends only on isLibraryInstalled: a finished download that did not
                // produce an installed library shows as ERROR.
                book.setState(book.isLibraryInstalled() ?
                        Book.DownloadState.FINISH : Book.DownloadState.ERROR);
                SharedPreferences.Editor editor = AppContext.preferences.edit();
                editor.putInt("com.mivibex.zixibox.Book.PREF_KEY_DOWNLOAD_ID" + book.getBookNumber(), 0);
                editor.apply();
                notifyAdapterChanged();
                // Releasing the guard last lets a later redownload of the same book unpack again.
                book.setUnzipTask(null);
                return true;
            }
        }});
    }

    /**
     * Runs once per process, while bookList is empty. Local books load first, so a downloaded copy
     * equal to one already added is skipped. Only the downloaded scan reports progress. After
     * sorting, sort indices are renumbered 0..n-1 and saved so the stored order matches the list.
     */
    public static synchronized void loadAllBooks(ProgressCallback callback) {
        if (bookList.size() != 0) {
            return;
        }
        loadLocalBooks(null);
        loadDownloadedBooks(callback);
        Collections.sort(bookList);
        SharedPreferences.Editor editor = AppContext.preferences.edit();
        for (int i = 0; i < bookList.size(); i++) {
            bookList.get(i).setSortIndex(i);
            editor.putInt("com.mivibex.zixibox.Book.PREF_KEY_SORT_INDEX" + bookList.get(i).getBookNumber(), i);
        }
        editor.apply();
    }

    /**
     * Needs free space of twice the data size plus 100 MiB: for 500 MiB that is 1100 MiB. The int
     * block values are widened to long before multiplying, which keeps large volumes from
     * overflowing. With too little space it only shows a toast and leaves the state unchanged.
     */
    private synchronized void checkDiskSpaceAndDownload(final Book book) {
        StatFs statFs = new StatFs(storagePath);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        final long availSize = availableBlocks * blockSize;
        if (availSize < ((book.getDataSize() * 2) + (100 * 1024 * 1024))) {
            ToastUtils.postShort(R.string.insufficient_disk_space);
        } else {
            // INIT is shown before the metadata request; BookInfoCallback receives the same block
            // counts so it can check again against the size the server reports.
            book.setState(Book.DownloadState.INIT);
            notifyAdapterChanged();
            ResApi.companion.getUserRes(this, book.getServerId()).subscribe(new BookInfoCallback(this, book, availableBlocks, blockSize));
        }
    }

    /**
     * The single place the zip path is built; StartDownloadTask writes here and finishDownload and
     * the clear calls read the same path.
     */
    public static String getDownloadZipPath(Book book) {
        return downloadRootDir + File.separator + book.getBookNumber() + File.separator + "download.zip";
    }

    /**
     * Like loadDownloadedBooks, but falls back to book_info.json when book.probuf is missing. The
     * path uses the directory name rather than the book number, and FINISH depends on
     * libBookFunction.so being present rather than on isLibraryInstalled.
     */
    static void loadLocalBooks(ProgressCallback callback) {
        File books = new File(bookRootDir);
        String[] bookIds = books.list();
        if (bookIds == null) {
            return;
        }
        for (int i = 0; i < bookIds.length; i++) {
            try {
                Book book = null;
                byte[] protoBytes = FileUtils.readFile(books + File.separator + bookIds[i] + File.separator + "book.probuf");
                if (protoBytes == null) {
                    File jsonFileBook = new File(books + File.separator + bookIds[i] + File.separator + "book_info.json");
                    if (jsonFileBook.exists() && !jsonFileBook.isDirectory()) {
                        FileInputStream stream = new FileInputStream(jsonFileBook);
                        String json = StringUtils.readAll(stream);
                        stream.close();
                        book = Book.FACTORY.fromJson(new JSONObject(json));
                    }
                } else {
                    FeedItem protoBook = FeedItem.parseBytes(protoBytes);
                    book = new Book(protoBook);
                }
                if (book != null && !bookList.contains(book)) {
                    book.setDownloadId(AppContext.preferences.getInt("com.mivibex.zixibox.Book.PREF_KEY_DOWNLOAD_ID" + book.getBookNumber(), 0));
                    Book.DownloadState state;
                    if (book.getDownloadId() != 0) {
                        state = Book.DownloadState.DOWNLOADING;
                    } else {
                        book.setPath(bookRootDir + File.separator + bookIds[i] + File.separator);
                        state = new File(book.getPath() + "libBookFunction.so").exists() ?
                                Book.DownloadState.FINISH : Book.DownloadState.CLICK_TO_DOWNLOAD;
                    }
                    book.setState(state);
                    book.setSortIndex(AppContext.preferences.getInt("com.mivibex.zixibox.Book.PREF_KEY_SORT_INDEX" + book.getBookNumber(), 0));
                    bookList.add(book);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (callback != null) {
                    callback.onProgress((float) (i + 1) / bookIds.length * 100);
                }
            }
        }
    }

    /**
     * Handles the four actions onCreate adds; anything else goes to the base class.
     */
    @Override
    public void onBroadcast(@Nullable Context context, @Nullable Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case DataStore.ACTION_COLLECTED_RES_LOADED:
                refreshBooks();
                break;
            case DataStore.ACTION_PAID_RES_LOADED:
            case ReaderActivity.ACTION_PAY_SUCCESS:
                bookAdapter.notifyDataSetChanged();
                break;
            // Only marks collected data as loaded and sets the flag; the next onStart then calls
            // requestRefresh, and a later COLLECTED_RES_LOADED broadcast runs refreshBooks.
            case "com.mivibex.langsong.data.Data.ACTION_COLLECTED_RES_NEED_REFRESH":
                DataStore.setCollectedLoaded(true);
                needCollectRefresh = true;
                break;
            default:
                super.onBroadcast(context, intent);
        }
    }

    /**
     * Cancels the downloader record if there is one, resets the stored download id, and deletes
     * the whole book directory. removeBook calls it on a worker thread.
     */
    synchronized void deleteBookFiles(final Book book) {
        if (book.getDownloadId() != 0) {
            FileDownloader.getImpl().clear(book.getDownloadId(), getDownloadZipPath(book));
        }
        SharedPreferences.Editor editor = AppContext.preferences.edit();
        editor.putInt("com.mivibex.zixibox.Book.PREF_KEY_DOWNLOAD_ID" + book.getBookNumber(), 0);
        editor.apply();
        FileUtils.deleteRecursively(new File(book.getPath()));
    }

    /**
     * For each list entry with the response's book number, it links the server copy as parent and
     * reports true when the server's update time is newer (local 1000 against server 2000 gives
     * true). A differing version or sort index is adopted and written to book.probuf under
     * downloadRootDir.
     */
    boolean mergeBookData(Book response, boolean preserveUnzipTask) {
        boolean needReload = false;
        for (Book b : bookList) {
            if (b.getBookNumber() == response.getBookNumber()) {
                if (preserveUnzipTask) {
                    // Carrying the running unzip task over keeps finishDownload's guard in place
                    // if the server copy is later used for a download.
                    response.setUnzipTask(b.getUnzipTask());
                }
                b.setParent(response);
                if (b.getUpdateTime().getTime() < response.getUpdateTime().getTime()) {
                    needReload = true;
                }
                if (b.getVersion() != response.getVersion() ||
                        b.getSortIndex() != response.getSortIndex()) {
                    b.setVersion(response.getVersion());
                    b.setSortIndex(response.getSortIndex());
                    FileUtils.writeFile(b.toProto().toByteArray(),
                            downloadRootDir + File.separator + response.getBookNumber()
                                    + File.separator + "book.probuf");
                }
            }
        }
        return needReload;
    }


    /**
     * Blocks adding a book when the installed version code is below the required one. Otherwise it
     * asks for storage permission and, once the permission flow finishes, opens WebActivity;
     * closing or denying does nothing.
     */
    public void addBook(View view) {
        if (AppConfig.getRequiredVersionCode() > AppContext.getPackageInfo().versionCode) {
            showVersionTooLowDialog();
            return;
        }
        ArrayList<me.weyye.hipermission.PermissionItem> permissions = new ArrayList<>(5);

        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.permission_storage), R.drawable.permission_ic_storage));
        me.weyye.hipermission.HiPermission permissionRequest = me.weyye.hipermission.HiPermission.create(this);
        permissionRequest.animStyle(R.style.PermissionAnimFade);
        permissionRequest.permissions(permissions);
        permissionRequest.checkMutiPermission(new me.weyye.hipermission.PermissionCallback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(LocalBookActivity.this, WebActivity.class);
                intent.putExtra("com.mivibex.langsong.WebActivity.EXTRA_URL", "https://downloads.example/v1/download.html");
                startActivity(intent);
            }

            @Override
            public void onGuarantee(String permission, int position) {
            }

            @Override
            public void onDeny(String permission, int position) {
            }
        });
    }

    /**
     * Removes the entry and refreshes the grid at once. When logged in, it also un-collects the
     * book on the server, ignoring the result and only printing errors. File deletion runs on a
     * new thread so the UI thread is not held up by a recursive delete.
     */
    void removeBook(int position) {
        final Book book = bookList.remove(position);
        if (DataStore.getCurrentUser() != null) {
            ResApi.companion.changeCollectState(this, book.getBookNumber(), false).subscribe(data -> { }, Throwable::printStackTrace);
        }
        bookAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteBookFiles(book);
            }
        }).start();
    }

    /**
     * Searches only the grid's attached children; positions that are off screen give null from
     * getChildAt and are skipped. Each bar's tag must be an Integer download id. Any exception,
     * such as a bar with a missing tag, ends the search with null.
     */
    RoundProgressBar findProgressBarByDownloadId(int downloadId) {
        RoundProgressBar progressBar;
        try {
            int count = bookGrid.getCount();
            for (int i = 0; i < count; i++) {
                if (bookGrid.getChildAt(i) != null) {
                    progressBar = (RoundProgressBar) bookGrid.getChildAt(i).findViewById(R.id.roundProgressBar);
                    if (progressBar != null && (int) progressBar.getTag() == downloadId) {
                        return progressBar;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_main);
    }

    /**
     * Item 1 deletes the book. Item 2 re-downloads it or updates it to the server copy, and all of
     * that runs on a background thread. Returning false lets other handlers still see the
     * selection.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final Book book = bookList.get(selectedPosition);
        switch (item.getItemId()) {
            case 1:
                removeBook(selectedPosition);
                break;
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (book.getDownloadId() != 0) {
                                FileDownloader.getImpl().clear(book.getDownloadId(),
                                        getDownloadZipPath(book));
                            }
                            SharedPreferences.Editor editor = AppContext.preferences.edit();
                            editor.putInt("com.mivibex.zixibox.Book.PREF_KEY_DOWNLOAD_ID" + book.getBookNumber(), 0);
                            editor.apply();
                            // The directory is deleted and then recreated if needed, so
                            // book.probuf below has a directory to go into and no old zip is left
                            // behind.
                            FileUtils.deleteRecursively(new File(downloadRootDir + File.separator + selectedBookId));
                            File file = new File(downloadRootDir + File.separator + book.getBookNumber());
                            if (file.exists()) {
                                if (file.isDirectory()) {
                                    File downloadZip = new File(downloadRootDir + File.separator +
                                            book.getBookNumber() + File.separator + "download.zip");
                                    if (downloadZip.exists()) {
                                        downloadZip.delete();
                                    }
                                } else {
                                    file.delete();
                                    file.mkdirs();
                                }
                            } else {
                                file.mkdirs();
                            }
                            // The parent set by mergeBookData holds the server's data; without one
                            // the book re-downloads itself.
                            Book downloadBook = book.getParent() == null ? book : book.getParent();
                            FileUtils.writeFile(downloadBook.toProto().toByteArray(),
                                    downloadRootDir + File.separator + downloadBook.getBookNumber()
                                            + File.separator + "book.probuf");
                            downloadBook.setSortIndex(book.getPosition());
                            downloadBook.setState(Book.DownloadState.INIT);
                            // Called from the worker thread; the method is synchronized and only
                            // posts adapter updates.
                            checkDiskSpaceAndDownload(downloadBook);
                            // The same slot is overwritten with the book being downloaded, so the
                            // tile follows its state.
                            bookList.set(downloadBook.getPosition(), downloadBook);
                            notifyAdapterChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These four actions are the ones onBroadcast handles; they are added before
        // super.onCreate runs.
        getReceiverActions().add(DataStore.ACTION_PAID_RES_LOADED);
        getReceiverActions().add(ReaderActivity.ACTION_PAY_SUCCESS);
        getReceiverActions().add(DataStore.ACTION_COLLECTED_RES_LOADED);
        getReceiverActions().add("com.mivibex.langsong.data.Data.ACTION_COLLECTED_RES_NEED_REFRESH");
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Pushes the toolbar below the status bar. Only LinearLayout and FrameLayout
            // parameters get the margin; other layout types are left as they are.
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).topMargin = ScreenUtils.getStatusBarHeight();
            } else if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).topMargin = ScreenUtils.getStatusBarHeight();
            }
            toolbar.setLayoutParams(params);
        }

        addBookButton = findViewById(R.id.fab_add_book);
        AppContext.addNavigationBarMargin(addBookButton);

        toolbarTitle = findViewById(R.id.toolbar_title);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is negative while collapsing, so totalOffset is the app bar
                // height still shown. Under 80dp the title fades in and the banner stops: 40dp
                // left gives alpha 0.5. Above that the title is hidden and the banner plays.
                float totalOffset = appBarLayout.getTotalScrollRange() + verticalOffset;
                if (verticalOffset + appBarLayout.getTotalScrollRange() < ScreenUtils.dpToPx(80.0F)) {
                    toolbarTitle.setAlpha(1 - totalOffset / ScreenUtils.dpToPx(80.0F));
                    banner.stopAutoPlay();
                } else {
                    toolbarTitle.setAlpha(0);
                    banner.startAutoPlay();
                }
            }
        });

        // Without set-up roots this screen cannot find any books, so it hands over to
        // SplashActivity before becoming instance.
        if (downloadRootDir.length() < 10) {
            finish();
            startActivity(new Intent(this, SplashActivity.class));
            return;
        }

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        instance = this;

        PreferenceManager.setDefaultValues(this, R.xml.preference, false);

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(instance, SettingActivity.class));
            }
        });

        // Loads on the UI thread if nothing has filled the list earlier in this process.
        if (bookList.size() == 0) {
            loadAllBooks(null);
        }

        banner = new BannerLoader(this, R.id.banner, bannerData).buildBanner(this);

        if (DataStore.getCurrentUser() != null) {
            fetchUserInfo();
        }

        refreshLayout = findViewById(R.id.swipe_layout);
        // A guest is sent to log in and the spinner stops right away; for a user the spinner is
        // cleared at the end of refreshBooks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (DataStore.getCurrentUser() == null) {
                    startActivity(new Intent(LocalBookActivity.this, LoginActivity.class));
                    refreshLayout.setRefreshing(false);
                } else {
                    requestRefresh();
                }
            }
        });

        bookGrid = findViewById(R.id.grid_booklist);
        bookAdapter = new LocalBookGridAdapter(this);
        bookGrid.setAdapter(bookAdapter);
        ViewCompat.setNestedScrollingEnabled(bookGrid, true);

        bookGrid.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // Positions past the end of bookList get no menu. Delete is always offered. Update
                // or redownload appears only for finished books whose server parent's minimum
                // version and the app's required version are both met by the installed version
                // code.
                if (info.position < bookList.size()) {
                    selectedPosition = info.position;
                    Book book = bookList.get(selectedPosition);
                    selectedBookId = book.getBookNumber();
                    menu.setHeaderTitle(book.toString());
                    menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.delete));
                    if (book.getState() == Book.DownloadState.FINISH
                            && book.getParent() != null && book.getParent().getMinVersion() <= AppContext.getPackageInfo().versionCode
                            && AppConfig.getRequiredVersionCode() <= AppContext.getPackageInfo().versionCode) {
                        int bookSize = Math.round(book.getParent().getDataSize() / (1024 * 1024));
                        // When the parent's size rounds down to 0 MiB, 88 is shown instead.
                        bookSize = bookSize == 0 ? 88 : bookSize;
                        long parentUpdateTime = book.getParent().getUpdateTime().getTime();
                        long updateTime = book.getUpdateTime().getTime();
                        // The label reads update when the server copy is newer and redownload
                        // otherwise.
                        menu.add(Menu.NONE, 2, 1, parentUpdateTime > updateTime ?
                                String.format(getString(R.string.update_book), bookSize) :
                                String.format(getString(R.string.redownload), bookSize));
                    }
                }
            }
        });

        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    if (position >= bookList.size()) {
                        return;
                    }
                    final Book book = bookList.get(position);
                    BaseDownloadTask.IRunningTask task = FileDownloadList.getImpl().get(book.getDownloadId());
                    // For not-finished books with the download service connected: warn or
                    // completed does nothing; paused or error restarts the running DownloadTask;
                    // pending or active states pause it. The fresh check at the end is reached
                    // only when the service is disconnected, the status is INVALID_STATUS, or a
                    // paused or error status has no DownloadTask.
                    switch (book.getState()) {
                        case CLICK_TO_DOWNLOAD:
                        case ERROR:
                        case DOWNLOADING: {
                            if (FileDownloader.getImpl().isServiceConnected()) {
                                byte status = FileDownloader.getImpl().getStatus(book.getDownloadId(), getDownloadZipPath(book));
                                if (status == FileDownloadStatus.warn || status == FileDownloadStatus.completed) {
                                    break;
                                }
                                if (status == FileDownloadStatus.paused || status == FileDownloadStatus.error) {
                                    if (task instanceof DownloadTask) {
                                        ((DownloadTask) task).start();
                                        break;
                                    }
                                } else if (status != FileDownloadStatus.INVALID_STATUS) {
                                    if ((status == FileDownloadStatus.pending || status == FileDownloadStatus.progress
                                            || status == FileDownloadStatus.toLaunchPool || status == FileDownloadStatus.toFileDownloadService)
                                            && task instanceof DownloadTask) {
                                        ((DownloadTask) task).pause();
                                    }
                                    break;
                                }
                            }
                            checkDiskSpaceAndDownload(book);
                            break;
                        }
                        case FINISH: {
                            // A finished book moves to the front and all sort indices are
                            // renumbered and saved, which is why the reader is opened with index
                            // 0.
                            bookList.remove(position);
                            bookList.add(0, book);
                            SharedPreferences.Editor editor = AppContext.preferences.edit();
                            for (int j = 0; j < bookList.size(); j++) {
                                bookList.get(j).setSortIndex(j);
                                editor.putInt("com.mivibex.zixibox.Book.PREF_KEY_SORT_INDEX" + bookList.get(j).getBookNumber(), j);
                            }
                            editor.apply();
                            Intent intent = new Intent(LocalBookActivity.this, ReaderActivity.class);
                            intent.putExtra(ReaderActivity.EXTRA_BOOK_INDEX, 0);
                            startActivity(intent);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs the server check 10 seconds after creation, using whatever books are in the list by
        // then.
        bookGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncBookStatus();
            }
        }, 10000);
        showOverlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Redraws while AppConfig data is not ready. If collected data is marked as loaded, for
     * example after a NEED_REFRESH broadcast, it shows the spinner and asks for a refresh.
     */
    @Override
    protected void onStart() {
        super.onStart();
        banner.startAutoPlay();
        if (!AppConfig.dataReady) {
            bookAdapter.notifyDataSetChanged();
        }
        if (DataStore.isCollectedLoaded()) {
            refreshLayout.setRefreshing(true);
            requestRefresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * Reloads the paid and collected caches and redraws so tiles show this user's access.
     */
    @Override
    public void onUserLogin() {
        DataStore.loadPaidResources();
        DataStore.loadCollectedResources();
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * With the caches empty, refreshBooks drops every uninstalled book and keeps installed ones as
     * not collected.
     */
    @Override
    public void onUserLogout() {
        DataStore.getPaidResources().clear();
        DataStore.getCollectedResources().clear();
        refreshBooks();
    }

    /**
     * Sends the server only the book numbers that are missing from the collected resources, and
     * sends nothing when that set is empty. Each returned book is merged with its unzip task kept.
     * The grid is redrawn only when some server copy is newer.
     */
    void syncBookStatus() {
        final ArrayList<Long> list = new ArrayList<>(bookList.size());
        for (Book b : bookList) {
            if (!b.existsIn(DataStore.getCollectedResources())) {
                list.add(b.getBookNumber());
            }
        }
        if (list.size() > 0) {
            ResApi.companion.getResListByUid(this, list).subscribe(new ApiCallback() {
                @Override
                public void onApiResponse(@NotNull ApiResponse response) {
                    try {
                        if (response.getCode() == 200) {
                            BookList result = BookList.parseFrom(response.getData());
                            boolean needReload = false;
                            for (FeedItem protoBook : result.getBooks()) {
                                needReload |= mergeBookData(new Book(protoBook), true);
                            }
                            if (needReload) {
                                bookAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Adds collected books that are not in the list as CLICK_TO_DOWNLOAD under downloadRootDir and
     * saves their proto; books already present are merged. The list is then sorted and its indices
     * renumbered and saved.
     */
    void refreshBooks() {
        for (Book b : (ArrayList<Book>) (ArrayList) DataStore.getCollectedResources()) {
            if (!b.existsIn(bookList)) {
                b.setState(Book.DownloadState.CLICK_TO_DOWNLOAD);
                b.setPath(downloadRootDir + File.separator + b.getBookNumber() + File.separator);
                bookList.add(b);
                FileUtils.writeFile(b.toProto().toByteArray(), b.getPath() + "book.probuf");
            } else {
                mergeBookData(b, false);
            }
        }

        Collections.sort(bookList);
        SharedPreferences.Editor editor = AppContext.preferences.edit();
        for (int j = 0; j < bookList.size(); j++) {
            bookList.get(j).setSortIndex(j);
            editor.putInt("com.mivibex.zixibox.Book.PREF_KEY_SORT_INDEX" + bookList.get(j).getBookNumber(), j);
        }
        editor.apply();

        boolean hasNotCollected = false;
        // The loop runs backwards so removeBook's index shift never skips an entry; for example,
        // with matches at 0 and 2, index 2 goes first. Installed books that are not collected are
        // kept and only raise the toast flag.
        for (int i = bookList.size() - 1; i >= 0; i--) {
            if (!bookList.get(i).existsIn(DataStore.getCollectedResources())) {
                if (bookList.get(i).isLibraryInstalled()) {
                    hasNotCollected = true;
                } else {
                    removeBook(i);
                }
            }
        }
        bookAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);

        if (needCollectRefresh) {
            needCollectRefresh = false;
            if (hasNotCollected) {
                ToastUtils.showLong(R.string.download_not_collected);
            }
        }
    }

    /**
     * The title adds the installed version name and the message lists the supported versions; the
     * positive button opens the external download page.
     */
    void showVersionTooLowDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.apk_version_too_low) + AppContext.getPackageInfo().versionName);
        builder.setMessage(getString(R.string.apk_version_not_support) + AppConfig.getSupportedVersions());
        builder.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDownloadPage();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    void requestRefresh() {
        DataStore.loadCollectedResources();
    }

    /**
     * On a 200 reply it replaces the current user with the server's details, keeping the old token
     * and expiry, and saves. A sig refresh follows when the stored device info differs from the
     * current one or the last refresh is more than 60 days old; a stored 0 always qualifies.
     * Otherwise onUserLogin runs directly.
     */
    void fetchUserInfo() {
        UserApiHolder.instance.getUserInfo(this).subscribe(new ApiErrorCallback() {
            @Override
            public void onSuccess(@NotNull ApiResponse response) {
                if (response.getCode() == 200) {
                    try {
                        String last = AppContext.preferences
                                .getString("com.mivibex.langsong.data.User.PREF_KEY_DEVICE_INFO", "");
                        User oldUser = DataStore.getCurrentUser();
                        DataStore.setCurrentUser(new User(Detail.parseFrom(response.getData())));
                        DataStore.getCurrentUser().setToken(oldUser.getValidToken());
                        DataStore.getCurrentUser().setExpireTime(oldUser.getExpireTime());
                        DataStore.getCurrentUser().save();
                        long lastSig = AppContext.preferences.getLong("com.mivibex.langsong.LocalBookActivity.PREF_KEY_LAST_REFRESH_SIG_TIME", 0);
                        // Refresh the signature when the device info changed or the last refresh is too old
                        if (!Objects.equals(last, EncodeUtils.encode(ResultObserver.companion.getDeviceInfo().toByteArray()))
                                || System.currentTimeMillis() - lastSig > TimeConstants.dayMillis * 60L) {
                            // The new token and expiry are stored and passed to nativeLogin before
                            // onUserLogin; the time and device info are saved only after a 200
                            // reply, so a failed refresh is tried again next time.
                            UserApiHolder.instance.refreshSig(LocalBookActivity.this)
                                    .subscribe(new ApiErrorCallback() {
                                        @Override
                                        public void onSuccess(@NotNull ApiResponse response) {
                                            if (response.getCode() == 200) {
                                                try {
                                                    TokenResponse resp = TokenResponse.parseFrom(response.getData());
                                                    DataStore.getCurrentUser().setToken(resp.getToken());
                                                    DataStore.getCurrentUser().setExpireTime(resp.getExpireTime());
                                                    DataStore.getCurrentUser().save();
                                                    User.Companion.nativeLogin(DataStore.getCurrentUser().getUserId(),
                                                            DataStore.getCurrentUser().getValidToken());
                                                    onUserLogin();
                                                    AppContext.preferences.edit()
                                                            .putLong("com.mivibex.langsong.LocalBookActivity.PREF_KEY_LAST_REFRESH_SIG_TIME",
                                                                    System.currentTimeMillis()).apply();
                                                    AppContext.preferences.edit().putString("com.mivibex.langsong.data.User.PREF_KEY_DEVICE_INFO",
                                                            EncodeUtils.encode(ResultObserver.companion.getDeviceInfo().toByteArray())).apply();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        } else {
                            onUserLogin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Keeps the notification behaviour through the super calls and also updates the matching
     * tile's progress bar when one is attached. Tiles that are not visible simply get no update.
     */
    static class BookDownloadListener extends FileDownloadNotificationListener {
        public BookDownloadListener(FileDownloadNotificationHelper listener) {
            super(listener);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            if (instance != null) {
                RoundProgressBar bar = instance.findProgressBarByDownloadId(task.getId());
                if (bar != null) {
                    bar.setText(instance.getString(R.string.paused));
                    bar.setMax(totalBytes);
                    bar.invalidate();
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            if (instance != null) {
                RoundProgressBar bar = instance.findProgressBarByDownloadId(task.getId());
                if (bar != null) {
                    // Network-policy and socket failures show as paused with a Wi-Fi toast; other
                    // errors show as failed.
                    if (e instanceof FileDownloadNetworkPolicyException || e instanceof SocketException) {
                        bar.setText(instance.getString(R.string.paused));
                        ToastUtils.postShort(R.string.paused_no_wifi);
                    } else {
                        bar.setText(instance.getString(R.string.download_failed));
                    }
                    bar.invalidate();
                }
            }
            e.printStackTrace();
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            if (instance != null) {
                // Unpacking starts before the bar changes. The bar is shown full with the
                // unzipping label, and finishDownload's notifyAdapterChanged later redraws the
                // tile with its final state.
                finishDownload(task);
                RoundProgressBar bar = instance.findProgressBarByDownloadId(task.getId());
                if (bar != null) {
                    bar.setText(instance.getString(R.string.unziping));
                    bar.setProgress(bar.getMax());
                }
            }
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (instance != null) {
                RoundProgressBar bar = instance.findProgressBarByDownloadId(task.getId());
                if (bar != null) {
                    bar.setText(instance.getString(R.string.pending));
                    bar.setMax(totalBytes);
                    bar.setProgress(soFarBytes);
                }
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (instance != null) {
                RoundProgressBar bar = instance.findProgressBarByDownloadId(task.getId());
                if (bar != null) {
                    bar.setText(null);
                    bar.setMax(totalBytes);
                    bar.setProgress(soFarBytes);
                }
            }
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            // The tag is the Book that StartDownloadTask set, so the notification carries the
            // book's name.
            Book book = (Book) task.getTag();
            return new DownloadNotification(task.getId(), book.getName(), "");
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }
    }

    /**
     * Receives a percentage from 0 to 100 after each directory is scanned.
     */
    public interface ProgressCallback {
        void onProgress(float value);
    }
}

/*
 * Tests the book list screen end to end on the setup AppStart provides. Each test starts the app
 * through its splash and checks what LocalBookActivity shows and does on a first run, on banner
 * taps and rotation, on a long press, after a version sync, on the add button, on a pull to
 * refresh with login, and during a download. Tests change server data through server, and static
 * app state through DataStore, AppConfig and LocalBookActivity.bookList. loggedOut restores the
 * static state after each test, and the version-sync test restores the server's book version
 * itself.
 */
package com.mivibex.langsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.FileUtils;

import com.mivibex.langsong.data.AppConfig;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.server.ResApi;
import com.mivibex.langsong.server.UserApiHolder;
import com.mivibex.langsong.view.BannerLoader;


import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-6 through the app's own start: SplashActivity -> LocalBookActivity. */
public class BookListTest extends AppStart {
    @After
    public void loggedOut() {
        // Runs after every test, whether it passed or not, so a login, collected or paid resources
        // and a raised required version do not carry over into the next test's start.
        DataStore.setCurrentUser(null);
        DataStore.getCollectedResources().clear();
        DataStore.getPaidResources().clear();
        AppConfig.requiredVersionCode = 0;
    }

    private static GridView grid(LocalBookActivity list) {
        return list.findViewById(R.id.grid_booklist);
    }

    private static Book book(long number) {
        // Linear search of the static list by book number; returns null when no entry has that
        // number, as before a collected book has been added.
        for (Book b : LocalBookActivity.bookList) if (b.getBookNumber() == number) return b;
        return null;
    }

    @Test
    public void firstRunCopiesBundledBooksAndShowsBoth() throws Exception {
        LocalBookActivity list = startApp();
        // The first start copies the bundled books into a directory per book number under
        // downloadRootDir.
        assertTrue(new File(LocalBookActivity.downloadRootDir, "100120001/libBookFunction.so").exists());
        assertTrue(new File(LocalBookActivity.downloadRootDir, "100120002/2.db3").exists());
        assertEquals(2, grid(list).getCount());
        List<String> texts = texts(grid(list));
        assertTrue(texts.toString(), texts.contains("Sample Reader One") && texts.contains("Sample Reader Two"));
        assertEquals(Book.DownloadState.FINISH, book(100120001).getState());
        assertEquals(0, book(100120002).getDataType());
    }

    @Test
    public void bannerTapOpensItsLink() throws Exception {
        LocalBookActivity list = startApp();
        // The tap must start a view intent for the banner's link rather than open an app screen.
        list.findViewById(R.id.banner).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://app-server.example/reading-club/index.html", open.getDataString());
    }

    @Test
    public void thirdQuickStartOffersToReloadAllData() throws Exception {
        startApp();
        // A page file of the first book; deleting it leaves that book incomplete on disk.
        File page = new File(LocalBookActivity.downloadRootDir, "100120001/2.db3");
        assertTrue(page.delete());
        // Clearing the static list stands in for a fresh process, as host does, so the next launch
        // reads the books again.
        LocalBookActivity.bookList.clear();
        bookList(launch());
        // The second launch does not restore the file; only the third one, below, offers to
        // reload.
        assertFalse(page.exists());
        LocalBookActivity.bookList.clear();
        Activity splash = launch();
        // On this launch the newest dialog must be the reload offer; the cast fails the test if it
        // is another type of dialog.
        android.app.AlertDialog reload = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(reload.getWindow().getDecorView()).contains(app.getString(R.string.should_reload_all_data)));
        reload.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // bookList picks up the book list once the reload is done, within its limit of 1000
        // rounds.
        bookList(splash);
        assertTrue(page.exists());
        assertEquals(2, LocalBookActivity.bookList.size());
    }

    @Test
    public void bannerShowsOnlyCurrentItemsForThisVersion() throws Exception {
        LocalBookActivity list = startApp();
        // Starts from the bundled notification list and adds three copies of its first entry, each
        // with one field changed: an end time in the past, an app version code of "2,-1", and type
        // 1.
        JSONArray items = new JSONArray(FileUtils.readAsset("config/notification_list.json"));
        String good = items.getJSONObject(0).toString();
        items.put(new JSONObject(good).put("title", "ended").put("end_time", "2021-01-01 00:00:00"))
                .put(new JSONObject(good).put("title", "newer app").put("app_version_code", "2,-1"))
                .put(new JSONObject(good).put("title", "not a banner").put("type", 1));
        // A BannerLoader built directly on these items, not the one the activity made, so only
        // this list decides what is shown.
        View banner = new BannerLoader(list, R.id.banner, items).buildBanner(list);
        Set<String> shown = new HashSet<>();
        // Six 8-second steps of the main looper, 48 s in all, give the banner time to rotate
        // through its pages; the texts from every page seen are pooled.
        for (int i = 0; i < 6; i++) {
            shown.addAll(texts(banner));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        }
        // Exactly the two original titles: none of the three altered copies is ever shown.
        assertEquals(new HashSet<>(Arrays.asList("Join the reading club", "About this app")), shown);
    }

    @Test
    public void deleteFromTheLongPressMenu() throws Exception {
        LocalBookActivity list = startApp();
        Book first = LocalBookActivity.bookList.get(0);
        // Long-pressing the first grid cell opens that book's menu as an AlertDialog list.
        grid(list).getChildAt(0).performLongClick();
        idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.delete), menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        // The deletion is checked by the book's path disappearing, which may happen off the main
        // thread, hence the await.
        assertTrue(await(() -> !new File(first.getPath()).exists()));
        assertFalse(LocalBookActivity.bookList.contains(first));
        assertEquals(1, grid(list).getCount());
    }

    /** Ten seconds after start the list asks the server for its books' versions; a newer copy gets the badge and the update item. */
    @Test
    public void versionSyncMarksANewerServerCopyForUpdate() throws Exception {
        // Raises the server's version of book 10001 so the list's later check finds a newer copy;
        // the returned previous value is put back in finally, so other tests see the server
        // unchanged.
        long old = server.setBookVersion(10001, 1800000000000L);
        try {
            LocalBookActivity list = startApp();
            Book first = book(100120001);
            int position = LocalBookActivity.bookList.indexOf(first);
            assertEquals(View.GONE, grid(list).getChildAt(position).findViewById(R.id.text_update).getVisibility());
            // Moves the main looper's clock past the ten-second delay so the version request goes
            // out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // The sync counts as done when the book gains a parent, the newer copy that replaces
            // it.
            assertTrue(await(() -> first.getParent() != null));
            idle();
            assertEquals(View.VISIBLE, grid(list).getChildAt(position).findViewById(R.id.text_update).getVisibility());
            // With two books the other cell is at 1 - position, and it keeps no badge.
            assertEquals(View.GONE, grid(list).getChildAt(1 - position).findViewById(R.id.text_update).getVisibility());
            grid(list).getChildAt(position).performLongClick();
            idle();
            android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            String update = menu.getListView().getAdapter().getItem(1).toString();
            // The update label carries the size in MB, so only the format's text before "%d MB)"
            // is compared, as a prefix.
            assertTrue(update, update.startsWith(list.getString(R.string.update_book).replace("%d MB)", "")));
            // the new copy takes the book's place in the list; the other book stays
            startDownloadService();
            menu.getListView().performItemClick(null, 1, 0);
            // Done once the parent has taken the book's slot in the list and finished downloading.
            assertTrue(await(() -> LocalBookActivity.bookList.get(position) == first.getParent()
                    && first.getParent().getState() == Book.DownloadState.FINISH));
            assertEquals(2, LocalBookActivity.bookList.size());
            assertEquals(100120002, LocalBookActivity.bookList.get(1 - position).getBookNumber());
        } finally {
            server.setBookVersion(10001, old);
        }
    }

    @Test
    public void addBookBelowTheRequiredVersionShowsTheTooOldDialog() throws Exception {
        LocalBookActivity list = startApp();
        // Set above the installed app's version, so the add button must show the too-old dialog.
        AppConfig.requiredVersionCode = 2;
        list.findViewById(R.id.fab_add_book).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing());
        // The message is the too-low text followed by "1.0".
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(list.getString(R.string.apk_version_too_low) + "1.0"));
        // No WebActivity may have been started instead.
        assertNotEquals(WebActivity.class.getName(), shadowOf(app).getNextStartedActivity());
    }

    private static void assertNotEquals(String unexpected, Intent actual) {
        // Passes when nothing was started or when the started activity is of another class.
        assertTrue(actual == null || !unexpected.equals(actual.getComponent().getClassName()));
    }

    /** A pull on the list: Robolectric draws no frames, so the spinner's end-of-gesture animation never
     * runs; the test fires the layout's refresh listener as that animation's end does. */
    private static void pull(LocalBookActivity list) throws Exception {
        SwipeRefreshLayout layout = list.findViewById(R.id.swipe_layout);
        // The layout's listener is read by reflection because the layout offers no getter for it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets the spinner running first, as a real pull would, before the listener runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /** Logged out, a pull opens LoginActivity; logged in there, a book collected on the server joins the list after a pull. */
    private LocalBookActivity loginAndCollect() throws Exception {
        LocalBookActivity list = startApp();
        // Logged out, the pull starts LoginActivity instead of refreshing.
        pull(list);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Same scheme as signUp but with a 139 prefix; the API takes the number with "86-" in
        // front, the login form takes it without.
        String phone = "139" + (10000000 + System.nanoTime() % 90000000);
        assertEquals(200, call(UserApiHolder.instance.getSmsCode(list, "86-" + phone, 2, null)).getCode());
        // Registration goes through the API directly; only the login itself is done on the screen.
        assertEquals(200, call(UserApiHolder.instance.register(list, "86-" + phone, server.smsCode("86-" + phone, 2), "secret1")).getCode());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.edit_pwd)).setText("secret1");
        screen.findViewById(R.id.button_login).performClick();
        // Login is complete once DataStore holds a current user.
        assertTrue(await(() -> DataStore.getCurrentUser() != null));
        // Collects resource 10009 for this user on the server, so the next pull lists it as book
        // 100120009.
        assertEquals(200, call(ResApi.companion.changeCollectState(list, 10009, true)).getCode());
        pull(list);
        // With a user logged in, the pull now refreshes, and the collected book joins the list.
        assertTrue(await(() -> book(100120009) != null));
        idle();
        return list;
    }

    @Test
    public void pullToRefreshOpensLoginThenAddsTheCollectedBook() throws Exception {
        LocalBookActivity list = loginAndCollect();
        // The collected book is listed but not yet downloaded.
        assertEquals(Book.DownloadState.CLICK_TO_DOWNLOAD, book(100120009).getState());
        assertEquals(3, grid(list).getCount());
        assertTrue(texts(grid(list)).contains("Listening Stand-in"));
        // its cover (90 px wide) comes from the stand-in through the app's image loader
        int position = LocalBookActivity.bookList.indexOf(book(100120009));
        // The cover loads asynchronously, so the test waits until the cell shows a bitmap of that
        // width.
        assertTrue(await(() -> {
            Drawable cover = ((ImageView) grid(list).getChildAt(position).findViewById(R.id.image_cover)).getDrawable();
            return cover instanceof BitmapDrawable && ((BitmapDrawable) cover).getBitmap().getWidth() == 90;
        }));
    }

    @Test
    public void notDownloadedBookDownloadsUnzipsAndBecomesReady() throws Exception {
        LocalBookActivity list = loginAndCollect();
        // Bound before the click, which starts a FileDownloader task.
        startDownloadService();
        Book book = book(100120009);
        int position = LocalBookActivity.bookList.indexOf(book);
        // 50 MiB free is below what the download needs, so the first click only shows a toast.
        setFreeDisk(50L * 1024 * 1024);
        grid(list).performItemClick(grid(list).getChildAt(position), position, 0);
        idle();
        assertEquals(list.getString(R.string.insufficient_disk_space), ShadowToast.getTextOfLatestToast());
        // Restoring 1 GiB lets the second click start the download.
        setFreeDisk(1024L * 1024 * 1024);
        grid(list).performItemClick(grid(list).getChildAt(position), position, 0);
        // FINISH is reached only after both the download and the unzip complete; the files checked
        // next come from the archive.
        assertTrue(await(() -> book.getState() == Book.DownloadState.FINISH));
        assertTrue(new File(LocalBookActivity.downloadRootDir, "100120009/libBookFunction.so").exists());
        assertTrue(new File(LocalBookActivity.downloadRootDir, "100120009/3.db3").exists());
    }
}

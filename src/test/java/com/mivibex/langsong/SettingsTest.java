/*
 * Covers the settings screen, About and the pages it opens, WebActivity with its JavaScript
 * bridge, and the rate prompt, all against an app started through AppStart. Shared static helpers
 * do the navigation. next polls for a started intent, open checks the intent's class and builds
 * that activity, settings reaches the SettingsFragment from the book list, and choose picks a
 * ListPreference entry through its dialog. Outcomes are read back from preferences, DataStore,
 * dialogs, toasts and the shadow application rather than from return values. The Before method
 * syncs the device clock so that date-based logic sees real time.
 */
package com.mivibex.langsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import app.config.AppContext;
import app.core.proto.model.TokenResponse;

import com.google.protobuf.ByteString;
import com.liulishuo.filedownloader.FileDownloadList;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.m.JsBridge;
import com.mivibex.langsong.server.UserApiHolder;

import media.feed.proto.Detail;
import media.feed.proto.UserSigProto;
import media.feed.proto.WebResponseProto;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21-24: settings, About and its pages, the web page's bridge, the rate prompt. */
public class SettingsTest extends AppStart {
    static final String EXTRA_URL = "com.mivibex.langsong.WebActivity.EXTRA_URL";
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000; the L suffix makes the product a long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void wallClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows the date
    }

    static void firstRun(long time) {
        // commit writes synchronously, so the app start that follows already reads the new
        // first-run time.
        AppContext.preferences.edit().putLong("com.mivibex.langsong.MyApp.PREF_KEY_FIRST_RUN_TIME2", time).commit();
    }

    static Intent next() throws InterruptedException {
        Intent intent = null;
        // Idles the main looper and then polls, up to 400 rounds. If no intent has been started
        // after that, assertNotNull fails the test.
        for (int i = 0; i < 400 && intent == null; i++) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the exact intent that was started, so its extras reach it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static SettingActivity.SettingsFragment settings(LocalBookActivity list) throws InterruptedException {
        list.findViewById(R.id.setting).performClick();
        SettingActivity activity = open(SettingActivity.class);
        // The fragment is found in the container through the platform fragment manager.
        return (SettingActivity.SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void choose(ListPreference list, int index) throws InterruptedException {
        list.performClick();
        idle();
        // The ListPreference shows an AlertDialog whose list holds its entries; clicking row index
        // selects that entry's value.
        ListView items = ((android.app.AlertDialog) shown()).getListView();
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        idle();
    }

    static boolean wifiRequired(Book book) {
        // Reads the wifi-required flag from the downloader's own task record for the book's
        // download id. This is the flag the running download obeys, not the stored preference.
        return FileDownloadList.getImpl().get(book.getDownloadId()).getOrigin().isWifiRequired();
    }

    @Test
    public void mobileNetworkDownloadIsConfirmedThenAppliedToDownloads() throws Exception {
        LocalBookActivity list = startApp();
        startDownloadService();
        Book book = LocalBookActivity.bookList.get(0);
        // Port 0 lets the system pick a free port.
        ServerSocket slowServer = new ServerSocket(0); // accepts, never answers: the download stays running
        // The task runs directly on the test thread; the await below then polls until the
        // downloader lists the book's download.
        new StartDownloadTask(new BookInfoCallback(list, book, 0, 0), "http://127.0.0.1:" + slowServer.getLocalPort() + "/book.zip").run();
        assertTrue(await(() -> FileDownloadList.getImpl().get(book.getDownloadId()) != null));
        // The new download is wifi-only while the mobile-network preference is off.
        assertTrue(wifiRequired(book));

        SettingActivity.SettingsFragment settings = settings(list);
        CheckBoxPreference box = settings.findPreference(list.getString(R.string.pref_key_mobel_network_download));
        box.performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) shown()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the confirmation leaves both the box and the running download unchanged.
        assertFalse(box.isChecked());
        assertTrue(wifiRequired(book));

        box.performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) shown()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming both stores the preference and clears the flag on the download that is
        // already running.
        assertTrue(AppContext.preferences.getBoolean(list.getString(R.string.pref_key_mobel_network_download), false));
        assertFalse(wifiRequired(book));

        box.performClick(); // turning it off needs no confirmation
        idle();
        assertTrue(wifiRequired(book));
        slowServer.close();
    }

    static TextView firstLine(View view) {
        // Depth-first search that checks a view before its children and returns the first TextView
        // with non-empty text, or null if there is none.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstLine(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static float readerTextSize(LocalBookActivity list) throws InterruptedException {
        GridView grid = list.findViewById(R.id.grid_booklist);
        // Advances to the first book with data type 1 whose download state is FINISH. The loop has
        // no bound, so the list must contain such a book.
        int position = 0;
        while (LocalBookActivity.bookList.get(position).getDataType() != 1 || LocalBookActivity.bookList.get(position).getState() != Book.DownloadState.FINISH) position++;
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The reader's text size is taken from the first non-empty line inside book_content.
        return firstLine(open(ReaderActivity.class).findViewById(R.id.book_content)).getTextSize();
    }

    @Test
    public void textSizeAndFontReachTheReader() throws Exception {
        LocalBookActivity list = startApp();
        float normal = readerTextSize(list);
        // Before any font choice, the reader uses the platform's default typeface.
        assertSame(Typeface.DEFAULT, ReaderActivity.customTypeface);

        SettingActivity.SettingsFragment settings = settings(list);
        ListPreference size = settings.findPreference(list.getString(R.string.pref_key_text_size));
        ListPreference font = settings.findPreference(list.getString(R.string.pref_key_text_font));
        // Entry 3 of the size list has value 1.5, and that value acts as the factor checked below.
        choose(size, 3);
        assertEquals("1.5", size.getValue());
        assertEquals(size.getEntries()[3].toString(), size.getSummary().toString());
        choose(font, 1);
        assertEquals(font.getEntries()[1].toString(), font.getSummary().toString());

        // The size scales the normal size. For example, a line at 20px before must now measure
        // 30px, within half a pixel.
        assertEquals(normal * 1.5f, readerTextSize(list), 0.5f);
        assertNotSame(Typeface.DEFAULT, ReaderActivity.customTypeface);

        // Choosing the first font entry again brings up a toast saying the font follows the
        // system.
        choose(font, 0);
        assertEquals(list.getString(R.string.font_same_with_system), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingRowsAndAboutRowsOpenTheirScreens() throws Exception {
        SettingActivity.SettingsFragment settings = settings(startApp());
        // The two arrays run in parallel: the preference key at index i must open the screen at
        // index i.
        int[] keys = {R.string.pref_key_user, R.string.pref_key_read_artist, R.string.pref_key_more};
        Class<?>[] screens = {UserActivity.class, ArtistActivity.class, MoreActivity.class};
        for (int i = 0; i < keys.length; i++) {
            settings.findPreference(settings.getString(keys[i])).performClick();
            // ArtistActivity is built so its introduction text can be checked; the other screens
            // only need the started intent's class to match.
            if (screens[i] == ArtistActivity.class) {
                assertTrue(((TextView) open(ArtistActivity.class).findViewById(R.id.text_introduction)).getText().length() > 0);
            } else {
                assertEquals(screens[i].getName(), next().getComponent().getClassName());
            }
        }
        settings.findPreference(settings.getString(R.string.pref_key_about)).performClick();
        AboutActivity about = open(AboutActivity.class);
        assertEquals(AppContext.getPackageInfo().versionName, ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.text_copyright)).getText().toString().contains(String.valueOf(java.time.Year.now().getValue())));

        ListView rows = about.findViewById(R.id.list_about);
        // Row 0 is not clicked. Row 1 opens the store page, and rows 2 to 5 map to pages[row - 2],
        // where null means the disclaimer screen instead of a web page.
        assertEquals(6, rows.getCount());
        // performItemClick takes a null view here, so only the position selects the row.
        rows.performItemClick(null, 1, 0);
        Intent market = next();
        assertEquals("market://details?id=" + about.getPackageName(), market.getDataString());
        String[] pages = {"https://app.helpdesk.example/v1/help/index.html", null,
                "http://vendor.example/policies/agreement/index.html", "http://vendor.example/policies/privacy/index.html"};
        for (int row = 2; row < 6; row++) {
            rows.performItemClick(null, row, 0);
            if (pages[row - 2] == null) {
                assertTrue(((TextView) open(DisclaimerActivity.class).findViewById(R.id.text_disclaimer_content)).getText().length() > 0);
            } else {
                // The URL is read from the shadow WebView as the last one it loaded.
                assertEquals(pages[row - 2], shadowOf(open(WebActivity.class).getWebView()).getLastLoadedUrl());
            }
        }
    }

    static WebActivity web(String url) throws InterruptedException {
        // The page address is passed in through the EXTRA_URL extra.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(EXTRA_URL, url)).setup().get();
        idle();
        return web;
    }

    @Test
    public void webPageBridgeGivesTheUserAndActsOnReturns() throws Exception {
        // Built before startApp, with an address on another host, the WebView loads no URL at all.
        assertNull(shadowOf(web("https://elsewhere.example/").getWebView()).getLastLoadedUrl());
        LocalBookActivity list = startApp();
        signUp(list);
        WebActivity web = web("https://portal.example/account/index.html");
        assertEquals("https://portal.example/account/index.html", shadowOf(web.getWebView()).getLastLoadedUrl());
        // The page reaches the app through the JavaScript interface registered as appInterface.
        JsBridge bridge = (JsBridge) shadowOf(web.getWebView()).getJavascriptInterface("appInterface");
        // getUser returns the current user's Detail as Base64 with flags 0, the default encoding.
        assertEquals(DataStore.getCurrentUser().getUserId(), Detail.parseFrom(Base64.decode(bridge.getUser(), 0)).getUserId());

        ByteString data = ByteString.copyFromUtf8("done");
        // A BROADCAST return sends an intent whose action is the message, limited to this package
        // and carrying the data bytes as a serializable extra.
        bridge.onReturn(WebResponseProto.newBuilder().setType("BROADCAST").setMessage("com.mivibex.langsong.ACTION_WEB_DONE").setData(data).build().toByteArray());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.mivibex.langsong.ACTION_WEB_DONE", broadcast.getAction());
        assertEquals(web.getPackageName(), broadcast.getPackage());
        assertEquals(data, broadcast.getSerializableExtra("com.mivibex.langsong.WebActivity.EXTRA_RET_PROTO"));
        // Without the finish flag, the page stays open after the return.
        assertFalse(web.isFinishing());

        // a page that refreshed the token hands it back; the app's next signed call uses it
        TokenResponse fresh = TokenResponse.parseFrom(call(UserApiHolder.instance.refreshSig(list)).getData());
        // UPDATE_SIG carries a UserSigProto, whose token and expiry become the current user's
        // valid token. The next signed call must then succeed with that token.
        bridge.onReturn(WebResponseProto.newBuilder().setType("UPDATE_SIG").setData(UserSigProto.newBuilder()
                .setSig(fresh.getToken()).setExpireTime(fresh.getExpireTime()).build().toByteString()).build().toByteArray());
        assertEquals(fresh.getToken(), DataStore.getCurrentUser().getValidToken());
        assertEquals(200, call(UserApiHolder.instance.refreshSig(list)).getCode());

        // USER_LOGOUT with finish set clears the current user, makes getUser return an empty
        // string and closes the page.
        bridge.onReturn(WebResponseProto.newBuilder().setType("USER_LOGOUT").setFinish(true).build().toByteArray());
        assertNull(DataStore.getCurrentUser());
        assertEquals("", bridge.getUser());
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageKeepsShowingWhenAPartFailsAndIgnoresDownloadsNoAppTakes() throws Exception {
        startApp();
        WebActivity web = web("https://app.example/pages/index.html");
        // This WebView never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getWebView().getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web.getWebView()).getWebViewClient();
        // A failed subresource, one that is not the main frame, leaves the page visible. Only a
        // main-frame failure hides the WebView and shows the failure text.
        client.onReceivedError(web.getWebView(), request(false), ERROR);
        assertEquals(View.VISIBLE, web.getWebView().getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.text_loading_failure).getVisibility());
        client.onReceivedError(web.getWebView(), request(true), ERROR);
        assertEquals(View.GONE, web.getWebView().getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.text_loading_failure).getVisibility());

        // With checkActivities on, starting an intent that no activity resolves throws. The
        // download below then checks that such a download leaves the page running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Offers a blob URL with empty user agent and disposition, a PDF type and a length of 10.
        shadowOf(web.getWebView()).getDownloadListener().onDownloadStart("blob:https://app.example/1", "", "", "application/pdf", 10);
        assertFalse(web.isFinishing());
    }

    /**
     * A fixed host-lookup error shared by the subresource call and the main-frame call.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "host lookup"; }
    };

    /**
     * Only isForMainFrame varies between calls; the other methods describe a plain GET with no
     * headers.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://app.example/pages/a.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    static boolean ratePromptShown(String before) {
        // Returns true only when the latest dialog is showing and has a message view whose text
        // equals the expected string. Any other dialog, or none, gives false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().equals(before);
    }

    @Test
    public void ratePromptComesOnceItsDateHasCome() throws Exception {
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.rate_and_share);
        MyApp.lastRunTime = System.currentTimeMillis() - DAY; // the app ran yesterday
        // With first run six days back the prompt stays hidden; at eight days it appears, so the
        // threshold lies between the two.
        firstRun(System.currentTimeMillis() - 6 * DAY);
        startApp();
        assertFalse(ratePromptShown(prompt));

        firstRun(System.currentTimeMillis() - 8 * DAY);
        LocalBookActivity list = startApp();
        assertTrue(ratePromptShown(prompt));
        ((androidx.appcompat.app.AlertDialog) shown()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the prompt opens the store page for this package.
        assertEquals("market://details?id=" + list.getPackageName(), next().getDataString());

        // reset forgets the dialog shown so far, so the third start shows whether the prompt
        // appears again after it was answered.
        ShadowDialog.reset();
        startApp();
        assertFalse(ratePromptShown(prompt));
    }
}

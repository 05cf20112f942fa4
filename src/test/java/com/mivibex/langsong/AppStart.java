/*
 * Sets up a Robolectric-hosted run of the app for subclasses' tests. A static StandInServer is
 * obtained once per class. Before each test the application gets permissions, a connected Wi-Fi
 * network, free disk space and media durations, and the static book and downloader state left by
 * earlier tests is cleared. Tests then call startApp, or launch followed by bookList, which follow
 * the real launcher path by building each activity from the intent the previous one queued. idle
 * and await advance the paused main looper and sleep so background threads can finish; call and
 * signUp use them to wait for API replies, and screen records each visited screen when shots is
 * set.
 */
package com.mivibex.langsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.BaseFileServiceUIGuard;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.mivibex.langsong.data.User;
import com.mivibex.langsong.server.ApiCallback;
import com.mivibex.langsong.server.UserApiHolder;

import io.reactivex.Observable;

import me.weyye.hipermission.PermissionActivity;
import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

/**
 * The host's part of a run: the stand-in server, a device on Wi-Fi with room on its disk, the
 * install-time permissions, the user's taps on the consent and permission screens, and the
 * platform's service binding Robolectric leaves out. The app itself starts from its launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppStart {
    /**
     * Shared by all tests of a class; set in startServer before any test and used by subclasses to
     * change server data and read SMS codes.
     */
    protected static StandInServer server;
    protected Application app;
    /** When set, each screen's visible texts are printed and a PNG of it is written here. */
    protected File shots;
    /**
     * Running count of screens recorded by this test instance, used as the file-name prefix so
     * screenshots sort in the order they were visited.
     */
    private int shot;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.shared();
    }

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Install-time permissions the app needs for network checks; runtime permissions are
        // granted later in launch, when the permission screen asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any connectivity check the app makes reports an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // One GiB free by default; tests lower it with setFreeDisk to reach the low-space path.
        setFreeDisk(1024L * 1024 * 1024);
        // ShadowMediaPlayer needs media info for every data source it is given; this provider
        // supplies the same for all of them: a 1500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // a new process: no books in memory yet
        LocalBookActivity.bookList.clear();
        LocalBookActivity.instance = null;
        // nor the downloader's from an earlier test: its binding to that test's service, and the messages it
        // queued for a main looper that has been reset since (they would hold back all later ones)
        if (FileDownloadHelper.getAppContext() != null) {
            if (FileDownloader.getImpl().isServiceConnected()) {
                // Pauses running tasks before the binding is dropped, so they do not report into
                // the new test.
                FileDownloader.getImpl().pauseAll();
                // Nulls the service reference held by the proxy's handler, a
                // BaseFileServiceUIGuard, so the downloader counts as unbound and binds again to
                // the service that startDownloadService creates.
                field(BaseFileServiceUIGuard.class, "service").set(field(FileDownloadServiceProxy.class, "handler").get(FileDownloadServiceProxy.getImpl()), null);
            }
            ((Collection<?>) field(FileDownloadMessageStation.class, "waitingQueue").get(FileDownloadMessageStation.getImpl())).clear();
            ((Collection<?>) field(FileDownloadMessageStation.class, "disposingList").get(FileDownloadMessageStation.getImpl())).clear();
        }
    }

    /**
     * getDeclaredField sees only fields declared on the given class itself, which is why callers
     * pass the declaring class (BaseFileServiceUIGuard for "service"); a wrong name throws
     * NoSuchFieldException and fails the test setup.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The download service FileDownloader binds to. On a device it runs in its own process and its callback
     * hands each message to the app's side; here both share one JVM and so one message flow, which the
     * service takes over when created: it is handed back to the app's side. */
    protected void startDownloadService() {
        // Must be called before a download starts, because only then is the binder registered for
        // bindService.
        FileDownloadService.SeparateProcessService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Any bindService for this component connects straight to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // Must follow create(): creating the service replaced the flow's receiver, and this puts a
        // MessageSnapshotGate back so messages reach the app's listeners.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    protected void setFreeDisk(long bytes) {
        // Drops stats registered earlier, by host or a previous call, before the new figures are
        // registered.
        ShadowStatFs.reset();
        // Counts 4096-byte blocks: 1 GiB gives 262144 free and available blocks and 262145 in
        // total, and 50 MiB gives 12800; the int casts cap this at about 8 TiB. The stats apply
        // only to that external files directory.
        ShadowStatFs.registerStats(app.getExternalFilesDir(".lfk4sif90"), (int) (bytes / 4096) + 1, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Launcher intent -> consent (accepted) -> permissions (granted) -> the book list. */
    protected LocalBookActivity startApp() throws Exception {
        return bookList(launch());
    }

    /** Starts the launcher activity and answers the consent and permission screens as a user would. */
    protected Activity launch() throws Exception {
        // Resolves the launcher activity through the package manager, so the test follows the
        // manifest instead of naming the splash class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // setup() runs create, start, resume and makes the activity visible, so it is on screen
        // when the consent dialog is checked.
        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent step is skipped unless the newest dialog is a showing framework AlertDialog
        // that contains the guide title, so launches where no such dialog appears go straight on.
        if (consent instanceof android.app.AlertDialog && consent.isShowing()
                && texts(consent.getWindow().getDecorView()).contains(app.getString(R.string.personal_info_guide_title))) {
            screen("consent", consent.getWindow().getDecorView());
            ((android.app.AlertDialog) consent).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // peek leaves the intent queued, so an intent that is not for the permission screen stays
        // for bookList to take.
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
            // Consumes the permission intent now that it is being handled.
            shadowOf(app).getNextStartedActivity();
            Activity ask = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
            screen("permissions", ask.getWindow().getDecorView());
            shadowOf(app).getNextStartedActivity(); // the platform's permission dialog, answered here
            String[] wanted = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(wanted);
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // requested permission reports as granted, which matches the grants just made.
            int[] results = new int[wanted.length];
            ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, wanted, results);
        }
        return splash;
    }

    /** Waits while the splash loads, then opens the book list it starts. */
    protected LocalBookActivity bookList(Activity splash) throws Exception {
        Intent next = null;
        // Up to 1000 rounds, each idling the main looper and sleeping at least 50 ms of real time
        // (30 in idle, 20 here), until the splash starts an activity; getNextStartedActivity
        // removes that intent from the queue.
        for (int i = 0; i < 1000 && next == null; i++) {
            idle();
            // Only the first round is recorded, so the splash appears once among the screens.
            if (i == 0) screen("splash", splash.getWindow().getDecorView());
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        // The next started intent is taken to be the book list's and is used to build
        // LocalBookActivity without checking its class.
        assertNotNull("the book list never opened", next);
        LocalBookActivity list = Robolectric.buildActivity(LocalBookActivity.class, next).setup().get();
        idle();
        screen("books", list.getWindow().getDecorView());
        return list;
    }

    /** Runs what is due on the main thread, then gives background threads a moment. */
    protected static void idle() throws InterruptedException {
        // Each call advances the paused main looper's clock by 30 ms in three steps, with a real
        // 10 ms sleep after each, so work a background thread posts after one step still runs in
        // the next.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Waits for the reply to one of the app's API calls. */
    protected static ApiResponse call(Observable<byte[]> call) throws InterruptedException {
        AtomicReference<ApiResponse> reply = new AtomicReference<>();
        // The reply is stored from onApiResponse; the test then waits by idling rather than
        // blocking, so a reply delivered through the main looper is still run.
        call.subscribe(new ApiCallback() {
            @Override
            public void onApiResponse(ApiResponse response) {
                reply.set(response);
            }
        });
        // Fails the test if no reply arrives within await's limit; a reply with any code is
        // returned.
        assertTrue(await(() -> reply.get() != null));
        return reply.get();
    }

    /** A new user registered on the stand-in with an SMS code, then logged in (not saved). */
    protected static void signUp(LocalBookActivity list) throws Exception {
        // The suffix runs from 10000000 to 99999999 for a non-negative nanoTime, so each test
        // signs up a distinct number; a remainder of 5 gives 86-13610000005.
        String mobile = "86-136" + (10000000 + System.nanoTime() % 90000000);
        // The 2 passed here must match the 2 given to server.smsCode, which reads back the code
        // the server issued for that number.
        assertEquals(200, call(UserApiHolder.instance.getSmsCode(list, mobile, 2, null)).getCode());
        // The registration reply's data is parsed as a Detail and passed to User.COMPANION.login.
        User.COMPANION.login(Detail.parseFrom(call(UserApiHolder.instance.register(list, mobile, server.smsCode(mobile, 2), "secret1")).getData()), false);
    }

    /** Idles until the condition holds (at most ~20 s). */
    protected static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Checks before each idle and once more after the last, so a condition that becomes true
        // during the final round still counts; 1000 rounds move the main looper's clock forward 30
        // s.
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return true;
            idle();
        }
        return condition.getAsBoolean();
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or fully transparent view is skipped together with all its children, so only
        // what a user could see is reported; empty texts are dropped too.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the list follows the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected void screen(String name, View root) throws IOException {
        // With shots unset nothing is printed or drawn.
        if (shots == null) return;
        // The pre-increment numbers screens from 1 within each test instance.
        System.out.println("== screen " + (++shot) + ": " + name + " ==");
        // Newlines become spaces so each text stays on one printed line.
        for (String t : texts(root)) System.out.println("  " + t.replace('\n', ' '));
        // Bitmap.createBitmap rejects zero sizes, so a view not yet laid out is drawn into a
        // 1-by-1 bitmap.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates the directory on first use; later calls leave it as it is.
        shots.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(shots, shot + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Gives Robolectric tests one StandInServer and helpers that drive UserApiHolder's calls against
 * it. startServer runs once per test class, before any test, and fills server. call subscribes an
 * ApiCallback to a request, then blocks in await, idling the paused main looper until a reply is
 * there. register chains an SMS-code request and a registration through call, and LIFE lets those
 * requests bind to a lifecycle with no activity.
 */
package com.mivibex.langsong.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import server.StandInServer;

/** Shared setup for tests against the stand-in server: one server per sandbox, the app's setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class StandInTestBase {
    protected static StandInServer server;
    /**
     * Seeded from the clock so numbers differ between runs, and incremented so they differ within
     * one run; a seed of 123456 makes the next newMobile "86-13910123457".
     */
    private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /** A lifecycle that never ends, for calls made outside an activity. */
    protected static final LifecycleProvider<ActivityEvent> LIFE = new LifecycleProvider<ActivityEvent>() {
        // Starts at CREATE and never emits again, so the DESTROY that bindToLifecycle waits for
        // never comes, and bound requests end only on their own.
        private final BehaviorSubject<ActivityEvent> events = BehaviorSubject.createDefault(ActivityEvent.CREATE);

        @Override
        public Observable<ActivityEvent> lifecycle() {
            return events.hide();
        }

        @Override
        public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
            return RxLifecycle.bindUntilEvent(events, event);
        }

        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            return RxLifecycle.bindUntilEvent(events, ActivityEvent.DESTROY);
        }
    };

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.shared();
    }

    protected static String newMobile() {
        return "86-139" + (10000000 + mobiles.incrementAndGet());
    }

    protected static String newPassword() {
        return "pw" + Long.toHexString(System.nanoTime());
    }

    /** Idles the main looper until the reply has arrived there. */
    protected static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // In PAUSED looper mode, work posted to the main looper runs only when it is idled here,
        // and the sleep gives other threads time to work. After 500 rounds of 20 ms, about 10 s,
        // the assertion fails, as it also does for a null reply.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no reply", ref.get());
        return ref.get();
    }

    protected static ApiResponse call(Observable<byte[]> call) throws InterruptedException {
        // Filled only through onApiResponse; if that is never called, await fails with "no reply".
        AtomicReference<ApiResponse> reply = new AtomicReference<>();
        call.subscribe(new ApiCallback() {
            @Override
            public void onApiResponse(ApiResponse response) {
                reply.set(response);
            }
        });
        return await(reply);
    }

    /** SMS code (type 2) then register, through UserApiHolder; the stand-in hands the test the code it "sent". */
    protected static Detail register(String mobile, String password) throws Exception {
        // Both calls use type 2, so the code fetched below belongs to this request.
        assertEquals(200, call(UserApiHolder.instance.getSmsCode(LIFE, mobile, 2, null)).getCode());
        ApiResponse reply = call(UserApiHolder.instance.register(LIFE, mobile, server.smsCode(mobile, 2), password));
        assertEquals(200, reply.getCode());
        // Reached only when both replies were 200; the registration reply's data is parsed as a
        // Detail.
        return Detail.parseFrom(reply.getData());
    }
}

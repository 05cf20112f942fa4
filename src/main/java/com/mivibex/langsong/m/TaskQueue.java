/*
 * Runs queued callbacks on the main thread about once a second for about a minute. Callbacks live
 * in one static list that is shared with a background loop, and every Scheduler access locks that
 * list. enqueueAndStart adds a callback and starts the loop on MyApp.executor only when the
 * pending count is not positive. The loop counts pendingCount down to zero and then posts one last
 * round.
 */
package com.mivibex.langsong.m;

import android.os.SystemClock;

import app.config.AppContext;

import com.mivibex.langsong.MyApp;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class TaskQueue {
    public static final Scheduler scheduler = new Scheduler(null);
    /**
     * Number of rounds left in the running loop. Zero or less means no loop is running, and that
     * is what enqueueAndStart tests.
     */
    private static int pendingCount;
    /**
     * Shared between the caller threads and the loop thread. The lock is this list object itself,
     * which getCallbacks returns.
     */
    private static ArrayList<Function0<Unit>> callbacks = new ArrayList<>(2);

    public static final class Scheduler {
        private Scheduler() {
        }

        public Scheduler(DefaultConstructorMarker marker) {
            this();
        }

        public final int getPendingCount() {
            return TaskQueue.getPendingCount();
        }

        public final void setPendingCount(int count) {
            TaskQueue.setPendingCount(count);
        }

        public final void enqueue(@NotNull Function0<Unit> callback) {
            synchronized (callbacks) {
                TaskQueue.getCallbacks().add(callback);
            }
        }

        // Drops every queued callback equal to this one, such as a closed screen's.
        public final void remove(@NotNull Function0<Unit> callback) {
            synchronized (callbacks) {
                TaskQueue.getCallbacks().removeAll(Collections.singleton(callback));
            }
        }

        public final void enqueueAndStart(@NotNull Function0<Unit> callback) {
            enqueue(callback);
            // A running loop picks up the new callback at its next snapshot, so no second loop is
            // started.
            if (getPendingCount() > 0) {
                return;
            }
            // Starting at 61, the loop posts at counts 61 down to 1 with a one-second sleep after
            // each, then posts once more: 62 posts over about 61 seconds.
            setPendingCount(61);
            MyApp.executor.execute(TaskLoop.INSTANCE);

        }

        // Posts every queued callback to the main thread once per second while the count
        // is positive, then once more, and finally removes the callbacks it posted last. Each
        // round posts a copy, so callbacks may be queued or removed meanwhile.
        static final class TaskLoop implements Runnable {
            final static TaskLoop INSTANCE = new TaskLoop();

            public final void run() {
                while (TaskQueue.scheduler.getPendingCount() > 0) {
                    for (Function0<Unit> callback: snapshot()) {
                        AppContext.runOnMainThread(callback != null ? new CallbackRunnable(callback) : null);
                    }
                    Scheduler scheduler = TaskQueue.scheduler;
                    scheduler.setPendingCount(scheduler.getPendingCount() - 1);
                    SystemClock.sleep(1000);
                }
                ArrayList<Function0<Unit>> last = snapshot();
                for (Function0<Unit> callback: last) {
                    AppContext.runOnMainThread(callback != null ? new CallbackRunnable(callback) : null);
                }
                synchronized (callbacks) {
                    // Only the callbacks posted in the final round are removed. Anything queued
                    // after that snapshot stays in the list for a later loop.
                    TaskQueue.getCallbacks().removeAll(last);
                }
            }

            private static ArrayList<Function0<Unit>> snapshot() {
                synchronized (callbacks) {
                    // The copy is taken under the lock, so posting runs without holding it and
                    // with no concurrent-modification errors.
                    return new ArrayList<Function0<Unit>>(TaskQueue.getCallbacks());
                }
            }
        }
    }

    public static final int getPendingCount() {
        return pendingCount;
    }

    public static final void setPendingCount(int count) {
        pendingCount = count;
    }

    public static final ArrayList<Function0<Unit>> getCallbacks() {
        return callbacks;
    }

}

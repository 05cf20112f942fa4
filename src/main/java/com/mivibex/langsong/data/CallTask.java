/*
 * Runs an array of Callables in order within a single task on the shared pool, so each one starts
 * only after the previous one has finished. An exception from one is printed and the rest still
 * run, and all results are discarded.
 */
package com.mivibex.langsong.data;

import com.mivibex.langsong.MyApp;

import java.util.concurrent.Callable;

/** Runs Callables one after another in the background. */
public class CallTask {
    public void execute(final Callable[] callables) {
        MyApp.executor.execute(new Runnable() {
            @Override
            public void run() {
                for (Callable callable : callables) {
                    try {
                        callable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}

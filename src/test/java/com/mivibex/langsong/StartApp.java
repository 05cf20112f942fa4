/*
 * Drives the app from launch to the book list through the base class's startApp, then checks the
 * grid adapter holds one entry per book in the static bookList. Screens go to the directory in the
 * start.shots property, target/start by default.
 */
package com.mivibex.langsong;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * The start (README): the stand-in server, then the app from its launcher intent through consent
 * and permissions to the book list; prints each screen's texts and writes its PNG under target/start.
 */
public class StartApp extends AppStart {
    @Test
    public void run() throws Exception {
        shots = new File(System.getProperty("start.shots", "target/start"));
        LocalBookActivity list = startApp();
        assertEquals(LocalBookActivity.bookList.size(), ((android.widget.GridView) list.findViewById(R.id.grid_booklist)).getCount());
        System.out.println("stand-in server: http://127.0.0.1:" + server.port() + "/  screens: " + shots.getAbsolutePath());
    }
}

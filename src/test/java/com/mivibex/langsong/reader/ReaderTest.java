/*
 * Drives ReaderActivity under Robolectric, with the main looper clock moved by hand. open starts
 * the app, taps the first finished book of a data type in the list and builds the reader from the
 * intent that tap starts. Helpers read page views, line spans and dialogs, and buy pays for the
 * book on the test server, then rebuilds the reader from the same intent. tearDown destroys the
 * activity and empties the shared current user and paid list, so a purchase in one test unlocks
 * nothing in the next.
 */
package com.mivibex.langsong.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mivibex.langsong.AppStart;
import com.mivibex.langsong.LocalBookActivity;
import com.mivibex.langsong.PaymentActivity;
import com.mivibex.langsong.R;
import com.mivibex.langsong.ReaderActivity;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.server.PayApi;
import com.mivibex.langsong.view.LyricParser;
import com.mivibex.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


import media.feed.proto.PayRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7-11: a bundled book opened from the book list, read, played, locked and bought. */
public class ReaderTest extends AppStart {
    /**
     * Kept so start can destroy the previous activity before building another, and so tearDown can
     * destroy the last one.
     */
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity activity;
    /**
     * Taken from the static ReaderActivity.currentBook, so it is read again after every start.
     */
    private BaseReader reader;
    /**
     * The book list activity; buy uses it as the context for sign-up and payment calls.
     */
    private LocalBookActivity list;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        DataStore.setCurrentUser(null);
        DataStore.getPaidResources().clear();
    }

    /** Runs what is due on the main thread, moving the clock one tick. */
    private static void run() {
        // Ten milliseconds is one tick; click, tapLine, assertAsksPayment and jump all end with
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }

    /** Lets the clock run until the condition holds, then gives the polling thread time to post. */
    private static void playUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop takes at most 200 steps of 50 ms, ten seconds of looper time, before the
        // assertion fails. The real sleep is needed because the polling thread runs on wall time,
        // not the paused looper clock, and run then executes what that thread posted.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        assertTrue(condition.getAsBoolean());
        Thread.sleep(300);
        run();
    }

    /** The launcher to the book list, then a tap on the bundled book of this data type. */
    private void open(int dataType) throws Exception {
        // the clock moves only when a test says (animations would run it on)
        ShadowChoreographer.setPaused(true);
        list = startApp();
        // Only a book of that data type whose download state is FINISH is picked, the first in
        // list order.
        int position = -1;
        for (int i = 0; i < LocalBookActivity.bookList.size() && position < 0; i++) {
            Book b = LocalBookActivity.bookList.get(i);
            if (b.getDataType() == dataType && b.getState() == Book.DownloadState.FINISH) position = i;
        }
        assertTrue("no bundled book of data type " + dataType, position >= 0);
        GridView grid = list.findViewById(R.id.grid_booklist);
        // getView with no convert view builds a real item view for the click.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent[] read = new Intent[1];
        // The reader intent may come later, so the started-activity queue is polled until an
        // intent names ReaderActivity; each poll removes one intent, so any other intent is
        // skipped.
        assertTrue(await(() -> (read[0] = shadowOf(app).getNextStartedActivity()) != null
                && read[0].getComponent().getClassName().equals(ReaderActivity.class.getName())));
        start(read[0]);
    }

    private void start(Intent intent) {
        if (controller != null) controller.pause().stop().destroy();
        // setup runs the activity through create, start and resume; the 100 ms that follow let its
        // posted work finish before currentBook is read.
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        reader = ReaderActivity.currentBook;
    }

    /** A user buys the book on the stand-in server; the app loads the paid list, then the book is opened again. */
    private void buy() throws Exception {
        // Sign-up gives the order an owner, and the sign reply's order id is marked paid on the
        // server before the success call, which answers 200 only then. The paid list may load
        // later, hence the await. Restarting with the same intent rebuilds the reader so its locks
        // are computed again.
        signUp(list);
        PayRequest order = PayRequest.parseFrom(call(PayApi.instance.requestAlipaySign(list, reader.catalogId())).getData());
        server.markPaid(order.getOrderId());
        assertEquals(200, call(PayApi.instance.requestPaySuccess(list, order.getOrderId())).getCode());
        DataStore.loadPaidResources();
        assertTrue(await(() -> reader.book.isPurchased()));
        start(activity.getIntent());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        run();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The line spans of a page in order (the view's own taps go through them). */
    private List<ClickableSpan> spans(int page) {
        List<ClickableSpan> out = new ArrayList<>();
        // Page p is views[p - 1]; the first child of its first child holds the TextViews whose
        // texts carry the line spans.
        ViewGroup lines = (ViewGroup) ((ViewGroup) reader.views[page - 1].getChildAt(0)).getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++) {
            Spanned text = (Spanned) ((TextView) lines.getChildAt(i)).getText();
            ClickableSpan[] found = text.getSpans(0, text.length(), ClickableSpan.class);
            // Sorting by start offset makes index i the i-th line across the whole page.
            Arrays.sort(found, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
            out.addAll(Arrays.asList(found));
        }
        return out;
    }

    /** The line drawn in another colour than the default, or -1. */
    private int highlighted(int page) {
        List<ClickableSpan> spans = spans(page);
        for (int i = 0; i < spans.size(); i++) {
            TextPaint paint = new TextPaint();
            // Each span paints a fresh TextPaint; the first span whose colour is not
            // LyricParser.defaultColor is the one reported.
            spans.get(i).updateDrawState(paint);
            if (paint.getColor() != LyricParser.defaultColor) return i;
        }
        return -1;
    }

    private void tapLine(int page, int line) {
        ViewGroup lines = (ViewGroup) ((ViewGroup) reader.views[page - 1].getChildAt(0)).getChildAt(0);
        // The first line view serves as the clicked view whatever line is tapped; the span index
        // alone picks the line.
        spans(page).get(line).onClick(lines.getChildAt(0));
        run();
    }

    private AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // A dialog that was created but then cancelled fails here.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void assertAsksPayment(String function) {
        AlertDialog dialog = latestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Matching by prefix lets the message go on after the feature name; cancelling and a tick
        // close the dialog before the next step.
        assertTrue(message, message.startsWith(function));
        dialog.cancel();
        run();
    }

    @Test
    public void pagesShowTimedLinesAndCatalogJumps() throws Exception {
        open(1);
        assertEquals("1", text(R.id.page_number));
        assertTrue(reader.pages >= 3);
        String shown = ((TextView) ((ViewGroup) ((ViewGroup) reader.views[0].getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith(reader.segments[0].lines[0].text));
        assertEquals(reader.segments[0].lines.length, spans(1).size());
        // an index past the page's lines clears the highlight, and the next line is selected
        reader.views[0].selectLine(spans(1).size(), false);
        assertEquals(-1, highlighted(1));
        reader.views[0].selectLine(0, false);
        assertEquals(0, highlighted(1));

        click(R.id.page_number);
        // A second tick after the click's own lets the drawer finish opening.
        run();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView catalog = activity.findViewById(R.id.list_catalog);
        assertEquals(reader.pages, catalog.getCount());
        assertEquals(reader.book.getName(), text(R.id.text_book_title));
        // free entries have no lock, the first locked one has
        assertEquals(View.GONE, catalog.getAdapter().getView(0, null, catalog).findViewById(R.id.image_lock).getVisibility());
        // Catalog position freePages - 1 is page freePages, the first locked page.
        assertEquals(View.VISIBLE, catalog.getAdapter().getView(reader.freePages - 1, null, catalog).findViewById(R.id.image_lock).getVisibility());

        // Position 2 is page 3, since catalog positions and views are zero-based while pages count
        // from 1; picking it also closes the drawer.
        catalog.performItemClick(catalog.getAdapter().getView(2, null, catalog), 2, 2);
        run();
        assertEquals(3, reader.currentPage);
        assertEquals("3", text(R.id.page_number));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void playHighlightsWithPlaybackToThePageEnd() throws Exception {
        open(1);
        assertTrue(reader.freePages > 2);
        click(R.id.btn_music);
        assertTrue(reader.player.isPlaying());
        assertEquals(1, reader.playingPage);
        assertEquals(0, highlighted(1));

        playUntil(() -> reader.player.getCurrentPosition() > reader.segments[0].lines[1].startTime);
        assertEquals(1, highlighted(1));

        // without a repeat range, playback ends with the page
        playUntil(() -> reader.playingPage == -1);
        assertFalse(reader.player.isPlaying());
        assertEquals(1, reader.currentPage);
        assertEquals(-1, highlighted(1));
    }

    @Test
    public void mediaReaderSeekBarFollowsPlayback() throws Exception {
        // Data type 0 opens a MediaReaderFragment whose seek bar shows only while playing, with
        // the player's duration as its maximum.
        open(0);
        assertTrue(reader instanceof MediaReaderFragment);
        SeekBar bar = activity.findViewById(R.id.media_seek_bar);
        click(R.id.btn_music);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(reader.player.getDuration(), bar.getMax());
        playUntil(() -> reader.player.getCurrentPosition() > 500);
        assertTrue(bar.getProgress() > 0);
        click(R.id.btn_music);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pagePastTheFreePagesIsMaskedAndOpensPayment() throws Exception {
        open(1);
        int locked = reader.freePages;
        assertTrue(locked <= reader.pages);
        click(R.id.page_number);
        ListView catalog = activity.findViewById(R.id.list_catalog);
        catalog.performItemClick(catalog.getAdapter().getView(locked - 1, null, catalog), locked - 1, locked - 1);
        run();
        assertEquals(locked, reader.currentPage);
        // The first locked page's fragment shows a visible mask, while page 1's layout has no mask
        // view at all; pressing music there leaves the player null.
        View mask = reader.fragments[locked - 1].getView().findViewById(R.id.lock_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertNull(reader.fragments[0].getView().findViewById(R.id.lock_mask));
        click(R.id.btn_music);
        assertNull(reader.player);

        ((ViewGroup) mask).getChildAt(0).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertSame(reader.book, PaymentActivity.currentGoods);
    }

    @Test
    public void lineTapFollowReadAndRepeatNeedThePurchase() throws Exception {
        open(1);
        // Before purchase, a line tap and follow-read each only show a payment prompt; repeat asks
        // first, and its positive button opens PaymentActivity without a repeat dialog.
        tapLine(1, 1);
        assertAsksPayment(activity.getString(R.string.click_to_read));
        assertNull(reader.player);
        click(R.id.btn_follow_reading);
        assertAsksPayment(activity.getString(R.string.flow_read));
        assertFalse(reader.followReading);
        click(R.id.btn_cycle);
        AlertDialog ask = latestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertEquals(PaymentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(reader.cycleDialog);

        buy();
        // freePages is pages + 1 once the book is bought, which is past the last page, so no page
        // is locked.
        assertEquals(reader.pages + 1, reader.freePages);
        tapLine(1, 1);
        assertTrue(reader.player.isPlaying());
        assertEquals(1, highlighted(1));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        LyricParser.LyricLine line = reader.segments[0].lines[1];
        assertTrue(reader.player.getCurrentPosition() >= line.startTime && reader.player.getCurrentPosition() < line.endTime);
        click(R.id.btn_follow_reading);
        assertTrue(reader.followReading);
        // follow-read: a line plays, pauses for the reader to read it after, then the next line plays
        tapLine(1, 0);
        assertTrue(await(() -> !reader.player.isPlaying()));
        assertEquals(1, reader.playingPage);
        assertTrue(await(() -> reader.player.isPlaying() && highlighted(1) == 1));
        click(R.id.btn_cycle);
        // Once the book is bought, repeat opens the reader's own cycle dialog instead of a payment
        // prompt.
        assertSame(reader.cycleDialog, latestDialog());
    }

    @Test
    public void repeatRangeEndingOnTheLastPageLoopsToItsStart() throws Exception {
        open(1);
        buy();
        int last = reader.pages;
        click(R.id.btn_cycle);
        // Wheel items are zero-based, so items last - 2 and last - 1 pick the last two pages;
        // playback starts on the first of them.
        AlertDialog dialog = latestDialog();
        ((Switch) dialog.findViewById(R.id.cycle_switch)).setChecked(true);
        ((WheelView) dialog.findViewById(R.id.wheel_from)).setCurrentItem(last - 2);
        ((WheelView) dialog.findViewById(R.id.wheel_to)).setCurrentItem(last - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertEquals(last - 1, reader.playingPage);

        playUntil(() -> reader.playingPage == last);
        assertEquals("" + last, text(R.id.page_number));
        // After the last page, playback loops back to the start of the range and keeps playing,
        // and the page number text follows it.
        playUntil(() -> reader.playingPage == last - 1);
        assertEquals("" + (last - 1), text(R.id.page_number));
        assertTrue(reader.player.isPlaying());

        // follow-read in the range: a line end under 20 ms away still pauses there
        click(R.id.btn_follow_reading);
        LyricParser.LyricLine[] lines = reader.segments[last - 2].lines;
        reader.player.seekTo(lines[0].endTime - 10);
        shadowOf(Looper.getMainLooper()).idle();
        reader.stopTimers();
        Thread.sleep(300); // the polling thread's turn before the clock moves on
        assertTrue(await(() -> !reader.player.isPlaying()));
        assertEquals(last - 1, reader.playingPage);
        assertTrue(reader.player.getCurrentPosition() < lines[1].endTime);
    }

    /**
     * Opens the catalog and picks the page, failing at once if the reader lands anywhere else.
     */
    private void jump(int page) {
        click(R.id.page_number);
        ListView catalog = activity.findViewById(R.id.list_catalog);
        catalog.performItemClick(catalog.getAdapter().getView(page - 1, null, catalog), page - 1, page - 1);
        run();
        assertEquals(page, reader.currentPage);
    }

    @Test
    public void followReadPausesAfterALineTappedAfterAStopAndAPageChange() throws Exception {
        open(1);
        buy();
        click(R.id.btn_follow_reading);
        jump(2);
        tapLine(2, 0);
        // After the pause, the music button stops everything and leaves playingPage at -1.
        assertTrue(await(() -> !reader.player.isPlaying()));
        click(R.id.btn_music);
        assertEquals(-1, reader.playingPage);

        jump(3);
        tapLine(3, 0);
        assertTrue(reader.player.isPlaying());
        assertTrue(await(() -> !reader.player.isPlaying()));
        assertEquals(3, reader.playingPage);
        assertEquals(0, highlighted(3));
        assertTrue(reader.player.getCurrentPosition() < reader.segments[2].lines[1].startTime);
    }

    @Test
    public void secondTapOnALineShowsTheReportButtonThatOpensItsDialog() throws Exception {
        open(1);
        click(R.id.btn_music);
        assertEquals(0, highlighted(1));
        tapLine(1, 0);
        Button report = (Button) ((ViewGroup) reader.views[0].getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, report.getVisibility());
        assertEquals(1.0f, report.getAlpha(), 0);
        report.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(reader.segments[0].lines[0].text, ((TextView) dialog.findViewById(R.id.text_error_src)).getText().toString());
        // OK stays disabled until a reason is chosen; the radio buttons act as one group, so only
        // the last one checked, radio_other, counts.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((android.widget.RadioButton) dialog.findViewById(R.id.radio_read_error)).setChecked(true);
        ((android.widget.RadioButton) dialog.findViewById(R.id.radio_other)).setChecked(true);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertFalse(((android.widget.RadioButton) dialog.findViewById(R.id.radio_read_error)).isChecked());
        assertEquals(4, reader.errorType);
    }
}

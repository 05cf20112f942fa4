/*
 * Opens a book from the shared book list in the reader fragment that matches its data type, and
 * keeps the screen immersive. onCreate adds the payment-success action before BaseActivity
 * registers its receiver, then loads the chosen font and picks a split or media reader, which is
 * also published as currentBook. A matching payment broadcast unlocks that reader, and onDestroy
 * releases it.
 */
package com.mivibex.langsong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.config.AppContext;

import com.mivibex.langsong.base.BaseActivity;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.reader.BaseReader;
import com.mivibex.langsong.reader.MediaReaderFragment;
import com.mivibex.langsong.reader.SplitReaderFragment;

/**
 * Shows the book at EXTRA_BOOK_INDEX of the book list with the reader its data type needs, and
 * unlocks it when a payment for it succeeds.
 */
public class ReaderActivity extends BaseActivity {
    public static final String EXTRA_BOOK_INDEX = "com.mivibex.langsong.EXTRA_BOOK_INDEX";
    static final String ACTION_PAY_SUCCESS = "com.mivibex.zixibox.PaymentActivity.ACTION_PAY_SUCCESS";
    static final String EXTRA_RES_UNIQUE_ID = "com.mivibex.zixibox.PaymentActivity.EXTRA_RES_UNIQUE_ID";

    public static BaseReader currentBook;
    public static Typeface customTypeface;
    private BaseReader reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate, because BaseActivity builds its IntentFilter there and
        // ignores actions added later.
        getReceiverActions().add(ACTION_PAY_SUCCESS);
        super.onCreate(savedInstanceState);
        // The stored preference is an asset path, or "0" for the system default face.
        customTypeface = loadTypeface(AppContext.preferences.getString(getString(R.string.pref_key_text_font), "0"));
        // A missing extra opens the first book in the list.
        Book book = LocalBookActivity.bookList.get(getIntent().getIntExtra(EXTRA_BOOK_INDEX, 0));
        // Data type 1 gets SplitReaderFragment; every other value, including 0, gets
        // MediaReaderFragment.
        reader = book.getDataType() == 1 ? new SplitReaderFragment(this, book) : new MediaReaderFragment(this, book);
        currentBook = reader;
        hideSystemUi();
    }

    Typeface loadTypeface(String font) {
        if ("0".equals(font)) return Typeface.DEFAULT;
        try {
            return Typeface.createFromAsset(getAssets(), font);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if (intent != null && ACTION_PAY_SUCCESS.equals(intent.getAction())) {
            // A payment for another item, or a broadcast without an id (read as -1), leaves the
            // reader locked.
            if (reader != null && intent.getLongExtra(EXTRA_RES_UNIQUE_ID, -1) == reader.catalogId()) {
                reader.unlockAll();
            }
        } else {
            super.onBroadcast(context, intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again whenever the window regains focus.
        if (hasFocus) hideSystemUi();
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setDrawerVisible(boolean visible) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (visible) {
            drawer.openDrawer(Gravity.START, false);
        } else {
            drawer.closeDrawer(Gravity.START, false);
        }
    }

    @Override
    protected void onDestroy() {
        if (reader != null) reader.release();
        super.onDestroy();
    }
}

/*
 * Page fragment that builds its page view with null instead of the reader as the third constructor
 * argument, unlike ReaderPageFragment. Everything else, including argument handling, view caching
 * and the lock overlay, is inherited.
 */
package com.mivibex.langsong.reader;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import app.config.AppContext;

import com.mivibex.langsong.R;
import com.mivibex.langsong.ReaderActivity;
import com.mivibex.langsong.view.SpannedTextScrollView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PageFragmentApi11 extends ReaderPageFragment {
    /**
     * Stores the 1-based page number under the page key that ReaderPageFragment.onCreate reads.
     */
    public static PageFragmentApi11 newInstance(int index) {
        Bundle bundle = new Bundle();
        PageFragmentApi11 fragment = new PageFragmentApi11();
        bundle.putInt("page", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected SpannedTextScrollView createPageView() {
        String text_size_factor_string = AppContext.preferences.getString(getString(R.string.pref_key_text_size), "1");
        // Example: a stored factor of 1.5 and a segment textScale of 0.8 give a text scale of 1.2.
        // A non-numeric stored value throws NumberFormatException.
        float text_scale_factor = Float.parseFloat(text_size_factor_string);
        return new SpannedTextScrollView(activity, ReaderActivity.currentBook.segments[pageIndex - 1], null, text_scale_factor * ReaderActivity.currentBook.segments[pageIndex - 1].textScale, ReaderActivity.customTypeface);
    }
}

/*
 * Reader variant that uses the split reader layout and keeps continuousPlay true, setting it again
 * after the base class handles playback completion or a stop.
 */
package com.mivibex.langsong.reader;

import com.mivibex.langsong.R;
import com.mivibex.langsong.ReaderActivity;
import com.mivibex.langsong.data.Book;

public class SplitReaderFragment extends BaseReader {
    public SplitReaderFragment(ReaderActivity activity, Book book) {
        super(activity, book);
        continuousPlay = true;
    }

    @Override
    protected void setupLayout() {
        activity.setContentView(R.layout.activity_reader);
    }

    @Override
    protected void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        continuousPlay = true;
    }

    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        continuousPlay = true;
    }
}

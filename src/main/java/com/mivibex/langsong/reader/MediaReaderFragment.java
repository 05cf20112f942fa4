/*
 * Reader variant for media books that uses the non-split layout, hides the follow button, and
 * drives a seek bar from the base class's player. The seek bar becomes visible when a segment
 * starts playing. The polling loop refreshes it every 100 ms through the handler, and it is hidden
 * again when playback completes or stops.
 */
package com.mivibex.langsong.reader;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.mivibex.langsong.R;
import com.mivibex.langsong.ReaderActivity;
import com.mivibex.langsong.data.Book;

public class MediaReaderFragment extends BaseReader {
	SeekBar mediaSeekBar;
	public MediaReaderFragment(ReaderActivity activity, Book book) {
		super(activity, book);
		followButton.setVisibility(View.GONE);
		mediaSeekBar = this.activity.findViewById(R.id.media_seek_bar);
		mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Seeks only when the drag ends, using the same position units that the bar's max and
			// progress are set from.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (player != null) {
					player.seekTo(seekBar.getProgress());
				}
			}
		});
	}

	@Override
	protected void playSegment(int page, int position) {
		super.playSegment(page, position);
		// playingPage is 1-based; zero or less means no page is playing, and the seek bar is left
		// untouched.
		if (playingPage > 0) {
			views[playingPage - 1].selectNewLine(-1, false);
			mediaSeekBar.setMax(player.getDuration());
			mediaSeekBar.setProgress(player.getCurrentPosition());
			mediaSeekBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Fragment createFragment(int position) {
		// Wraps adapter positions into page numbers 1 to pages; with 5 pages, position 7 gives
		// page 3.
		return PageFragmentApi11.newInstance(position % pages + 1);
	}

	@Override
	protected void pollPlayback() {
		// Loops with a sleep until released is set, so it has to run off the main thread; view
		// updates are posted through handler.
		while (!released) {
			try {
				Thread.sleep(100L);
				if (player != null && player.isPlaying() && playingPage > 0) {
					handler.post(new Runnable() {
						public void run() {
							try {
								mediaSeekBar.setProgress(player.getCurrentPosition());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setupLayout() {
		activity.setContentView(R.layout.activity_reader_no_split);
	}

	@Override
	protected void onPlaybackCompleted() {
		super.onPlaybackCompleted();
		mediaSeekBar.setVisibility(View.GONE);
	}

	@Override
	protected void stopPlayback() {
		super.stopPlayback();
		mediaSeekBar.setVisibility(View.GONE);
	}

	@Override
	void updateControls() {
		super.updateControls();
		// Hides the follow button again after the base class refreshes the controls.
		followButton.setVisibility(View.INVISIBLE);
	}
}

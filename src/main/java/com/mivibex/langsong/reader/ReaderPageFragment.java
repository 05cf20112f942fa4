/*
 * Fragment that shows one page of the current book. Page views are created once and cached in
 * ReaderActivity.currentBook.views, so fragments the pager recreates reuse them. Each fragment
 * wraps the cached view in a fresh RelativeLayout, lays a pay-to-unlock overlay over pages beyond
 * the free range of an unowned book, and picks a random background. onDestroyView detaches the
 * cached view so the next fragment can take it over.
 */
package com.mivibex.langsong.reader;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.AppContext;
import app.config.ScreenUtils;

import com.mivibex.langsong.R;
import com.mivibex.langsong.ReaderActivity;
import com.mivibex.langsong.view.SpannedTextScrollView;

public class ReaderPageFragment extends Fragment {
	/**
	 * A new wrapper is made on each onCreateView, while the page view inside it is shared through
	 * the cache.
	 */
	RelativeLayout container;
	/**
	 * A 1-based page number; segments and views are indexed with pageIndex - 1.
	 */
	int pageIndex;
	ReaderActivity activity;
	
    public static ReaderPageFragment newInstance(int index) {
    	Bundle bundle = new Bundle();
    	ReaderPageFragment fragment = new ReaderPageFragment();
        bundle.putInt("page", index);
        fragment.setArguments(bundle);
    	return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the page argument set by newInstance.
        pageIndex = getArguments().getInt("page");
        activity = (ReaderActivity)getActivity();
    }
    
    protected SpannedTextScrollView createPageView() {
    	String text_size_factor_string = AppContext.preferences.getString(getString(R.string.pref_key_text_size), "1");
    	float text_scale_factor = Float.parseFloat(text_size_factor_string);
    	BaseReader reader = ReaderActivity.currentBook;
		// The scale is the user's text-size preference times the segment's own textScale; for
		// example, a preference of 2 with textScale 0.5 gives 1.0.
		return new SpannedTextScrollView(activity, reader.segments[pageIndex - 1], reader, text_scale_factor * reader.segments[pageIndex - 1].textScale, ReaderActivity.customTypeface);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle savedInstanceState) {
    	container = new RelativeLayout(activity);
   		// Built only once per page; later fragments for the same page reuse the cached view.
   		if (ReaderActivity.currentBook.views[pageIndex-1] == null) {
   			ReaderActivity.currentBook.views[pageIndex-1] = createPageView();
   		}
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		try {
			container.addView(ReaderActivity.currentBook.views[pageIndex-1], textLayout);
		}
		catch (IllegalStateException e) {
			RelativeLayout oldParent = (RelativeLayout)ReaderActivity.currentBook.views[pageIndex-1].getParent();
			oldParent.removeAllViews();
			container.addView(ReaderActivity.currentBook.views[pageIndex-1], textLayout);
		}
   		// Example: on an unowned book with freePages 3, pages 1 and 2 are readable, and page 3
   		// onward get the overlay.
   		if (!ReaderActivity.currentBook.book.isOwned() && pageIndex >= ReaderActivity.currentBook.freePages) {
   			final TextView lockView = new TextView(activity);
   			lockView.setGravity(Gravity.CENTER);
   			lockView.setText(R.string.pay_to_unlock);
   			lockView.setTextSize(36);
   			lockView.setTextColor(Color.WHITE);
   			lockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the overlay starts the purchase flow.
                    ReaderActivity.currentBook.openPayment();
                }
            });
            lockView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                }
            });
   			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The 48dp bottom margin keeps the lock text centred above a strip at the bottom of
			// the page.
			layoutParams.bottomMargin = (int)ScreenUtils.dpToPx(48);
    		RelativeLayout lockPanel = new RelativeLayout(activity);
			lockPanel.setId(R.id.lock_mask);
   			lockPanel.addView(lockView, layoutParams);
   			lockPanel.setBackgroundColor(Color.parseColor("#77000000"));
   			container.addView(lockPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
   		}

		// Picks a drawable named background0 to background15. If that name is not found,
		// getIdentifier returns 0, which clears the background.
		container.setBackgroundResource(activity.getResources().getIdentifier("background" + (int) (16 * Math.random()), "drawable", activity.getPackageName()));
    	return container;
    }

    @Override
    public void onDestroyView() {
    	// Detaching the children here frees the cached page view for the next fragment that shows
    	// this page.
    	container.removeAllViews();
    	super.onDestroyView();
    }
}

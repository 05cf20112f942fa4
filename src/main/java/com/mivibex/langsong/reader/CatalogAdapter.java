/*
 * Feeds a list of chapter titles to a list widget, one row per title. Each row highlights the
 * title that matches the page set through setCurrentPage. Rows beyond the free range also show a
 * lock icon.
 */
package com.mivibex.langsong.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.langsong.R;

import java.util.ArrayList;

public class CatalogAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<String> titles;
	int freeCount;
	int currentPage;
	
	public CatalogAdapter(Context context, ArrayList<String> titles, int freeCount) {
		super();
		this.context = context;
		this.titles = titles;
		this.freeCount = freeCount;
		// Pages are 1-based, so page 1 highlights row 0.
		this.currentPage = 1;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
	}
	
	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Rows are inflated only when no recycled view is supplied. Every branch below resets
			// visibility and colour, so recycled rows don't keep stale highlight or lock state.
			view = LayoutInflater.from(context).inflate(R.layout.item_catalog, null);
		}
		RelativeLayout layout = (RelativeLayout)view;
		ImageView lock = layout.findViewById(R.id.image_lock);
		TextView title = layout.findViewById(R.id.text_title);
		title.setText(titles.get(position));
		if (position == currentPage - 1) {
			layout.findViewById(R.id.high_light).setVisibility(View.VISIBLE);
			title.setTextColor(context.getResources().getColor(R.color.colorAccent));
		} else {
			layout.findViewById(R.id.high_light).setVisibility(View.INVISIBLE);
			title.setTextColor(context.getResources().getColor(R.color.default_text));
		}
		// Example: with freeCount 3, rows 0 and 1 have no lock, and row 2 onward show it.
		if (position < freeCount - 1) {
			lock.setVisibility(View.GONE);
		} else {
			lock.setVisibility(View.VISIBLE);
		}
		return layout;
	}

}

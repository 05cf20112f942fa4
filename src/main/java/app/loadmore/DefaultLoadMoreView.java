/*
 * Supplies the built-in load-more layout and the ids of its loading, fail and end views, whose
 * visibility LoadMoreView switches by state.
 */
package app.loadmore;

import app.recycler.helper.Layouts;
import app.recycler.helper.ViewIds;

public final class DefaultLoadMoreView extends LoadMoreView {
    @Override
    public int getLoadMoreViewId() {
        return Layouts.brvah_quick_view_load_more;
    }

    @Override
    protected int getLoadEndViewId() {
        return ViewIds.load_more_load_end_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return ViewIds.load_more_load_fail_view;
    }

    @Override
    protected int getLoadingViewId() {
        return ViewIds.load_more_loading_view;
    }
}

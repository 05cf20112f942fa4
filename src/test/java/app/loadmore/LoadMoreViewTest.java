/*
 * Inflates DefaultLoadMoreView's footer layout and steps its state through loading, failure, end,
 * an unknown value and complete. After each updateView it checks which of the three child views is
 * visible. Also checks that isLoadEnd is true only in the end state and that a fresh footer starts
 * in the complete state.
 */
package app.loadmore;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import app.recycler.helper.adapter.base.BaseViewHolder;

import com.mivibex.langsong.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreViewTest {

    @Test
    public void footerShowsTheViewOfEachState() {
        LoadMoreView footer = new DefaultLoadMoreView();
        // A null parent means the layout is inflated standalone, which is all findViewById needs.
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(footer.getLoadMoreViewId(), null);
        BaseViewHolder holder = new BaseViewHolder(view);
        assertEquals(LoadMoreView.STATE_LOADING_COMPLETE, footer.getState());

        footer.setState(LoadMoreView.STATE_LOADING);
        footer.updateView(holder);
        assertShown(view, true, false, false);

        footer.setState(LoadMoreView.STATE_LOAD_FAIL);
        footer.updateView(holder);
        assertShown(view, false, true, false);

        footer.setState(LoadMoreView.STATE_LOAD_END);
        footer.updateView(holder);
        assertShown(view, false, false, true);
        assertTrue(footer.isLoadEnd());

        // unknown states change nothing
        footer.setState(42);
        footer.updateView(holder);
        assertShown(view, false, false, true);

        // The complete state hides all three views and clears isLoadEnd.
        footer.setState(LoadMoreView.STATE_LOADING_COMPLETE);
        footer.updateView(holder);
        assertShown(view, false, false, false);
        assertFalse(footer.isLoadEnd());
    }

    /**
     * Counts a view as shown only when VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private static void assertShown(View footer, boolean loading, boolean fail, boolean end) {
        assertEquals(loading, footer.findViewById(ViewIds.load_more_loading_view).getVisibility() == View.VISIBLE);
        assertEquals(fail, footer.findViewById(ViewIds.load_more_load_fail_view).getVisibility() == View.VISIBLE);
        assertEquals(end, footer.findViewById(ViewIds.load_more_load_end_view).getVisibility() == View.VISIBLE);
    }
}

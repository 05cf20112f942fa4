/*
 * Tracks a list footer's load-more state and shows the matching child views on a BaseViewHolder.
 * setState records the state and whether the end was reached, and updateView then toggles the
 * loading, fail and end views to match. Subclasses supply the view ids, and an end-view id of 0
 * means the layout has none.
 */
package app.loadmore;

import app.recycler.helper.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    public static final int STATE_LOADING = 0X00000002;
    public static final int STATE_LOAD_FAIL = 0x00000003;
    public static final int STATE_LOAD_END = 0x00000004;
    /**
     * 结束时返回复位，不显示结束布局
     */
    public static final int STATE_LOADING_COMPLETE = 0x00000001;
    /**
     * Starts in the complete state, in which updateView hides all three views.
     */
    private int state = STATE_LOADING_COMPLETE;
    /**
     * Changed only by setState, where it becomes true exactly when the state is STATE_LOAD_END.
     */
    private boolean endReached = false;

    /**
     * load end view, skipped when the layout has none
     **/
    private void showEndView(BaseViewHolder h, boolean visible) {
        int id = getLoadEndViewId();
        if (id != 0) {
            h.setVisible(id, visible);
        }
    }


    /**
     * load fail view
     */
    private void showFailView(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadFailViewId(), visible);
    }

    /**
     * loading view
     */
    private void showLoadingView(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    /**
     * @return layout id of the load more view
     */
    public abstract int getLoadMoreViewId();

    protected abstract int getLoadEndViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadingViewId();


    /**
     * Without an end view this reports true whatever the state; otherwise it follows the last
     * setState.
     */
    public final boolean isLoadEnd() {
        if (getLoadEndViewId() == 0) {
            return true;
        } else {
            return endReached;
        }
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        endReached = state == STATE_LOAD_END;
    }

    /*--------- MAIN UPDATE METHOD ---------*/
    public void updateView(BaseViewHolder h) {
        // Every listed state except STATE_LOAD_END falls through to hide the end view below.
        // STATE_LOAD_END returns early to keep it shown, and an unknown value leaves all views as
        // they were.
        switch (state) {
            case LoadMoreView.STATE_LOADING_COMPLETE:
                showLoadingView(h, false);
                showFailView(h, false);
                break;
            case LoadMoreView.STATE_LOADING:
                showLoadingView(h, true);
                showFailView(h, false);
                break;
            case LoadMoreView.STATE_LOAD_FAIL:
                showLoadingView(h, false);
                showFailView(h, true);
                break;
            case LoadMoreView.STATE_LOAD_END:
                showLoadingView(h, false);
                showFailView(h, false);
                showEndView(h, true);
                return;
            default:
                return;
        }
        showEndView(h, false);
    }

}

// Stand-in for the BRVAH adapter library's view ids (the load-more footer's children).
package app.recycler.helper;

public final class ViewIds {
    public static final int load_more_load_end_view = com.mivibex.langsong.ViewIds.load_more_load_end_view;
    public static final int load_more_load_fail_view = com.mivibex.langsong.ViewIds.load_more_load_fail_view;
    public static final int load_more_loading_view = com.mivibex.langsong.ViewIds.load_more_loading_view;
}

// Stand-in for the BRVAH adapter library's layout ids (its load-more footer layout).
package app.recycler.helper;

public final class Layouts {
    public static final int brvah_quick_view_load_more = com.mivibex.langsong.R.layout.brvah_quick_view_load_more;
}

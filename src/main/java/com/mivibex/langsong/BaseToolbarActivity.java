package com.mivibex.langsong;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.config.AppContext;
import app.config.ScreenUtils;

/**
 * Base for screens with an optional toolbar and back view. The two lookups run after
 * BaseActivity.onCreate has called initContent(), so the views must exist by then. If findViewById finds no view it returns null,
 * and that part of the setup is skipped.
 */
public abstract class BaseToolbarActivity extends com.mivibex.langsong.base.BaseActivity {
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The title is cleared before the toolbar is installed as the action bar, so no text
            // shows in it.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back view only closes this activity. Nothing else runs on click.
                    finish();
                }
            });
        }
        // From API 19 the layout extends under the status bar, so the toolbar needs the margin
        // below to stay clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (toolbar != null) {
                // Only LinearLayout and FrameLayout parents get the margin. Under any other parent
                // the toolbar is left where it is.
                ViewGroup.LayoutParams params = toolbar.getLayoutParams();

                // Push the toolbar below the translucent status bar
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).topMargin = ScreenUtils.getStatusBarHeight();
                } else if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).topMargin = ScreenUtils.getStatusBarHeight();
                }

                // The params are set back on the toolbar so the changed margin takes effect in
                // layout.
                toolbar.setLayoutParams(params);
            }
        }
    }
}

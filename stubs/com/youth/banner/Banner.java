// Stand-in for the youth banner library 1.4.x (not served): shows the images and titles in turn and reports a tap with its position.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ImageView image;
    private final TextView title;
    private ImageLoader loader;
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private OnBannerListener listener;
    private int delay = 2000, current;
    private boolean playing;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (playing && images.size() > 1) {
                show((current + 1) % images.size());
                postDelayed(this, delay);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0x88000000);
        title.setPadding(16, 8, 16, 8);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(v -> {
            if (listener != null && current < images.size()) listener.OnBannerClick(current);
        });
    }

    public Banner setImageLoader(ImageLoader loader) { this.loader = loader; return this; }
    public Banner setImages(List<?> images) { this.images = images; return this; }
    public Banner setBannerTitles(List<String> titles) { this.titles = titles; return this; }
    /**
     * Style, indicator gravity and page animation are ignored: no indicator dots or page
     * transitions are drawn, unlike the banner library, which draws them.
     */
    public Banner setBannerStyle(int style) { return this; }
    public Banner setIndicatorGravity(int gravity) { return this; }
    public Banner setBannerAnimation(Object transformer) { return this; }
    public Banner setDelayTime(int delay) { this.delay = delay; return this; }
    public Banner setOnBannerListener(OnBannerListener listener) { this.listener = listener; return this; }

    /**
     * Pages cannot be swiped; only the timer moves them on, every delay ms once more than one
     * image is set. The library also pages on a swipe.
     */
    public Banner start() {
        if (!images.isEmpty()) show(0);
        startAutoPlay();
        return this;
    }


    private void show(int position) {
        current = position;
        if (loader != null) loader.displayImage(getContext(), images.get(position), image);
        title.setText(position < titles.size() ? titles.get(position) : null);
        title.setVisibility(position < titles.size() ? VISIBLE : GONE);
    }

    public void startAutoPlay() {
        removeCallbacks(next);
        playing = true;
        postDelayed(next, delay);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(next);
    }
}

/*
 * Shows parsed lyric lines in a scroll view. Consecutive lines with the same size and gravity
 * share one TextView, and each line's range in it carries a clickable span. selectedIndex, plus
 * topRect and bottomRect for the selected span's first and last layout rows, drive highlighting,
 * scrolling to the selection and reports to a SpanListener when the selection scrolls out of or
 * back into sight. A tap on the line that is already selected shows an overlaid report button next
 * to it, which fades and hides after a short delay.
 */
package com.mivibex.langsong.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.AppContext;
import app.config.ScreenUtils;

import com.mivibex.langsong.R;

public class SpannedTextScrollView extends ScrollView {
    /**
     * Colour is read on each draw, so changing color and invalidating view recolours just this
     * line; index is the line's position in lines and spans.
     */
    class LyricSpan extends ClickableSpan {
        public TextView view;
        public SpannableString text;
        public int color;
        private int index;

        public LyricSpan(int index) {
            this.index = index;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }

        @Override
        public void onClick(View widget) {
            // A tap selects the line in the error color. The listener hears only when the
            // selection actually changed, and a tap on the already selected line shows the error
            // button beside it for a moment.
            if (listener != null) {
                if (selectNewLine(index, false)) {
                    listener.onLineTapped(index);
                } else {
                    // The Y is the selected view's window top minus this view's window top, plus
                    // the scroll offset and the line's top inside its TextView, giving a position
                    // inside the scrolled content.
                    spans[selectedIndex].view.getLocationInWindow(windowLocation);
                    int[] own = new int[2];
                    getLocationInWindow(own);
                    // The tag carries the line index for the button's click handler.
                    errorButton.setTag(index);
                    errorButton.setY(windowLocation[1] - own[1] + getScrollY() + topRect.top);
                    errorButton.setAlpha(1.0f);
                    errorButton.setVisibility(VISIBLE);
                    // Waits 1500 ms, fades over 200 ms, then the end listener hides the button.
                    fadeAnimator.start();
                }
            }
        }
    }

    public interface SpanListener {
        void onLineTapped(int lineIndex);
        void onLineSelected(int lineIndex);
        void onVisibilityChanged(boolean selectedHidden);
    }

    /**
     * When null, taps neither select lines nor show the button.
     */
    SpanListener listener;

    Button errorButton;
    ObjectAnimator fadeAnimator;

    /**
     * The same objects as the parser's lines; the constructor trims a trailing newline from the
     * text of a group's last line, which changes those shared objects.
     */
    LyricParser.LyricLine[] lines;
    LyricSpan[] spans;
    /**
     * -1 means no selection; every negative value is treated as none.
     */
    int selectedIndex = -1;
    /**
     * Bounds of the selected span's first layout row, relative to its TextView.
     */
    Rect topRect;
    /**
     * Bounds of the selected span's last layout row, relative to its TextView.
     */
    Rect bottomRect;

    int scrollPadding = 0;
    int[] windowLocation = { 0, 0 };
    /**
     * Last state reported, so the listener hears only about changes.
     */
    boolean wasVisible = true;

    public SpannedTextScrollView(Context context, LyricParser parser, SpanListener listener, float textScale, Typeface typeface) {
        super(context);
        lines = parser.lines;
        // One span per line, filled by index as groups are flushed.
        spans = new LyricSpan[lines.length];
        this.listener = listener;

        // 12 dp; the content is padded four times that at top and bottom.
        scrollPadding = (int)ScreenUtils.dpToPx(12);
        topRect = new Rect();
        bottomRect = new Rect();

        FrameLayout container = new FrameLayout(context);

        {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(scrollPadding, scrollPadding*4, scrollPadding, scrollPadding*4);
            {
                TextView view = null;
                StringBuilder builder = null;
                int startIndex = 0;
                // A group is flushed when a line's size or gravity differs from the line before
                // it.
                for (int i = 0; i < lines.length; ++i) {
                    // start a new text view whenever size or gravity changes
                    if (view == null || (i > 0
                            && (lines[i].textSize != lines[i-1].textSize
                                || lines[i].gravity != lines[i-1].gravity))) {
                        if (builder != null) {
                            String fullText = builder.toString();
                            // The trailing newline is removed from both the joined text and the
                            // last line's own text so span lengths still add up: "a\n" and "b\n"
                            // become "a\nb" with spans [0,2) and [2,3).
                            if (fullText.endsWith("\n")) {
                                fullText = fullText.substring(0, fullText.length()-1);
                                lines[i-1].text = lines[i-1].text.substring(0, lines[i-1].text.length()-1);
                            }
                            SpannableString spannableString = new SpannableString(fullText);
                            int startPos = 0;
                            for (int j = startIndex; j < i; ++j) {
                                LyricSpan span = new LyricSpan(j);
                                span.text = spannableString;
                                span.color = LyricParser.defaultColor;
                                span.view = view;
                                spans[j] = span;
                                // Spans are contiguous and in line order, each as long as its
                                // line's text.
                                spannableString.setSpan(span, startPos, startPos+lines[j].text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                startPos += lines[j].text.length();
                            }
                            view.setText(spannableString);
                            layout.addView(view);
                        }
                        view = new TextView(context);
                        // LinkMovementMethod routes taps to the spans; the transparent highlight
                        // hides the tap flash.
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                        view.setHighlightColor(Color.TRANSPARENT);
                        // The float setter takes sp, so the parser's size is scaled by textScale
                        // in sp.
                        view.setTextSize(lines[i].textSize*textScale);
                        view.setGravity(lines[i].gravity);
                        view.setLineSpacing(0, 1.2f);
                        view.setTypeface(typeface);
                        int padding = (int)ScreenUtils.dpToPx(8);
                        view.setPadding(padding, padding, padding, padding);
                        builder = new StringBuilder();
                        startIndex = i;
                    }
                    builder.append(lines[i].text);
                }
                // Flushes the last group; here a trailing newline is kept.
                if (builder != null) {
                    SpannableString spannableString = new SpannableString(builder);
                    int startPos = 0;
                    for (int j = startIndex; j < lines.length; ++j) {
                        LyricSpan span = new LyricSpan(j);
                        span.text = spannableString;
                        span.color = LyricParser.defaultColor;
                        span.view = view;
                        spans[j] = span;
                        spannableString.setSpan(span, startPos, startPos+lines[j].text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        startPos += lines[j].text.length();
                    }
                    view.setText(spannableString);
                    layout.addView(view);
                }
            }
            container.addView(layout);
        }

        {
            errorButton = new Button(context);
            errorButton.setBackgroundResource(R.drawable.button_orange);
            errorButton.setText(R.string.error_report);
            errorButton.setTextColor(Color.WHITE);
            errorButton.setTextSize(14.0f);
            // Starts hidden; only a tap on the selected line shows it.
            errorButton.setAlpha(0);
            errorButton.setVisibility(GONE);
            errorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpanListener current = SpannedTextScrollView.this.listener;
                    if (current != null) {
                        // The tag was set when the button was shown, before it could be clicked.
                        current.onLineSelected((Integer)errorButton.getTag());
                    }
                }
            });

            // 48 x 40 dp at the right with a 12 dp margin; only the Y changes per tap.
            FrameLayout.LayoutParams lps = new LayoutParams(
                    (int)ScreenUtils.dpToPx(48),
                    (int)ScreenUtils.dpToPx(40));
            lps.gravity = Gravity.RIGHT;
            lps.rightMargin = (int)ScreenUtils.dpToPx(12);

            // "Alpha" resolves to the button's alpha setter.
            fadeAnimator = ObjectAnimator.ofFloat(errorButton, "Alpha", 1.0f, 0.0f);
            fadeAnimator.setDuration(200);
            fadeAnimator.setStartDelay(1500);
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hiding after the fade keeps the invisible button from taking clicks.
                    errorButton.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            container.addView(errorButton, lps);
        }

        addView(container);
    }

    /**
     * Needs selectedIndex >= 0; visible when the first row's top and the last row's bottom, offset
     * by the TextView's window Y, lie strictly inside (0, getHeight()).
     */
    private boolean isSelectedVisible() {
        spans[selectedIndex].view.getLocationInWindow(windowLocation);
        return windowLocation[1]+topRect.top > 0 &&
                windowLocation[1]+bottomRect.bottom < getHeight();
    }

    public void scrollToSelected() {
        if (selectedIndex < 0) {
            return;
        }
        // Puts the selected line's first row at scrollPadding*4 from the top, matching the
        // content's top padding.
        smoothScrollTo(0, (int)(spans[selectedIndex].view.getY()+topRect.top-scrollPadding*4));
    }

    public boolean selectLine(int lineIndex, boolean scroll) {
        return selectLineWithColor(lineIndex, scroll, LyricParser.accentColor);
    }

    /**
     * Returns true on every path. An index at or past the end clears the selection, and a negative
     * one leaves selectedIndex negative, meaning none.
     */
    public boolean selectLineWithColor(int lineIndex, boolean scroll, int color) {
        if (selectedIndex >= 0) {
            spans[selectedIndex].color = LyricParser.defaultColor;
            spans[selectedIndex].view.invalidate();
        }
        selectedIndex = lineIndex < spans.length ? lineIndex : -1;
        if (lineIndex < 0 || lineIndex >= spans.length) {
            return true;
        }
        spans[selectedIndex].color = color;
        spans[selectedIndex].view.invalidate();
        // Offsets of this line inside the shared text; the end is exclusive.
        int startPos = spans[selectedIndex].text.getSpanStart(spans[selectedIndex]);
        int endPos = spans[selectedIndex].text.getSpanEnd(spans[selectedIndex]);
        Layout layout = spans[selectedIndex].view.getLayout();
        int startLine = layout.getLineForOffset(startPos);
        // The end offset is exclusive: its last character sits one before it.
        int endLine = layout.getLineForOffset(Math.max(startPos, endPos - 1));
        layout.getLineBounds(startLine, topRect);
        layout.getLineBounds(endLine, bottomRect);
        // Scrolls only when asked and when part of the line is out of sight.
        if (scroll && !isSelectedVisible()) {
            scrollToSelected();
        }
        return true;
    }

    /**
     * Returns false for the line already selected, which tells the tap handler to show the report
     * button instead.
     */
    public boolean selectNewLine(int lineIndex, boolean scroll) {
        if (selectedIndex == lineIndex) {
            return false;
        }
        return selectLineWithColor(lineIndex, scroll, LyricParser.errorColor);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (selectedIndex >= 0 && listener != null) {
            boolean visible = isSelectedVisible();
            if (wasVisible ^ visible) {
                listener.onVisibilityChanged(!visible);
            }
            wasVisible = visible;
        }
    }
}

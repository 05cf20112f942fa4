/*
 * Draws a circular progress indicator: a full ring, then an arc or filled sector whose sweep is
 * progress/max of a circle, with optional centred text. The constructor reads colours, sizes, max,
 * text visibility and style from XML attributes. updateProgress clamps the value and posts a
 * redraw, and onDraw turns the fields into shapes with one reused Paint. The colour, width and
 * text setters only store values, so they appear at the next redraw.
 */
package com.mivibex.langsong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.mivibex.langsong.R;

public class RoundProgressBar extends View {
    /**
     * 进度
     */
    private long progress;
    /**
     * 最大进度
     */
    private long max;
    /**
     * 画圆弧的画笔
     */
    private Paint paint;
    /**
     * 圆环颜色
     */
    private int cricleColor;
    /**
     * 圆环进度颜色
     */
    private int cricleProgressColor;
    /**
     * 中间进度百分比字符串的颜色
     */
    private int textColor;
    /**
     * 中间进度百分比字符串的大小
     */
    private float textSize;
    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 是否显示中间的进度
     */
    private boolean textVisible;
    /**
     * 中间显示的文字，为空时显示百分比
     */
    public String text = null;
    /**
     * 进度的样式( 0.空心  1.实心 )
     */
    private int drawMode;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One Paint is reused for every shape; onDraw resets stroke, colour and style before each
        // shape, so the order of those calls matters.
        paint = new Paint();

        // Attributes are read by their index in R.styleable.RoundProgressBar, and the second
        // argument is the default used when an attribute is absent. All reads must happen before
        // recycle().
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        //获取自定义属性和默认值
        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00);
        // The fallbacks 15 and 5 are pixels, since getDimension returns pixel values.
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textVisible = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        drawMode = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

        mTypedArray.recycle();
    }

    /**
     * Clamps into [0, max]: with max 100, -5 becomes 0 and 130 becomes 100. postInvalidate lets
     * this run off the UI thread.
     */
    public synchronized void updateProgress(long progress, boolean refreshUI) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
        }
        if (refreshUI) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the width serves as both x and y of the centre, so the circle is placed against the
        // width alone.
        int centre = getWidth() / 2; //获取圆心的x坐标
        // Pulls the radius in by half the stroke so the ring's outer edge meets the view edge:
        // width 200, ring 10 gives centre 100, radius 95, stroke 90 to 100.
        int radius = (int) (centre - roundWidth / 2); //圆环的半径
        /*
         * 画最外层的大圆环
         */
        paint.setColor(cricleColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环

        // Back to fill style with no stroke so the text is drawn solid.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        paint.setTextAlign(Paint.Align.CENTER);  //居中
        paint.setStyle(Paint.Style.FILL);

        // Truncates toward zero: progress 37 of max 200 gives 18, not 18.5.
        int percent = (int) (((float) progress / (float) max) * 100); //得到百分比
        if (textVisible && percent >= 0 && drawMode == 0) {
            if (null == text) {
                // Lowering the baseline by 0.4 of the text size puts the text roughly at the
                // vertical centre.
                canvas.drawText(percent + "%", centre, centre + textSize * 0.4f, paint);
            } else {
                canvas.drawText(text, centre, centre + textSize * 0.4f, paint);
            }
        }

        /*
         * 画圆弧 ，画圆环的进度
         */
        //设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(cricleProgressColor);  //设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        switch (drawMode) {
            case 0:  //空心
                paint.setStyle(Paint.Style.STROKE);
                // Starts at -90 degrees (twelve o'clock) and sweeps clockwise, e.g. 25 of 100
                // gives 90 degrees.
                canvas.drawArc(oval, -90, progress * 360.0f / max, false, paint);  //根据进度画圆弧
                break;
            case 1: //实心
                // Solid mode draws a pie slice through the centre and draws nothing at zero
                // progress; its text is never shown.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (0 == progress) {
                    break;
                }
                canvas.drawArc(oval, -90, progress * 360.0f / max, true, paint);  //根据进度画扇形
                break;
            default:
                // Any other style draws only the background ring.
                return;
        }
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized long getMax() {
        return max;
    }

    /**
     * A negative max falls back to 100; progress is not re-clamped until the next update.
     */
    public synchronized void setMax(long max) {
        if (max < 0) {
            max = 100;
        }
        this.max = max;
    }

    public synchronized long getProgress() {
        return progress;
    }

    /**
     * Same clamping as updateProgress and always posts a redraw.
     */
    public synchronized void setProgress(long progress) {
        updateProgress(progress, true);
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * null brings back the percentage display.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

}

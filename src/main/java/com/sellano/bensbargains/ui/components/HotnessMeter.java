/*
 * Draws a pill-shaped meter: a grey track, a coloured bar whose length follows a progress from 0
 * to 100, and an optional label. setMeter stores the progress and picks the bar colour from bands
 * split at 25, 50 and 70. It picks dark or white text split at 50, keeps the label only for three
 * fixed strings, then invalidates. onDraw sizes everything from the view's height.
 */
package com.sellano.bensbargains.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sellano.bensbargains.R;

public class HotnessMeter extends View {

    private float mTextSize;
    private Rect mBounds;
    private Paint mPaint;
    private int mTextColor;
    private int mProgressColor;
    private String mTitle;

    private int mProgress;

    public HotnessMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HotnessMeter);
        // getDimension returns pixels, so the default of 12 is 12 px, not scaled units.
        mTextSize = typedArray.getDimension(R.styleable.HotnessMeter_meterTextSize, 12);
        typedArray.recycle();

        mPaint = new Paint();
        mBounds = new Rect();

        mProgressColor = getResources().getColor(R.color.red_500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int line_height = this.getHeight();
        int line_width = this.getWidth();
        // Half the height is both the cap radius and the track's vertical centre; with round caps
        // on a stroke 1.5 × radius wide, insetting both ends by radius keeps the caps inside the
        // view.
        int radius = (line_height / 2);

        mPaint.setStrokeWidth(radius * 1.5f);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(getResources().getColor(R.color.grey_3));
        canvas.drawLine(radius, radius, line_width - radius, radius, mPaint);

        mPaint.setColor(mProgressColor);
        canvas.drawLine(radius, radius,
                radius + ((getWidth() - (radius * 2)) / 100f) * mProgress, radius, mPaint);

        if (mTitle != null) {
            mPaint.setColor(mTextColor);
            mPaint.setStrokeWidth(1f);
            mPaint.setTextSize(mTextSize);
            mPaint.setStyle(Paint.Style.FILL);// fill style
            // The bounds of the first character alone set the height used to centre the label on
            // the track.
            mPaint.getTextBounds(mTitle, 0, 1, mBounds);
            float textHeight = radius + mBounds.height() / 2;
            canvas.drawText(mTitle, radius, textHeight, mPaint);
        }
    }

    public void setMeter(String text, int progress) {
        mProgress = progress;

        if (progress < 25) {
            mProgressColor = getResources().getColor(R.color.blue_light_300);
        } else if (progress < 50) {
            mProgressColor = getResources().getColor(R.color.yellow_500);
        } else if (progress < 70) {
            mProgressColor = getResources().getColor(R.color.orange_800);
        } else {
            mProgressColor = getResources().getColor(R.color.red_500);
        }

        if (progress < 50) {
            mTextColor = getResources().getColor(R.color.black_84);
        } else {
            mTextColor = getResources().getColor(R.color.white);
        }

        if (text.equals("SIZZLING!") || text.equals("EXPIRED") || text.equals("SOLD OUT")) {
            mTitle = text;
        } else {
            mTitle = null;
        }
        invalidate();
    }
}

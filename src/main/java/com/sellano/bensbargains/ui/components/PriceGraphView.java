/*
 * Draws a line chart of three price series against a row of dates, with dashed grid lines, dollar
 * labels on the left and MM/dd labels along the bottom. setPriceHistory scans all three series for
 * the range, rounds it out to multiples of ten, chooses the number of horizontal rows and
 * invalidates; nothing is drawn until it has run once. In onDraw, drawX computes the paddings and
 * row height and drawY the column width, and drawGraph uses both. Reordering those calls leaves
 * the curves with stale or zero positions.
 */
package com.sellano.bensbargains.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.PriceHistoryV2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PriceGraphView extends View {

    private float mPadding;
    private float mGraphLeftPadding;
    private float mGraphBottomPadding;
    private float mTextSize;
    private float mSectionHeight;
    private float mSectionWidth;

    private float mMaxValue;
    private float mMinValue;

    /**
     * Price step between adjacent horizontal grid lines; mPartCount is the number of those lines,
     * at least 2 once set.
     */
    private float mPartPrice = 0;
    private int mPartCount;

    private Path mBenPath, mAmazonPath, mRetailPath;
    private Paint mPaint;

    private Rect mPriceBounds, mDateBounds;

    private PriceHistoryV2 priceHistory;

    private Calendar mCalendar = Calendar.getInstance();
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

    /**
     * Set by setPriceHistory; until then onDraw returns early, since the range and counts are
     * still unset.
     */
    private boolean isSet = false;

    public PriceGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPadding = dp2px(15);
        mTextSize = sp2px(10);
        mPriceBounds = new Rect();
        mDateBounds = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mBenPath = new Path();
        mAmazonPath = new Path();
        mRetailPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isSet) {
            return;
        }

        // This first pass, with isForeground false, draws nothing; it only computes the paddings,
        // row height and column width that the curves need.
        drawX(canvas, false);
        drawY(canvas, false);

        if (priceHistory != null) {
            drawRetail(canvas);
            drawAmazon(canvas);
            drawBen(canvas);
        }

        drawX(canvas, true);
        drawY(canvas, true);
    }

    private void drawX(Canvas canvas, boolean isForeground) {
        double price = mMaxValue;
        for (int i = 0; i < mPartCount; i++) {

            // draw the prices
            mPaint.setTextSize(mTextSize);// set text size
            mPaint.setStrokeWidth(1f);
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.blue_airforce));// set paint color
            mPaint.setStyle(Paint.Style.FILL);// fill style
            mPaint.setPathEffect(null);
            // The widest price label is taken as the max value with one decimal, and the sample
            // date "04/03" gives the date label size used for padding.
            String maxValuesText = String.valueOf("$" + String.format("%.1f", mMaxValue));
            mPaint.getTextBounds(maxValuesText, 0, maxValuesText.length(), mPriceBounds);
            mPaint.getTextBounds("04/03", 0, "04/03".length(), mDateBounds);
            // The left padding leaves room for a price label plus half a date label, so each date,
            // drawn from mPadding + price width, is centred on its vertical line.
            mGraphLeftPadding = mPadding + mPriceBounds.width() + (mDateBounds.width() / 2);
            mGraphBottomPadding = mPadding + (2 * mDateBounds.height());
            mGraphRightPadding = mPadding + (mDateBounds.width() / 2);
            // Rows are spaced evenly over the height minus top and bottom padding; mPartCount is
            // at least 2 here, so the divisor is never zero.
            mSectionHeight = (getHeight() - (2 * mPadding + 2 * mDateBounds.height())) / (mPartCount - 1);
            if (isForeground) {
                // Labels count down from the max by mPartPrice per row, rounded to whole dollars:
                // a step of 17.5 from 90 reads $90, $73, $55, $38, $20.
                canvas.drawText(String.format("$%.0f", price), mPadding, mPadding + mPriceBounds.height() / 2 + i * mSectionHeight, mPaint);
            }
            price -= mPartPrice;

            // dashed horizontal grid line
            mPaint.setStrokeWidth(1f);
            mPaint.setColor(Color.GRAY); // set color of line
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(new DashPathEffect(new float[]{2f, 4f}, 0));

            if (isForeground) {
                canvas.drawLine(mGraphLeftPadding, mPadding + i * mSectionHeight,
                        getWidth() - mGraphRightPadding, mPadding + i * mSectionHeight, mPaint);
            }
        }
    }

    private void drawY(Canvas canvas, boolean isForeground) {
        int count = priceHistory.getDates().size();
        for (int i = 0; i < count; i++) {

            // draw the dates
            mCalendar.setTime(priceHistory.getDates().get(i));
            // Columns split the width between the left and right paddings; Math.max keeps a single
            // date from dividing by zero and places it at the left edge.
            mSectionWidth = (getWidth() - (mGraphLeftPadding + mGraphRightPadding)) / Math.max(count - 1, 1);

            mPaint.setStrokeWidth(1f);
            mPaint.setColor(Color.GRAY); // set color of line
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(new DashPathEffect(new float[]{2f, 4f}, 0));

            if (isForeground) {
                canvas.drawLine(mGraphLeftPadding + i * mSectionWidth, mPadding,
                        mGraphLeftPadding + i * mSectionWidth, getHeight() - mGraphBottomPadding, mPaint);
            }

            mPaint.setTextSize(mTextSize);// set text size
            mPaint.setStrokeWidth(1f);
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_54));// set paint color
            mPaint.setStyle(Paint.Style.FILL);// fill style
            mPaint.setPathEffect(null);

            if (isForeground) {
                canvas.drawText(mDateFormat.format(mCalendar.getTime()), mPadding + mPriceBounds.width() + i * mSectionWidth, getHeight() - mPadding, mPaint);
            }
        }
    }

    private float mGraphRightPadding;

    /**
     * draw BEN graph
     *
     * @param canvas draw to
     */
    private void drawBen(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.orange_500));
        drawGraph(canvas, mPaint, mBenPath, priceHistory.getBensPrices());
    }

    /**
     * draw Amazon graph
     *
     * @param canvas draw to
     */
    private void drawAmazon(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.blue_indigo_500));
        drawGraph(canvas, mPaint, mAmazonPath, priceHistory.getAmazonPrices());
    }

    /**
     * draw Retail graph
     *
     * @param canvas draw to
     */
    private void drawRetail(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.grey_3));
        drawGraph(canvas, mPaint, mRetailPath, priceHistory.getRetailPrices());
    }

    /**
     * @param canvas draw to
     * @param paint  used to draw
     * @param path   draw on path
     * @param points points to use
     */
    private void drawGraph(Canvas canvas, Paint paint, Path path, List<Double> points) {
        // The path is rebuilt on every draw, so the lines of earlier draws are dropped first.
        path.reset();
        // Pixels per dollar: the min price maps to the bottom of the plot area and the max to
        // mPadding from the top.
        float ratio = (getHeight() - mGraphBottomPadding - mPadding) / (mMaxValue - mMinValue);
        for (int i = 0; i < points.size(); i++) {
            final Double value = points.get(i);
            // Example: height 300, bottom padding 60, padding 20 and a range of 20 to 90 give a
            // ratio of 220/70 ≈ 3.14, so a price of 55 lands at 300 − 60 − 35 × 3.14 = 130.
            float y = (float) (getHeight() - mGraphBottomPadding - ((value - mMinValue) * ratio));
            if (i == 0) {
                path.moveTo(mGraphLeftPadding + i * mSectionWidth, y);
            } else {
                path.lineTo(mGraphLeftPadding + i * mSectionWidth, y);
            }
            if (i == points.size() - 1) {
                path.moveTo(getWidth() - mGraphRightPadding, y);
                path.close();
            }
        }
        path.close();
        paint.setStrokeWidth(3f);
        canvas.drawPath(path, paint);
    }

    private float dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    private float sp2px(float sp) {
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        return sp * scaled;
    }

    public void setPriceHistory(PriceHistoryV2 priceHistory) {
        // The max starts at 0 and the min at the largest float, so the first price seen replaces
        // the min and the max never drops below 0.
        mMaxValue = 0;
        mMinValue = Float.MAX_VALUE;
        this.priceHistory = priceHistory;
        findMinAndMax(priceHistory.getBensPrices());
        findMinAndMax(priceHistory.getAmazonPrices());
        findMinAndMax(priceHistory.getRetailPrices());

        // fix max
        if (mMaxValue % 10 != 0) {
            // The max rounds up and the min down to a multiple of ten: 87 becomes 90 and 23.5
            // becomes 20.
            mMaxValue += (10 - (mMaxValue % 10));
        }

        // fix min
        if (mMinValue % 10 != 0) {
            mMinValue -= (mMinValue % 10);
        }

        // spread the scale when all prices are equal
        if (mMaxValue == mMinValue) {
            // When all prices are equal, e.g. 30, the scale becomes 29 to 31 with three rows and a
            // step of 1.
            mMaxValue += 1;
            mMinValue -= 1;
            mPartCount = 3;
        } else {
            mPartCount = priceHistory.getDates().size();
        }

        if (mMaxValue < mMinValue) {
            // If the min still sits above the max, as when no prices were found, the min is pulled
            // down to the max.
            mMinValue = mMaxValue;
        }

        if (mPartCount <= 1) {
            mPartCount = 2;
        }

        // With a range of 20 to 90 and 5 dates, this step is 70 / 4 = 17.5.
        mPartPrice = (mMaxValue - mMinValue) / (mPartCount - 1);
        isSet = true;
        invalidate();
    }

    private void findMinAndMax(List<Double> points) {
        for (Double value : points) {
            if (value > mMaxValue) {
                mMaxValue = value.floatValue();
            }
            if (value < mMinValue) {
                mMinValue = value.floatValue();
            }
        }
    }
}

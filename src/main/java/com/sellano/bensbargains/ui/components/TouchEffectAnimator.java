package com.sellano.bensbargains.ui.components;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback drawn by its view's onDraw: a circle that grows from the touch point until it
 * covers the view while fading out, or, without the ripple effect, the whole view fading out.
 * Drawing is clipped to the view's bounds with rounded corners of the clip radius.
 */
public class TouchEffectAnimator {

    private View mView;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mClipPath = new Path();
    private RectF mBounds = new RectF();
    private ValueAnimator mAnimator;

    private boolean mHasRippleEffect;
    private int mEffectColor = Color.LTGRAY;
    private int mAnimDuration = 300;
    private int mClipRadius;

    private float mCenterX;
    private float mCenterY;
    /**
     * Animation progress from 0 to 1.
     */
    private float mProgress;

    public TouchEffectAnimator(View view) {
        mView = view;
        // Layouts skip onDraw unless told they draw something.
        mView.setWillNotDraw(false);
    }

    public void setHasRippleEffect(boolean hasRippleEffect) {
        mHasRippleEffect = hasRippleEffect;
    }

    public void setEffectColor(int color) {
        mEffectColor = color;
    }

    public void setAnimDuration(int duration) {
        mAnimDuration = duration;
    }

    public void setClipRadius(int radius) {
        mClipRadius = radius;
    }

    /**
     * Starts the effect at the touch point of a down event. A null event starts it from the
     * centre, for clicks made without a touch. Other events are ignored.
     */
    public void onTouchEvent(MotionEvent event) {
        if (event == null) {
            start(mView.getWidth() / 2f, mView.getHeight() / 2f);
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            start(event.getX(), event.getY());
        }
    }

    private void start(float x, float y) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mCenterX = x;
        mCenterY = y;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mAnimDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                mView.invalidate();
            }
        });
        mAnimator.start();
    }

    public void onDraw(Canvas canvas) {
        if (mAnimator == null || !mAnimator.isRunning()) {
            return;
        }
        mBounds.set(0, 0, mView.getWidth(), mView.getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mClipRadius, mClipRadius, Path.Direction.CW);
        // The colour's own alpha fades to 0 as the animation ends.
        mPaint.setColor(mEffectColor);
        mPaint.setAlpha((int) (Color.alpha(mEffectColor) * (1f - mProgress)));

        canvas.save();
        canvas.clipPath(mClipPath);
        if (mHasRippleEffect) {
            // The final radius reaches the farthest corner from the centre.
            float dx = Math.max(mCenterX, mBounds.width() - mCenterX);
            float dy = Math.max(mCenterY, mBounds.height() - mCenterY);
            float radius = (float) Math.hypot(dx, dy) * mProgress;
            canvas.drawCircle(mCenterX, mCenterY, radius, mPaint);
        } else {
            canvas.drawRect(mBounds, mPaint);
        }
        canvas.restore();
    }
}

/*
 * A LinearLayout that hands a TouchEffectAnimator its canvas on each draw. It sets that animator
 * up with a colour from the rippleEffectColor attribute, a duration of 500 and a clip radius of
 * 20. The effect is started only through onClickView, because the layout's own onTouchEvent
 * returns false and consumes no touch.
 */
package com.sellano.bensbargains.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sellano.bensbargains.R;

public class RippleLinearLayout extends LinearLayout {

    private TouchEffectAnimator touchEffectAnimator;
    /**
     * Transparent doubles as "not set", so an explicit transparent colour still falls back to
     * light grey.
     */
    private int color = Color.TRANSPARENT;

    public RippleLinearLayout(Context context) {
        super(context);
        init();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.RippleLayout, 0, 0);
        color = a.getColor(R.styleable.RippleLayout_rippleEffectColor, Color.TRANSPARENT);
        a.recycle();
        init();
    }

    private void init() {
        touchEffectAnimator = new TouchEffectAnimator(this);
        touchEffectAnimator.setHasRippleEffect(true);
        if (color == Color.TRANSPARENT) {
            touchEffectAnimator.setEffectColor(Color.LTGRAY);
        } else {
            touchEffectAnimator.setEffectColor(color);
        }

        touchEffectAnimator.setAnimDuration(500);
        touchEffectAnimator.setClipRadius(20);

        // An empty click listener makes the layout clickable without any click action.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
    }

    public void onClickView() {
        touchEffectAnimator.onTouchEvent(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The effect is drawn before the layout's own content, so children drawn afterwards appear
        // above it.
        touchEffectAnimator.onDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}

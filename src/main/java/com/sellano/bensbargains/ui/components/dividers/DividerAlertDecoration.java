/*
 * Draws a divider drawable under each child currently attached to a RecyclerView, spanning from 54
 * dp past the left padding to the right padding edge. The drawable is loaded once in the
 * constructor and reused, with its bounds reset for every child in onDraw.
 */
package com.sellano.bensbargains.ui.components.dividers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerAlertDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public DividerAlertDecoration(Context context, int drawable) {
        mDivider = ContextCompat.getDrawable(context, drawable);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + getPixels(54.0f, parent.getContext());
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider sits just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private static int getPixels(float dp, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 54 dp at density 1.5 gives
        // 81.5, which casts to 81.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}

/*
 * Base for RecyclerView swipe handling that paints behind a row while it is swiped. A left swipe
 * gets a red strip with an icon near the right edge; a right swipe gets an orange strip, an edit
 * icon near the left edge and an off-screen "Edit" label. Subclasses still supply onSwiped.
 * Dragging is off: no drag directions are passed to SimpleCallback and onMove refuses every move.
 * Icon sizes are read once from deleteIcon and reused for both icons.
 */
package com.sellano.bensbargains.callbacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;

public abstract class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable deleteIcon;
    private Drawable editIcon;
    private int deleteWidth;
    private int deleteHeight;
    private Context mContext;
    private ColorDrawable background;
    private int backgroundColor;
    private Paint clearPaint;
    private TextView textEdit;
    private RelativeLayout relativeLayout;

    public SwipeCallback(final Context context) {
        // ACTION_STATE_IDLE is 0, so no drag directions are enabled; swipes are allowed both ways.
        super(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        mContext = context;
        deleteIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_account_password);
        editIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_action_create);

        // If the drawable cannot be loaded, both sizes stay 0.
        if (deleteIcon != null) {

            deleteHeight = deleteIcon.getIntrinsicHeight();
            deleteWidth = deleteIcon.getIntrinsicWidth();
        }

        clearPaint = new Paint();
        // CLEAR mode makes every pixel it touches transparent, erasing what was painted there.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Only a starting value: onChildDraw sets its own colour before each draw.
        backgroundColor = Color.parseColor("#f44336");
        background = new ColorDrawable();

        // The layout is never attached to a window, so onChildDraw measures and lays it out by
        // hand before each draw.
        relativeLayout = new RelativeLayout(context);
        textEdit = new TextView(context);
        textEdit.setVisibility(View.VISIBLE);
        textEdit.setText("Edit");
        relativeLayout.addView(textEdit);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        final View itemView = viewHolder.itemView;
        final int itemHeight = itemView.getBottom() - itemView.getTop();
        // A swipe counts as cancelled once the row is back at rest and the finger is lifted; then
        // nothing is painted and only the base class runs.
        final boolean isCanceled = dX == 0f && !isCurrentlyActive;

        if (isCanceled) {
            clearCanvas(c, itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // A negative dX means a left swipe, exposing the strip from right + dX to right; with
        // right 1080 and dX -300 the background spans 780 to 1080.
        if (dX < 0) {

            backgroundColor = Color.parseColor("#fe3824");
            background.setColor(backgroundColor);
            background.setBounds((int) (itemView.getRight() + dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            // The margin equals the vertical gap, so the icon is as far from the right edge as
            // from the top. With itemHeight 200 and icon 48, margin is 76, the icon spans top+76
            // to top+124, and its left is right-124.
            int deleteIconTop = itemView.getTop() + (itemHeight - deleteHeight) / 2;
            int deleteIconMargin = (itemHeight - deleteHeight) / 2;

            int deleteIconLeft = itemView.getRight() - deleteIconMargin - deleteWidth;
            int deleteIconRight = itemView.getRight() - deleteIconMargin;
            int deleteIconBottom = deleteIconTop + deleteHeight;

            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
            deleteIcon.draw(c);
            // The "Edit" label belongs to the right swipe only.
            textEdit.setVisibility(View.GONE);
            // Measured and laid out over the whole canvas on every frame, since no parent does it.
            relativeLayout.measure(c.getWidth(), c.getHeight());
            relativeLayout.layout(0, 0, c.getWidth(), c.getHeight());
            relativeLayout.draw(c);
        } else {

            // The label is painted before the background, so wherever the two overlap the
            // background lies on top.
            textEdit.setVisibility(View.VISIBLE);
            relativeLayout.measure(c.getWidth(), c.getHeight());
            relativeLayout.layout(0, 0, c.getWidth(), c.getHeight());
            relativeLayout.draw(c);

            backgroundColor = Color.parseColor("#f57c00");
            background.setColor(backgroundColor);
            background.setBounds((int) (itemView.getLeft() + dX), itemView.getTop(), itemView.getLeft(), itemView.getBottom());
            background.draw(c);

            // Mirrors the left-swipe geometry from the left edge, still using deleteIcon's height
            // and width.
            int editIconTop = itemView.getTop() + (itemHeight - deleteHeight) / 2;
            int editIconMargin = (itemHeight - deleteHeight) / 2;
            int editIconLeft = itemView.getLeft() + editIconMargin;
            int editIconRight = itemView.getLeft() + editIconMargin + deleteWidth;
            int editIconBottom = editIconTop + deleteHeight;

            editIcon.setBounds(editIconLeft, editIconTop, editIconRight, editIconBottom);
            editIcon.draw(c);
        }

        // The base implementation shifts the row by dX, so it runs last and the row slides over
        // the strip just painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Delegates to SimpleCallback, which builds the flags from the directions given to the
     * constructor.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means rows are never reordered.
        return false;
    }

    private void clearCanvas(Canvas c, float left, float top, float right, float bottom) {

        if (c != null) {
            c.drawRect(left, top, right, bottom, clearPaint);
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
     */
    private int getDip(float size, Context context) {

        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (size * scale + 0.5f);
    }
}

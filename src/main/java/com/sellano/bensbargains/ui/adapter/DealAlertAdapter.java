/*
 * Lists alerts in a paging ListView with a horizontal swipe gesture on each row. getView binds the
 * keyword text, category label and icon from AlertCategoryMapper, resets the row's offset and
 * attaches a new SwipeDetector holding that row's holder and position. While the finger moves, the
 * detector slides the row's main container by changing its margins. On release it reports a tap,
 * an edit or a delete through OnSwipeListener. Separately, a set of selected alert ids toggled by
 * toggleSelection feeds getSelectedCount and getAlerts, and setListView lets the detector keep the
 * list from taking over horizontal drags.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.utils.AlertCategoryMapper;
import com.paging.listview.PagingBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class DealAlertAdapter extends PagingBaseAdapter<Alert> {

    /**
     * Keys are alert ids cut to int. Only true entries are kept, because deselecting deletes the
     * key.
     */
    private SparseBooleanArray mSelectedIds;
    private LayoutInflater mInflater;
    private OnSwipeListener mSwipeListener;
    private ListView listView;
    /**
     * Maps a category id to the icon and name shown on the row.
     */
    private AlertCategoryMapper mAlertCategoryMapper;

    public interface OnSwipeListener {
        void onClick(int position);

        void onEdit(int position);

        void onDelete(int position);
    }

    public DealAlertAdapter(Context context, OnSwipeListener listener) {
        mSwipeListener = listener;
        mInflater = LayoutInflater.from(context);
        mSelectedIds = new SparseBooleanArray();
        mAlertCategoryMapper = new AlertCategoryMapper();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        ViewHolder holder;

        // A new row gets its subviews cached in a holder; a recycled row reuses the one in its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();

            view = mInflater.inflate(R.layout.row_deal_alert, parent, false);

            holder.imageCategory = view.findViewById(R.id.image_alertCategory);
            holder.textKeywords = view.findViewById(R.id.text_keywords);
            holder.textCategory = view.findViewById(R.id.text_alertCategory);

            holder.mainView = view.findViewById(R.id.container_main);
            holder.deleteView = view.findViewById(R.id.container_delete);
            holder.editView = view.findViewById(R.id.container_edit);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Alert alert = items.get(position);

        if (alert != null) {
            holder.imageCategory.setImageResource(mAlertCategoryMapper.getCategoryIcon(alert.getCategoryId()));

            // Falls back to the alert's name when it has no keywords. The "&amp;" entity is turned
            // back into "&" for display.
            if (alert.getKeywords().equals("")) {
                holder.textKeywords.setText(alert.getName().replace("&amp;", "&"));
            } else {
                holder.textKeywords.setText(alert.getKeywords().replace("&amp;", "&"));
            }

            // Deal alerts always show the mapped category name; other alerts show their own name
            // unless it is empty.
            if (alert.isDealAlert()) {
                holder.textCategory.setText(mAlertCategoryMapper.getCategoryName(alert.getCategoryId()));
            } else {
                if (alert.getName().isEmpty()) {
                    holder.textCategory.setText(mAlertCategoryMapper.getCategoryName(alert.getCategoryId()));
                } else {
                    holder.textCategory.setText(alert.getName());
                }
            }
        }

        // A recycled row may still be offset from an earlier swipe, so its margins are cleared
        // before it is shown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mainView.getLayoutParams();
        params.rightMargin = 0;
        params.leftMargin = 0;

        holder.mainView.setLayoutParams(params);

        // A new detector is made on each bind because it captures this row's position and holder.
        SwipeDetector swipeDetector = new SwipeDetector(holder, position);
        view.setOnTouchListener(swipeDetector);

        return view;
    }

    public class SwipeDetector implements View.OnTouchListener {

        /**
         * Thresholds are compared with differences of MotionEvent x values. A release beyond
         * MIN_DISTANCE triggers edit or delete, and one under MIN_LOCK_DISTANCE counts as a tap.
         */
        private static final int MIN_DISTANCE = 400;
        private static final int MIN_LOCK_DISTANCE = 30;
        /**
         * Makes sure requestDisallowInterceptTouchEvent(true) is sent only once per drag.
         */
        private boolean motionInterceptDisallowed = false;
        private float downX, upX;
        private ViewHolder holder;
        private int position;
        private long timeDown = 0;

        SwipeDetector(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning true for the down event keeps the rest of the gesture coming to
                    // this listener.
                    downX = event.getX();
                    timeDown = System.currentTimeMillis();
                    return true;
                }

                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    // Positive when the finger ended to the right of where it went down, which
                    // leads to onEdit.
                    float deltaX = upX - downX;

                    if (Math.abs(deltaX) < MIN_LOCK_DISTANCE) {
                        // The row may have been dragged further and back, so it snaps back too.
                        swipe(0);
                        motionInterceptDisallowed = false;
                        mSwipeListener.onClick(position);
                        return false;
                    } else {
                        // E.g. a release 450 px left gives -450, past MIN_DISTANCE, so onDelete
                        // runs. A release 120 px left falls between the thresholds and the row
                        // snaps back. After an edit or delete the row stays offset until getView
                        // rebinds it.
                        if (Math.abs(deltaX) > MIN_DISTANCE) {
                            if (deltaX > 0) {
                                mSwipeListener.onEdit(position);
                            } else {
                                mSwipeListener.onDelete(position);
                            }
                        } else {
                            swipe(0);
                        }
                    }

                    // Hands touch handling back to the list once the gesture ends.
                    if (listView != null) {
                        listView.requestDisallowInterceptTouchEvent(false);
                        motionInterceptDisallowed = false;
                    }

                    holder.deleteView.setVisibility(View.VISIBLE);

                    return true;
                }

                // A cancelled gesture snaps the row back and restores the edit container hidden
                // during a leftward drag.
                case MotionEvent.ACTION_CANCEL: {
                    swipe(0);
                    motionInterceptDisallowed = false;
                    holder.editView.setVisibility(View.VISIBLE);
                    return false;
                }
                case MotionEvent.ACTION_MOVE:
                    upX = event.getX();
                    // The sign is reversed from ACTION_UP: here a positive value means the finger
                    // moved left.
                    float deltaX = downX - upX;
                    long timeUp = System.currentTimeMillis();

                    // A small movement within the first 150 ms after touch-down is not treated as
                    // a drag.
                    if (Math.abs(deltaX) < MIN_LOCK_DISTANCE && (timeUp - timeDown) < 150) {
                        return false;
                    } else {
                        if (Math.abs(deltaX) > MIN_LOCK_DISTANCE && listView != null && !motionInterceptDisallowed) {
                            listView.requestDisallowInterceptTouchEvent(true);
                            motionInterceptDisallowed = true;
                        }

                        // A leftward drag hides the edit container and a rightward one shows it.
                        if (deltaX > 0) {
                            holder.editView.setVisibility(View.GONE);
                        } else {
                            holder.editView.setVisibility(View.VISIBLE);
                        }

                        // Moves the row with the finger. E.g. 120 px left gives deltaX 120 and
                        // swipe(-120), so the left margin becomes -120 and the right margin 120.
                        swipe(-(int) deltaX);
                    }

                    return true;
            }

            return true;
        }

        /**
         * Setting opposite left and right margins moves the container sideways by distance while
         * keeping its width; a distance of 0 restores it.
         */
        private void swipe(int distance) {
            View animationView = holder.mainView;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
            params.rightMargin = -distance;
            params.leftMargin = distance;
            animationView.setLayoutParams(params);
        }
    }

    private static class ViewHolder {
        RelativeLayout editView;
        RelativeLayout deleteView;
        LinearLayout mainView;

        ImageView imageCategory;
        TextView textKeywords;
        TextView textCategory;
    }

    public void toggleSelection(int position) {
        selectView(position);
        notifyDataSetChanged();
    }

    /**
     * Toggles the alert's id in the selection set. It does not refresh the list; toggleSelection
     * does.
     */
    private void selectView(int position) {
        Alert alert = items.get(position);

        if (mSelectedIds.get(alert.getId().intValue())) {
            mSelectedIds.delete(alert.getId().intValue());
        } else {
            mSelectedIds.put(alert.getId().intValue(), true);
        }
    }

    public int getSelectedCount() {
        int count = 0;

        // Walks the stored keys and counts those mapped to true.
        for (int i = 0; i < mSelectedIds.size(); i++) {
            if (mSelectedIds.get(mSelectedIds.keyAt(i))) {
                count++;
            }
        }

        return count;
    }

    /**
     * Removes the alert by equality from the inherited list and refreshes; the alert's id stays in
     * the selection set.
     */
    public void removeItem(Alert alert) {
        if (items != null) {
            items.remove(alert);
        }
        this.notifyDataSetChanged();
    }

    public List<Alert> getAlerts() {
        List<Alert> list = new ArrayList<>();

        // For each selected id, in ascending key order, this scans items for the alert with that
        // id. Ids with no matching item are skipped.
        for (int i = 0; i < mSelectedIds.size(); i++) {
            long id = mSelectedIds.keyAt(i);

            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).getId().longValue() == id) {
                    list.add(items.get(j));
                    break;
                }
            }
        }

        return list;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}

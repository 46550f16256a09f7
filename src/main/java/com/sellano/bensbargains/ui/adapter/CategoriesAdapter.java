/*
 * Backs an expandable list of categories with checkbox-style selection of whole groups and of
 * single subcategories. The selection is a nested map keyed by group position, then child
 * position. It starts as a deep copy of the selection FormatUtils holds for the given type and is
 * written back only when getSelectedCategories is called. Tapping a group's icon or name runs
 * selectGroup through the shared click listener, and toggleSelection is the public way to change
 * one child. Each change calls notifyDataSetChanged, so getGroupView and getChildView redraw
 * checkbox states and summary text from the map.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Category;
import com.sellano.bensbargains.utils.FormatUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesAdapter extends BaseExpandableListAdapter {
    /**
     * Maps group position to (child position → selected Category). A group key with an empty inner
     * map marks a selected group that has no subcategories. selectView removes a group key once
     * its last child is deselected.
     */
    private Map<Integer, Map<Integer, Category>> mCategoryMap;
    private Context mContext;
    private List<Category> mCategories;
    private LayoutInflater mInflater;
    /**
     * Type key under which FormatUtils stores and returns the selection for this adapter.
     */
    private int mType;
    /**
     * Optional; it is notified after every group click.
     */
    private OnGroupListener mListener;

    public interface OnGroupListener {
        void onGroupClicked();
    }

    public CategoriesAdapter(Context context, List<Category> categories, int type) {
        mType = type;

        mCategoryMap = new HashMap<>();

        // The adapter works on a copy, so toggling rows does not alter the stored selection until
        // getSelectedCategories writes it back. With no stored selection, the empty map means
        // nothing is checked.
        if(FormatUtils.getCategoriesByType(mType) != null) {
            mCategoryMap = deepCopy(FormatUtils.getCategoriesByType(mType));
        }

        mCategories = categories;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with null subcategories has no children and cannot expand.
        if (mCategories.get(groupPosition).getSubCategories() != null) {
            return mCategories.get(groupPosition).getSubCategories().size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mCategories.get(groupPosition).getSubCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mCategories.get(groupPosition).getCategoryId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mCategories.get(groupPosition).getSubCategories().get(childPosition).getCategoryId();
    }

    /**
     * Group and child ids are the categories' own ids, so they do not depend on position.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final View convertView;
        final ViewHolder holder;
        // Subviews are inflated and cached only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.list_item_categories, viewGroup, false);

            holder.text = convertView.findViewById(R.id.multi_text);
            holder.icon = convertView.findViewById(R.id.multi_icon);
            holder.dropdown = convertView.findViewById(R.id.multi_dropdown);
            holder.multiSelected = convertView.findViewById(R.id.multi_selected);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (ViewHolder) view.getTag();
        }

        holder.text.setText(mCategories.get(groupPosition).getName());

        // The position is re-tagged on each bind because a recycled row may have shown another
        // group. onCategoryClick reads the tag back to know which group was tapped.
        holder.icon.setTag(groupPosition);
        holder.icon.setOnClickListener(onCategoryClick);

        holder.text.setTag(groupPosition);
        holder.text.setOnClickListener(onCategoryClick);

        setGroupIcon(groupPosition, holder.icon);

        // The arrow appears only for groups with children and points up while expanded. Clearing
        // it otherwise stops a recycled row from keeping a stale arrow.
        if (getChildrenCount(groupPosition) > 0) {
            if (isExpanded) {
                holder.dropdown.setImageResource(R.drawable.ic_dropdown_up);
            } else {
                holder.dropdown.setImageResource(R.drawable.ic_dropdown);
            }
        } else {
            holder.dropdown.setImageDrawable(null);
        }

        // This sets the summary label. With exactly one selected child, its name is shown if it
        // fits the label's measured width. Otherwise, or with several children, the formatted
        // count string is shown; e.g. 3 of 5 children selected formats the count 3.
        if (mCategoryMap.get(groupPosition) != null) {
            Map<Integer, Category> map = mCategoryMap.get(groupPosition);

            if (map.size() == 1) {
                for (Map.Entry<Integer, Category> entry : map.entrySet()) {
                    String text = entry.getValue().getName();

                    // Before the label has been measured, its measured width is 0, so the count
                    // text is used instead of the name.
                    if (holder.multiSelected.getMeasuredWidth() > holder.multiSelected.getPaint().measureText(text)) {
                        holder.multiSelected.setText(text);
                    } else {
                        holder.multiSelected.setText(
                                String.format(mContext.getString(R.string.category_text_selected), map.size())
                        );
                    }

                    break;
                }
            }else {
                holder.multiSelected.setText(
                        String.format(mContext.getString(R.string.category_text_selected), map.size())
                );
            }
        } else {
            holder.multiSelected.setText("");
        }

        return convertView;
    }

    /**
     * Shared by group and child rows. Group rows fill text, icon, dropdown and multiSelected;
     * child rows fill text, icon and the two divider lines.
     */
    private class ViewHolder {

        TextView text;
        ImageView icon;
        ImageView dropdown;
        TextView multiSelected;
        View lineTop;
        View lineBottom;
    }

    /**
     * Chooses the group's checkbox. No key means empty, and a key on a group with null
     * subcategories means selected. Otherwise the group is selected only when every child is in
     * the inner map; e.g. 2 of 3 children gives the partial icon.
     */
    private void setGroupIcon(int position, ImageView icon) {
        Category category = mCategories.get(position);

        if (mCategoryMap.containsKey(position)) {
            Map<Integer, Category> map = mCategoryMap.get(position);

            if (category.getSubCategories() == null) {
                 icon.setImageResource(R.drawable.ic_check_box_selected);
            } else if (map == null || map.size() != category.getSubCategories().size()) {
                icon.setImageResource(R.drawable.ic_check_box_partial);
            } else {
                icon.setImageResource(R.drawable.ic_check_box_selected);
            }
        } else {
            icon.setImageResource(R.drawable.ic_check_box_empty);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final View convertView;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.list_child_categories, viewGroup, false);
            holder.text = convertView.findViewById(R.id.multi_text);
            holder.icon = convertView.findViewById(R.id.multi_icon);
            holder.lineTop = convertView.findViewById(R.id.multi_line_top);
            holder.lineBottom = convertView.findViewById(R.id.multi_line_bottom);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            convertView = view;
        }

        Category category = (Category) getChild(groupPosition, childPosition);

        holder.text.setText(category.getName());

        // A child is checked only if its position is in its group's inner map.
        boolean isRowSelected = mCategoryMap.get(groupPosition) != null &&
                mCategoryMap.get(groupPosition).get(childPosition) != null;

        if (isRowSelected) {
            holder.icon.setImageResource(R.drawable.ic_check_box_selected);
        }else {
            holder.icon.setImageResource(R.drawable.ic_check_box_empty);
        }

        // The divider lines frame the child block: the top one shows only on the first child and
        // the bottom one only on the last. Both are reset on every bind for recycled rows.
        holder.lineBottom.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        holder.lineTop.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * @return Get selected categories in proper format of Map<Integer, Map<Integer,Category>>
     * Key1:groupPosition, Key2:childPosition,
     */
    public Map<Integer, Map<Integer, Category>> getSelectedCategories() {
        // Writes the working selection back to FormatUtils under this adapter's type, then returns
        // the same map object the adapter keeps editing.
        FormatUtils.setCategoriesByType(mCategoryMap, mType);

        return mCategoryMap;
    }

    public void toggleSelection(int groupPosition, int childPosition) {
        selectView(groupPosition, childPosition);
        notifyDataSetChanged();
    }

    /**
     * Toggles one child. It creates the group's inner map on first selection, adds or removes the
     * child entry, and drops the group key when the inner map becomes empty so setGroupIcon shows
     * an empty box again. It does not refresh the list; toggleSelection adds that step.
     */
    public void selectView(int groupPosition, int childPosition) {
        Category child = (Category) getChild(groupPosition, childPosition);

        Map<Integer, Category> map;

        if (mCategoryMap.get(groupPosition) == null) {

            map = new HashMap<>();
            map.put(childPosition, child);
            mCategoryMap.put(groupPosition, map);
        } else {
            map = mCategoryMap.get(groupPosition);

            if (map.get(childPosition) == null) {
                map.put(childPosition, child);
                mCategoryMap.put(groupPosition, map);
            } else {
                map.remove(childPosition);
            }

            if (map.isEmpty()) {
                mCategoryMap.remove(groupPosition);
            }
        }
    }

    /**
     * A group click cycles the selection. An unselected group gets every child selected, with keys
     * 0 to n-1 matching child positions. A fully selected group, or a selected group without
     * children, is cleared.
     */
    private void selectGroup(int groupPosition) {
        Category category = mCategories.get(groupPosition);

        if (mCategoryMap.containsKey(groupPosition)) {
            if (category.getSubCategories() == null || category.getSubCategories().isEmpty()) {
                mCategoryMap.remove(groupPosition);
                return;
            }

            Map<Integer, Category> selectedCategory = mCategoryMap.get(groupPosition);

            // A partially selected group stays as it is
            if (selectedCategory != null && selectedCategory.size() == category.getSubCategories().size()) {
                mCategoryMap.remove(groupPosition);
            }
        } else {
            Map<Integer, Category> map = new HashMap<>();

            List<Category> subs = category.getSubCategories();
            // With null subcategories the loop does not run and the group is stored with an empty
            // map, which setGroupIcon shows as selected.
            for (int i = 0; subs != null && i < subs.size(); i++) {
                map.put(i, subs.get(i));
            }

            mCategoryMap.put(groupPosition, map);
        }
    }

    /**
     * Bound to each group's icon and name; the tag holds the group position set in getGroupView.
     */
    private View.OnClickListener onCategoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectGroup((Integer) v.getTag());
            notifyDataSetChanged();

            if (mListener != null) {
                mListener.onGroupClicked();
            }
        }
    };

    /** @return Integer to get total selected categories */
    public int getSelectedCount() {
        // A fully selected group, or a selected group without subcategories, counts as 1, and a
        // partial group counts its selected children. E.g. group 0 with 3 of 3 and group 1 with 2
        // of 5 gives 1 + 2 = 3.
        int selected = 0;

        for (int i = 0; i < mCategories.size(); i++) {
            if (mCategoryMap.containsKey(i)) {
                if (mCategories.get(i).getSubCategories() == null
                        || mCategoryMap.get(i).size() == mCategories.get(i).getSubCategories().size()) {
                    selected++;
                } else {
                    selected += mCategoryMap.get(i).size();
                }
            }
        }

        return selected;
    }

    public void setOnGroupListener(OnGroupListener listener) {
        mListener = listener;
    }

    /**
     * Copies the outer map and each inner map, so adding or removing entries does not reach the
     * source. The values themselves, here Category objects, are shared.
     */
    public static <K1,K2,V> Map<K1, Map<K2, V>> deepCopy(Map<K1, Map<K2, V>> original) {
        Map<K1, Map<K2,V>> copy = new HashMap<>();
        for (Map.Entry<K1, Map<K2,V>> entry : original.entrySet()) {
            copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
        return copy;
    }
}

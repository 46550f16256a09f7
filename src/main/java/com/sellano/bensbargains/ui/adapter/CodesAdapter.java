/*
 * Shows a list of codes, each row with a title, optional expiry and description, a get-code label
 * and a collapsible bottom section. The adapter itself is the click listener for every row, its
 * code label and its expand button. Each of those views has its CodeViewHolder in its tag, so
 * onClick can find the bound Code. Tapping the code label hands the Code to the supplied
 * OnClickListener, while any other tap expands that row and collapses all others, with the
 * expanded flag kept on each Code so it survives view recycling.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Code;

import java.util.ArrayList;
import java.util.List;

public class CodesAdapter extends RecyclerView.Adapter<CodesAdapter.CodeViewHolder> implements View.OnClickListener {

    private List<Code> items = new ArrayList<>();
    private OnClickListener onClickListener;
    private Context mContext;

    public interface OnClickListener {
        void onItemClick(Code code);
    }

    public CodesAdapter(Context context, OnClickListener mListener) {
        this.mContext = context;
        this.onClickListener = mListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public CodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_code, viewGroup, false);
        return new CodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CodeViewHolder holder, int position) {
        Code item = items.get(position);
        if (item != null) {
            holder.data = item;
            holder.textTitle.setText(item.getTitle());

            // Expiry is hidden when empty so a recycled row does not show a previous code's
            // expiry; the description below follows the same rule.
            if (!TextUtils.isEmpty(item.getExpiration())) {
                holder.textExpiry.setText(mContext.getString(R.string.store_expires, item.getExpiration()));
                holder.textExpiry.setVisibility(View.VISIBLE);
            } else {
                holder.textExpiry.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getDescription())) {
                holder.textDescription.setText(item.getDescription());
                holder.textDescription.setVisibility(View.VISIBLE);
            } else {
                holder.textDescription.setVisibility(View.GONE);
            }

            holder.textCode.setText(mContext.getString(R.string.store_getcode_and_visit_store, item.getCode()));

            // Tags are reset on each bind so the shared onClick reads this row's holder, not one
            // left from an earlier item.
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);

            holder.textCode.setTag(holder);
            holder.textCode.setOnClickListener(this);

            holder.buttonExpand.setTag(holder);
            holder.buttonExpand.setOnClickListener(this);

            // Both the section's visibility and the arrow icon follow the Code's expanded flag.
            holder.bottomContainer.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
            holder.buttonExpand.setImageResource(item.isExpanded() ? R.drawable.ic_arrow_up_circle : R.drawable.ic_arrow_down_circle);
        }
    }

    @Override
    public void onClick(View v) {
        CodeViewHolder holder = (CodeViewHolder) v.getTag();
        Code code = holder.data;

        // Only the code label is forwarded; taps on the row itself and on the expand button fall
        // through to the toggle.
        if (v.getId() == R.id.text_get_code) {
            onClickListener.onItemClick(code);
        } else {
            // The flag is read before the loop clears every flag. E.g. tapping an open row leaves
            // all rows closed, while tapping a closed row B while A is open closes A and opens B.
            boolean visibleBefore = code.isExpanded();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setExpanded(false);
            }

            // The tapped item is found by the holder's current adapter position.
            items.get(((CodeViewHolder) v.getTag()).getAdapterPosition()).setExpanded(!visibleBefore);
            notifyDataSetChanged();
        }
    }


    class CodeViewHolder extends RecyclerView.ViewHolder {

        Code data;
        TextView textTitle;
        TextView textExpiry;
        TextView textDescription;
        TextView textCode;
        View bottomContainer;
        ImageView buttonExpand;

        CodeViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.text_title);
            textExpiry = itemView.findViewById(R.id.text_expirationDate);
            textDescription = itemView.findViewById(R.id.text_valid);
            textCode = itemView.findViewById(R.id.text_get_code);

            bottomContainer = itemView.findViewById(R.id.layout_bottomContainer);
            buttonExpand = itemView.findViewById(R.id.imageButton_expand_collapse);
        }
    }

    /**
     * Neither this method nor setItems notifies the RecyclerView, so the caller must refresh the
     * list; setItems keeps the given list rather than copying it.
     */
    public void clearData() {
        items.clear();
    }

    public void setItems(List<Code> items) {
        this.items = items;
    }
}

package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose rows are the subclass's items followed by footer rows, such as the
 * loading footer of a paged list. Subclasses only deal with item positions 0 to getCount() - 1.
 * <p>
 * Each footer is a ready-made holder stored under a key. The key is also the footer's view type,
 * so it must differ from the items' view type 0. Footers follow the items in ascending key order.
 */
public abstract class RecyclerPagingAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private SparseArray<RecyclerView.ViewHolder> mFooters = new SparseArray<>();

    public RecyclerPagingAdapter(Context context) {
        mContext = context;
    }

    /**
     * Number of items, without the footers.
     */
    public abstract int getCount();

    public abstract VH onCreateView(ViewGroup parent, int viewType);

    public abstract void onBindView(VH holder, int position);

    public Context getContext() {
        return mContext;
    }

    /**
     * Adding a key that is already shown replaces its holder, so a footer never appears twice.
     */
    public void addFooterView(int key, RecyclerView.ViewHolder holder) {
        mFooters.put(key, holder);
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no footer has that key.
     */
    public void removeFooterView(int key) {
        if (mFooters.get(key) != null) {
            mFooters.remove(key);
            notifyDataSetChanged();
        }
    }

    /**
     * Items plus footers: 20 deals with the loading footer shown give 21.
     */
    @Override
    public int getItemCount() {
        return getCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getCount()) {
            return 0;
        }
        return mFooters.keyAt(position - getCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder footer = mFooters.get(viewType);
        if (footer != null) {
            return footer;
        }
        return onCreateView(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footers come bound; only item rows are handed to the subclass.
        if (position < getCount()) {
            onBindView((VH) holder, position);
        }
    }
}

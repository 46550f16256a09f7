/*
 * Shows deals as cards in a paged RecyclerView and narrows them by a case-insensitive name search
 * through Filterable. mItems holds every loaded deal and mFilterItems holds the deals on screen.
 * getCount, onBindView and onClick read only mFilterItems, while the Filter rebuilds mFilterItems
 * from mItems. addAll appends to both lists and clearData empties both. Each card shows the name,
 * price, struck-through retail price, image, hotness meter, comment count and posting age, and a
 * click reports the deal's id to the OnItemClickListener.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.ui.components.HotnessMeter;
import com.sellano.bensbargains.utils.DisplayUtils;
import com.sellano.bensbargains.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeCardAdapter extends RecyclerPagingAdapter<HomeCardAdapter.ViewHolder> implements Filterable {

    private List<Deal> mItems = new ArrayList<>();
    private List<Deal> mFilterItems = new ArrayList<>();
    private Filter mFilter;
    private boolean isHome;
    private OnItemClickListener mItemClickListener;
    private long favoriteDealId;

    public HomeCardAdapter(Context context) {
        super(context);
        // The single-argument constructor defaults isHome to true.
        isHome = true;
    }

    public HomeCardAdapter(Context context, boolean isHome) {
        super(context);
        this.isHome = isHome;
    }

    /**
     * Counts only the filtered list, so while a query is active the list shows fewer cards than
     * mItems holds.
     */
    @Override
    public int getCount() {
        return mFilterItems.size();
    }

    @Override
    public HomeCardAdapter.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_hottest_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindView(HomeCardAdapter.ViewHolder holder, int position) {

        Deal deal = mFilterItems.get(position);
        if (deal != null) {

            holder.title.setText(deal.getName());

            // Prices from 0 upward are shown. Whole amounts are passed as a String, so 12.0
            // becomes "12", and other amounts go through the shared number formatter.
            if (deal.getPrice() >= 0.0) {
                holder.price.setVisibility(View.VISIBLE);
                if (deal.getPrice() % 1 == 0.0) {
                    holder.price.setText(String.format(getContext().getString(R.string.dollar),  deal.getPrice().intValue() + ""));
                }else{
                    holder.price.setText(String.format(getContext().getString(R.string.dollar),FormatUtils.getNumberFormatter().format(deal.getPrice())));
                }

            } else {
                holder.price.setVisibility(View.INVISIBLE);
            }
            // A zero or negative retail price is hidden with INVISIBLE, keeping its space on the
            // card.
            if (deal.getPriceRetail() <= 0.0) {
                holder.retail.setVisibility(View.INVISIBLE);
            } else {
                if (deal.getPriceRetail() % 1 == 0.0) {
                    holder.retail.setText(String.format(getContext().getString(R.string.dollar),  deal.getPriceRetail().intValue() +""));
                }else{
                    holder.retail.setText(String.format(getContext().getString(R.string.dollar), FormatUtils.getNumberFormatter().format(deal.getPriceRetail())));
                }

                holder.retail.setVisibility(View.VISIBLE);
            }
            Picasso.with(getContext())
                    .load(DisplayUtils.getImageUrl(getContext(), deal.getImage()))
                    .placeholder(R.drawable.ic_default_deal)
                    .into(holder.image);

            holder.hotnessMeter.setMeter(deal.getHotnessLabel(), deal.getHotnessMeter());

            // The count is hidden first, so a recycled card does not keep another deal's count. It
            // is shown again only for counts above 0.
            holder.comments.setVisibility(View.INVISIBLE);
            if (deal.getCommentsCount() > 0) {
                holder.comments.setText(String.valueOf(deal.getCommentsCount()));
                holder.comments.setVisibility(View.VISIBLE);
            }
            holder.date.setText(FormatUtils.formatDays(deal.getPostedOn()));

        }
    }

    @Override
    public Filter getFilter() {

        // One Filter is created lazily and reused for every query.
        if(mFilter == null){

            mFilter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread with the result of performFiltering. It replaces the
                    // displayed list and redraws the cards.
                    mFilterItems = (List<Deal>)results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults oReturn = new FilterResults();

                    List<Deal> results = new ArrayList<>();

                    // If the full list is missing, it is rebuilt from the displayed list, so
                    // filtering still has a source.
                    if(mItems == null)
                        mItems = new ArrayList<>(mFilterItems);

                    // An empty or null query returns a copy of the full list, so addAll does not
                    // append to one list twice.
                    if(constraint == null || constraint.length() == 0){
                        oReturn.count = mItems.size();
                        oReturn.values = new ArrayList<>(mItems);
                    }else{
                        // Both the query and each name are lowercased, and a deal matches if its
                        // name contains the query. For example, "TV" matches "Smart tv stand".
                        constraint = constraint.toString().toLowerCase();

                        for(int i = 0 ; i < mItems.size() ; i++){
                            Deal item = mItems.get(i);
                            if(item.getName().toLowerCase().contains(constraint.toString()))
                                results.add(mItems.get(i));
                        }

                        oReturn.count = results.size();
                        oReturn.values = results;
                    }

                    return oReturn;
                }


            };
        }

        return mFilter;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * New deals go into both lists, so while a query is active they are displayed even if they
     * would not match it, until the filter runs again.
     */
    public void addAll(List<Deal> itemObjects) {
        this.mItems.addAll(itemObjects);
        this.mFilterItems.addAll(itemObjects);
        notifyDataSetChanged();
    }
    /**
     * Both lists are replaced with new empty lists rather than cleared, so a list handed out by an
     * earlier filter result is left untouched.
     */
    public void clearData() {
        mItems = new ArrayList<>();
        mFilterItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView image;
        private TextView price;
        private TextView retail;
        private HotnessMeter hotnessMeter;
        private TextView comments;
        private TextView date;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.text_title);
            image = itemView.findViewById(R.id.image_view);
            price = itemView.findViewById(R.id.text_price);
            retail = itemView.findViewById(R.id.text_retail);
            hotnessMeter = itemView.findViewById(R.id.hotness_meter);
            comments = itemView.findViewById(R.id.text_comments);
            date = itemView.findViewById(R.id.text_date);
            retail.setPaintFlags(retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Both the card root and the ripple layout send clicks to the same handler, and either
            // one reports the card's deal.
            itemView.setOnClickListener(this);

            View rootLayout = itemView.findViewById(R.id.ripple_layout);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is skipped, because a card that is being removed or not yet laid out has
            // no valid index. The index then reads mFilterItems so the id matches the card shown.
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(view, mFilterItems.get(getAdapterPosition()).getId());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Long dealId);
        void onFavoriteClick(View view, Deal deal);
    }
}

/*
 * Feeds a paged RecyclerView with deal rows and lets a text filter narrow them by name. Two lists
 * hold the data: mItems keeps every deal added since the last clearData, and mFilterItems holds
 * the rows that are counted, bound and clicked. addAll appends the same Deal objects to both
 * lists, the filter publishes a new list of those same objects, and changeAlert edits them through
 * mItems, so an alert change shows in whichever list is on screen once the adapter rebinds. Each
 * ViewHolder keeps the position it was last bound to, and its click handlers use it to look the
 * deal up in mFilterItems and pass it to the OnItemClickListener.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.utils.DisplayUtils;
import com.sellano.bensbargains.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchItemAdapter extends RecyclerPagingAdapter<SearchItemAdapter.ViewHolder> implements Filterable {

    /**
     * getDiscountTypeText picks one of the first three slogans from the deal id modulo 3; FREE is
     * used for the "free" and "freebie" discount types.
     */
    private static final String SAVE_TODAY = "Save Today!";
    private static final String GREAT_DEAL = "Great Deal!";
    private static final String HUGE_SAVINGS = "Huge Savings!";
    private static final String FREE = "FREE!";
    private List<Deal> mItems = new ArrayList<>();
    /**
     * Positions passed to onBindView and stored in ViewHolder.position index this list, not
     * mItems.
     */
    private List<Deal> mFilterItems = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private Drawable mDivider;
    /**
     * Built on the first getFilter call and reused afterwards.
     */
    private Filter mFilter;

    /**
     * Rows are bound and clicked from mFilterItems, the filtered list that getCount counts.
     */
    public SearchItemAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return mFilterItems.size();
    }

    @Override
    public ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search, parent, false);
        return new ViewHolder(convertView);
    }


    @Override
    public void onBindView(final ViewHolder holder, int position) {
        Deal deal = mFilterItems.get(position);
        if (deal != null) {
            // Saved so the click listeners set up in the ViewHolder constructor find the deal
            // bound here.
            holder.position = position;

            holder.title.setText(deal.getName());
            // A null discount type falls through to the plain price layout in the last branch.
            if (deal.getDiscountType() != null) {
                // A "price" deal with a negative price has no amount to show, so it gets a slogan
                // instead.
                if (deal.getDiscountType().equals("price") && deal.getPrice() < 0) {
                    holder.layoutPrice.setVisibility(View.INVISIBLE);
                    holder.textDiscountType.setVisibility(View.VISIBLE);
                    // The cast applies to the id before the remainder. For example, id 14 gives 2
                    // ("Great Deal!") and id 15 gives 0 ("Save Today!"). The same deal always
                    // gets the same slogan.
                    holder.textDiscountType.setText(getDiscountTypeText((int) deal.getId() % 3));
                } else if (deal.getDiscountType().equals("price")) {
                    holder.layoutPrice.setVisibility(View.VISIBLE);
                    holder.textDiscountType.setVisibility(View.INVISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    // Whole amounts drop their decimals: 20.0 passes "20" to the dollar format
                    // string, while 19.99 goes through the shared number formatter.
                    if (deal.getPrice() % 1 == 0) {
                        holder.price.setText(String.format(getContext().getString(R.string.dollar), String.valueOf(deal.getPrice().intValue())));
                    } else {
                        holder.price.setText(String.format(getContext().getString(R.string.dollar), FormatUtils.getNumberFormatter().format(deal.getPrice())));
                    }
                    // The retail amount is shown only when its integer part is non-zero, so a
                    // retail price of 0.99 has intValue 0 and is hidden along with its label.
                    if (deal.getPriceRetail().intValue() != 0) {
                        if (deal.getPriceRetail() % 1 == 0) {
                            holder.retail.setText(String.format(getContext().getString(R.string.dollar), String.valueOf(deal.getPriceRetail().intValue())));
                        } else {
                            holder.retail.setText(String.format(getContext().getString(R.string.dollar), FormatUtils.getNumberFormatter().format(deal.getPriceRetail())));
                        }
                        holder.textRetail.setVisibility(View.VISIBLE);
                        holder.retail.setVisibility(View.VISIBLE);
                    } else {
                        // GONE, unlike INVISIBLE, frees the space the retail views took.
                        holder.textRetail.setVisibility(View.GONE);
                        holder.retail.setVisibility(View.GONE);
                    }

                } else if (deal.getDiscountType().equals("free") || deal.getDiscountType().equals("freebie")) {
                    // Free deals show only the FREE text, whatever their price.
                    holder.layoutPrice.setVisibility(View.INVISIBLE);
                    holder.textDiscountType.setVisibility(View.VISIBLE);
                    holder.textDiscountType.setText(FREE);
                } else {
                    // Any other discount type gets an id-based slogan, chosen the same way as for
                    // a "price" deal with a negative price.
                    holder.layoutPrice.setVisibility(View.INVISIBLE);
                    holder.textDiscountType.setVisibility(View.VISIBLE);
                    holder.textDiscountType.setText(getDiscountTypeText((int) deal.getId() % 3));
                }
            } else {
                // The price block replaces any slogan a recycled row still shows.
                holder.layoutPrice.setVisibility(View.VISIBLE);
                holder.textDiscountType.setVisibility(View.INVISIBLE);
                // Without a discount type, a negative price hides only the price text; the price
                // layout stays visible and keeps its space.
                if (deal.getPrice() >= 0) {
                    holder.price.setVisibility(View.VISIBLE);
                    if (deal.getPrice() % 1 == 0) {
                        holder.price.setText(String.format(getContext().getString(R.string.dollar), String.valueOf(deal.getPrice().intValue())));
                    } else {
                        holder.price.setText(String.format(getContext().getString(R.string.dollar), FormatUtils.getNumberFormatter().format(deal.getPrice())));
                    }
                } else {
                    holder.price.setVisibility(View.INVISIBLE);
                }

                // A zero or negative retail price hides the struck-through retail text but keeps
                // its space.
                if (deal.getPriceRetail() <= 0) {
                    holder.retail.setVisibility(View.INVISIBLE);
                } else {
                    if (deal.getPriceRetail() % 1 == 0) {
                        holder.retail.setText(String.format(getContext().getString(R.string.dollar), String.valueOf(deal.getPriceRetail().intValue())));
                    } else {
                        holder.retail.setText(String.format(getContext().getString(R.string.dollar), FormatUtils.getNumberFormatter().format(deal.getPriceRetail())));
                    }
                    holder.retail.setVisibility(View.VISIBLE);
                }
            }

            // The hotness label takes priority; a result of 0 means it has no flag drawable, so
            // the banner id picks one instead.
            int flagResource = DisplayUtils.getResourceForHotness(deal.getHotnessLabel());
            if (flagResource == 0)
                flagResource = DisplayUtils.getResourceFromBanner(deal.getBannerId());
            holder.imageFlag.setImageResource(flagResource);
            // The placeholder shows while Picasso fetches the image, so the row does not keep the
            // picture of the deal it showed before.
            Picasso.with(getContext()).load(DisplayUtils.getImageUrl(getContext(), deal.getImage())).placeholder(R.drawable.ic_default_deal).into(holder.image);
            // Hidden first so a recycled row does not keep an earlier deal's count; a count of
            // zero or less leaves it hidden.
            holder.comments.setVisibility(View.INVISIBLE);
            if (deal.getCommentsCount() > 0) {
                holder.comments.setText(String.valueOf(deal.getCommentsCount()));
                holder.comments.setVisibility(View.VISIBLE);
            }
            holder.date.setText(FormatUtils.formatDays(deal.getPostedOn()));
            // The label comes from hasAlert at each bind, so changeAlert only needs to trigger a
            // rebind to update it.
            holder.btnAlert.setText((deal.hasAlert() ? R.string.details_button_remove_alert : R.string.details_button_create_alert));
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                    // Runs on the main thread after performFiltering finishes on the Filter's
                    // worker thread, and replaces the displayed list with the result.
                    mFilterItems = (List<Deal>) filterResults.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    // Builds the list for a query without touching mFilterItems; only
                    // publishResults swaps it in.
                    FilterResults fResults = new FilterResults();
                    List<Deal> tempList = new ArrayList<>();

                    if (mItems == null) {
                        mItems = new ArrayList<>(mFilterItems);
                    }

                    if (charSequence == null || charSequence.length() == 0) {
                        fResults.count = mItems.size();
                        // An empty query publishes a copy of mItems, so addAll does not append to
                        // one list twice.
                        fResults.values = new ArrayList<>(mItems);
                    } else {
                        // Both sides are lowercased, which makes the match case-insensitive: the
                        // query "TV" becomes "tv" and matches a deal named "Smart Tv Bundle".
                        // Lowercasing uses the default locale.
                        charSequence = charSequence.toString().toLowerCase();
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).getName().toLowerCase().contains(charSequence.toString())) {
                                // Matches keep their order from mItems and are the same Deal
                                // objects, not copies.
                                tempList.add(mItems.get(i));
                            }
                        }
                        fResults.count = tempList.size();
                        fResults.values = tempList;
                    }
                    return fResults;
                }
            };
        }

        return mFilter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Appends to both the full list and the displayed list, so the new deals show after the
     * current rows.
     */
    public void addAll(List<Deal> items) {
        mItems.addAll(items);
        this.mFilterItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData() {
        // New lists replace the old ones, so a list published by the filter is never cleared in
        // place.
        mItems = new ArrayList<>();
        mFilterItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void changeAlert(long dealId, long alertId, boolean isActive) {
        // Stops at the first deal with the id. Passing isActive false leaves the stored alert id
        // unchanged, and the redraw runs whether or not any deal matched.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == dealId) {
                mItems.get(i).setHasAlert(isActive);
                if (isActive)
                    mItems.get(i).setAlertId(alertId);
                break;
            }
        }
        notifyDataSetChanged();
    }

    private String getDiscountTypeText(int option) {
        // For id % 3, 0 gives SAVE_TODAY, 2 gives GREAT_DEAL, and 1 or any negative remainder,
        // such as -1 from id -4, gives HUGE_SAVINGS.
        switch (option) {
            case 2:
                return GREAT_DEAL;
            case 0:
                return SAVE_TODAY;
            default:
                return HUGE_SAVINGS;
        }
    }

    /**
     * Item clicks pass only the deal id; alert and share clicks pass the whole Deal taken from the
     * displayed list.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, Long id);

        void onAlertClick(View convertView, Deal deal);

        void onShareClick(View convertView, Deal data);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private TextView price;
        private TextView textRetail;
        private TextView retail;
        private TextView comments;
        private TextView date;
        private TextView textDiscountType;
        private ImageView image;
        private ImageView imageFlag;
        /**
         * The row's index in mFilterItems, set by onBindView and read by every click handler.
         */
        private int position;
        private LinearLayout layoutPrice;
        private Button btnAlert;
        private Button btnShare;


        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_title);
            image = itemView.findViewById(R.id.image_view);
            imageFlag = itemView.findViewById(R.id.image_flag);
            price = itemView.findViewById(R.id.text_price);
            textRetail = itemView.findViewById(R.id.text_retail_info);
            retail = itemView.findViewById(R.id.text_retail);
            comments = itemView.findViewById(R.id.text_comments);
            date = itemView.findViewById(R.id.text_date);
            btnAlert = itemView.findViewById(R.id.create_alert);
            btnShare = itemView.findViewById(R.id.button_share);
            layoutPrice = itemView.findViewById(R.id.layout_price);
            textDiscountType = itemView.findViewById(R.id.text_discountType);
            // Set once per view here, because paint flags persist across binds and the retail text
            // is always drawn struck through.
            retail.setPaintFlags(retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            itemView.setOnClickListener(this);
            // Taps on ripple_layout go to the same onClick as taps on the row itself.
            itemView.findViewById(R.id.ripple_layout).setOnClickListener(this);
            btnAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The deal is looked up when the button is pressed, by the last bound position
                    // in mFilterItems.
                    mItemClickListener.onAlertClick(view, mFilterItems.get(position));
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onShareClick(view, mFilterItems.get(position));
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Row clicks do nothing until a listener has been set.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, mFilterItems.get(position).getId());
            }
        }
    }

}

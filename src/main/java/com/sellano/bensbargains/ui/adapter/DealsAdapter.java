/*
 * Binds a list of Deal objects to rows of a paged RecyclerView list, showing each row either as a
 * price block (price plus a struck-through retail price) or as a single text label. onCreateView
 * inflates a row and the ViewHolder looks its views up once; onBindView fills them from mItems and
 * records the row index, which the holder's onClick later uses to hand the matching Deal, or its
 * id, to the registered OnItemClickListener. setItems, addAll, clearData and changeAlert all work
 * on the same mItems list. All but setItems call notifyDataSetChanged, so setItems leaves the
 * redraw to the caller.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class DealsAdapter extends RecyclerPagingAdapter<DealsAdapter.ViewHolder> {

    /**
     * Backing list read by position in onBindView and onClick: setItems and clearData replace it,
     * addAll appends to it.
     */
    private List<Deal> mItems = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    /**
     * Fixed English labels for rows that show text instead of a price; the alert and currency
     * strings, by contrast, come from resources.
     */
    private static final String HUGE_SAVINGS = "Huge Savings!";
    private static final String SAVE_TODAY = "Save Today!";
    private static final String GREAT_DEAL = "Great Deal!";
    private static final String FREE = "FREE!";
    /**
     * Currency template from R.string.dollar. It is filled through String.format with an Integer
     * for whole amounts and with a formatted String otherwise.
     */
    private String dollarTextTemplate;
    private String createAlertText;
    private String removeAlertText;
    private Context context;


    /**
     * Resolves the three strings once, so onBindView does no resource lookups per row.
     */
    public DealsAdapter(Context context) {
        super(context);

        this.context = context;

        createAlertText = context.getString(R.string.deal_alert_create);
        removeAlertText = context.getString(R.string.deal_alert_remove);
        dollarTextTemplate = context.getString(R.string.dollar);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so a later addAll or
     * changeAlert also changes the caller's list.
     */
    public void setItems(List<Deal> items) {
        this.mItems = items;
    }

    @Override
    public DealsAdapter.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_deal, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindView(DealsAdapter.ViewHolder holder, int position) {

        // The position indexes mItems directly, so it must stay within getCount, which reports
        // mItems.size().
        Deal deal = mItems.get(position);
        if (deal != null) {
            holder.position = position;
            // A discount type picks one of three layouts: "price" shows the price block, "free" or
            // "freebie" shows FREE, and any other type shows a promotional label.
            if (deal.getDiscountType() != null) {
                if(deal.getDiscountType().equals("price")){
                    // A negative price under the "price" type means there is no price to show, so
                    // the promotional label is used instead.
                    if (deal.getPrice() < 0.0){
                        holder.layoutPrice.setVisibility(View.INVISIBLE);
                        holder.textDiscountType.setVisibility(View.VISIBLE);
                        // The label comes from the id truncated to int, modulo 3. For example, id
                        // 9 gives 0 and "Save Today!", id 5 gives 2 and "Great Deal!", and id 7
                        // gives 1, which falls to "Huge Savings!".
                        holder.textDiscountType.setText(getDiscountTypeText(((int)deal.getId())%3));
                    }else {
                        holder.layoutPrice.setVisibility(View.VISIBLE);
                        holder.textDiscountType.setVisibility(View.INVISIBLE);

                        holder.price.setVisibility(View.VISIBLE);
                        // Whole amounts drop the decimals, so 12.0 passes the Integer 12. A value
                        // such as 12.5 goes through the shared number formatter. Because the
                        // template receives both an Integer and a String, it needs a specifier
                        // that accepts both, such as %s.
                        if (deal.getPrice() % 1 == 0.0) {
                            holder.price.setText(String.format(dollarTextTemplate, (deal.getPrice().intValue())));
                        } else {
                            holder.price.setText(String.format(dollarTextTemplate, FormatUtils.getNumberFormatter().format(deal.getPrice())));
                        }

                        // Retail is tested on its integer part, so a retail price of 0.99
                        // truncates to 0 and hides both the retail label and its value.
                        if (deal.getPriceRetail().intValue() != 0) {
                            if (deal.getPriceRetail() % 1 == 0.0) {
                                holder.retail.setText(String.format(dollarTextTemplate, (deal.getPriceRetail().intValue())));
                            } else {
                                holder.retail.setText(String.format(dollarTextTemplate, FormatUtils.getNumberFormatter().format(deal.getPriceRetail())));
                            }
                            holder.textRetail.setVisibility(View.VISIBLE);
                            holder.retail.setVisibility(View.VISIBLE);
                        } else {
                            // GONE rather than INVISIBLE, so the hidden retail views take no space
                            // in the price block.
                            holder.textRetail.setVisibility(View.GONE);
                            holder.retail.setVisibility(View.GONE);
                        }
                    }

                }else if(deal.getDiscountType().equals("free") ||  deal.getDiscountType().equals("freebie")){
                        holder.layoutPrice.setVisibility(View.INVISIBLE);
                        holder.textDiscountType.setVisibility(View.VISIBLE);
                        holder.textDiscountType.setText(FREE);

                }else {
                        holder.layoutPrice.setVisibility(View.INVISIBLE);
                        holder.textDiscountType.setVisibility(View.VISIBLE);
                        holder.textDiscountType.setText(getDiscountTypeText(((int)deal.getId())%3));
                }

           }else{
                // With no discount type, price and retail are shown or hidden on their own: price
                // from 0 upward, retail only above 0. The price block replaces any label a
                // recycled row still shows.
                holder.layoutPrice.setVisibility(View.VISIBLE);
                holder.textDiscountType.setVisibility(View.INVISIBLE);
                if (deal.getPrice() >= 0.0) {
                    holder.price.setVisibility(View.VISIBLE);
                    if (deal.getPrice() % 1 == 0.0) {
                        holder.price.setText(String.format(dollarTextTemplate, (deal.getPrice().intValue())));
                    } else {
                        holder.price.setText(String.format(dollarTextTemplate, FormatUtils.getNumberFormatter().format(deal.getPrice())));
                    }
                } else {
                    holder.price.setVisibility(View.INVISIBLE);
                }

                // A zero or negative retail price is hidden with INVISIBLE, which keeps its space
                // in the layout.
                if (deal.getPriceRetail() <= 0.0) {
                    holder.retail.setVisibility(View.INVISIBLE);
                } else {
                    if (deal.getPriceRetail() % 1 == 0.0) {
                        holder.retail.setText(String.format(dollarTextTemplate, (deal.getPriceRetail().intValue())));
                    } else {
                        holder.retail.setText(String.format(dollarTextTemplate,FormatUtils.getNumberFormatter().format(deal.getPriceRetail())));
                    }
                    holder.retail.setVisibility(View.VISIBLE);
                }

            }

            holder.title.setText(deal.getName());

            // A result of 0 means the hotness label mapped to no drawable, and only then is the
            // banner id used to find the flag icon.
            int resourceHotness = DisplayUtils.getResourceForHotness(deal.getHotnessLabel());
            if (resourceHotness == 0) {
                resourceHotness = DisplayUtils.getResourceFromBanner(deal.getBannerId());
            }
            holder.imageFlag.setImageResource(resourceHotness);

            // Picasso shows the default deal drawable until the image arrives, and the same call
            // replaces whatever image a recycled row still holds.
            Picasso.with(context)
                    .load(DisplayUtils.getImageUrl(context, deal.getImage()))
                    .placeholder(R.drawable.ic_default_deal)
                    .into(holder.image);

            // The count is hidden first, so a recycled row never keeps the previous deal's count.
            // It is shown again only for counts above 0.
            holder.comments.setVisibility(View.INVISIBLE);
            if (deal.getCommentsCount() > 0) {
                holder.comments.setText(String.valueOf(deal.getCommentsCount()));
                holder.comments.setVisibility(View.VISIBLE);
            }

            holder.date.setText(FormatUtils.formatDays(deal.getPostedOn()));
            // The button text follows the deal's current alert flag, which changeAlert updates
            // before it triggers a rebind.
            holder.btnAlert.setText(deal.hasAlert() ? removeAlertText : createAlertText);

        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void addAll(List<Deal> itemObjects) {
        this.mItems.addAll(itemObjects);
        notifyDataSetChanged();
    }

    public void clearData() {
        mItems = new ArrayList<>();
        notifyDataSetChanged();
    }


    /**
     * Scans for the first deal whose id matches and sets its alert flag. The alert id is written
     * only when an alert is added, so removing one leaves the old id in place. The list is redrawn
     * even when no deal matches.
     */
    public void changeAlert(long dealId, long alertId, boolean hasAlert){
        for (int i=0;i<mItems.size();i++){
            if (mItems.get(i).getId() == dealId){
                mItems.get(i).setHasAlert(hasAlert);
                if (hasAlert){
                    mItems.get(i).setAlertId(alertId);
                }

                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Maps 0 to "Save Today!" and 2 to "Great Deal!". Every other value, including 1 and the
     * negative remainders that negative ids produce, gives "Huge Savings!".
     */
    private String getDiscountTypeText(int index){

        switch (index){
            case 2: return GREAT_DEAL;
            case 0: return SAVE_TODAY;
            default: return HUGE_SAVINGS;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView image;
        private ImageView imageFlag;
        private TextView price;
        private TextView textRetail;
        private TextView retail;
        private TextView comments;
        private TextView date;
        private Button btnAlert;
        private Button btnShare;
        private TextView textDiscountType;
        private LinearLayout layoutPrice;
        /**
         * Set on every bind. onClick reads mItems at this index, so a click refers to whichever
         * deal was bound to the row last.
         */
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.text_title);
            image = itemView.findViewById(R.id.image_view);
            imageFlag =  itemView.findViewById(R.id.image_flag);

            price = itemView.findViewById(R.id.text_price);
            textRetail = itemView.findViewById(R.id.text_retail_info);
            retail = itemView.findViewById(R.id.text_retail);
            comments = itemView.findViewById(R.id.text_comments);
            date = itemView.findViewById(R.id.text_date);
            btnAlert = itemView.findViewById(R.id.create_alert);
            btnShare = itemView.findViewById(R.id.button_share);
            textDiscountType = itemView.findViewById(R.id.text_discountType);
            layoutPrice = itemView.findViewById(R.id.layout_price);

            // The strike-through flag is added to the existing paint flags once, when the holder
            // is created, and recycling keeps it.
            retail.setPaintFlags(retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            btnShare.setOnClickListener(this);
            btnAlert.setOnClickListener(this);

            // The whole row, the share button and the alert button all route to this holder's
            // onClick, which tells them apart by view id.
            View rootLayout = itemView.findViewById(R.id.ripple_layout);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener registered, clicks are ignored.
            if (mItemClickListener != null) {
                switch (view.getId()) {
                    case R.id.button_share:
                        mItemClickListener.onShareClick(view, mItems.get(position));
                        break;
                    case R.id.create_alert:
                        mItemClickListener.onAlertClick(view, mItems.get(position));
                        break;
                    case R.id.ripple_layout:
                        // A row click reports only the deal id, while the share and alert buttons
                        // pass the whole Deal.
                        mItemClickListener.onItemClick(view, mItems.get(position).getId());
                        break;
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Long dealId);
        void onAlertClick(View view, Deal deal);
        void onShareClick(View view, Deal deal);
    }
}

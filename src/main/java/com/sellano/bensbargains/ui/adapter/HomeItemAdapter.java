/*
 * Binds each deal as a list row showing its price, title, flag image, picture, comment count,
 * posting age and an alert button, and passes row and button clicks to one listener. The adapter
 * keeps its own deal list, filled by addAll, emptied by clearData and edited in place by
 * changeAlert, and each of these calls notifyDataSetChanged so getView runs again. getView
 * inflates a row once, caches its views in a ViewHolder stored as the view tag, and on every bind
 * records the row position in the holder. The holder's click handler uses that position to find
 * the deal to hand to the listener.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

/**
 * ArrayAdapter is given no list of its own here; getCount and getView read only mItems.
 */
public class HomeItemAdapter extends ArrayAdapter<Deal> {

    /**
     * Texts shown in place of a price. FREE is used for free deals; the other three are chosen
     * from the deal id by getDiscountTypeText.
     */
    private static final String FREE = "FREE!";
    private static final String HUGE_SAVINGS = "Huge Savings!";
    private static final String GREAT_DEAL = "Great Deal!";
    private static final String SAVE_TODAY = "Save Today!";

    /**
     * Backing list for the rows; getCount returns its size and getView and the click handler index
     * into it.
     */
    private List<Deal> mItems;

    /**
     * Stays null until setOnItemClickListener is called; clicks made before that are ignored.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Alert button texts and the price template are read once from string resources in the
     * constructor.
     */
    private String createAlertText;
    private String removeAlertText;
    private String dollarTextTemplate;


    /**
     * Receives clicks from a row: the whole row gives the deal id, and the share and alert buttons
     * give the whole deal.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, Long id);

        void onAlertClick(View view, Deal deal);

        void onShareClick(View view, Deal deal);
    }

    /**
     * Caches a row's child views so a recycled row is rebound without looking them up again, and
     * handles the clicks of the row and its two buttons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private ImageView image;
        private ImageView imageFlag;
        private TextView price;
        private TextView textRetail;
        private TextView retail;
        private TextView comments;
        private TextView date;
        private Button btnShare;
        private Button btnAlert;
        private TextView textDiscountType;
        private LinearLayout layoutPrice;

        /**
         * Index into mItems of the deal this row shows; getView overwrites it on each bind, so a
         * recycled row reports its current deal.
         */
        private int position;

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
            textDiscountType = itemView.findViewById(R.id.text_discountType);
            layoutPrice = itemView.findViewById(R.id.layout_price);
            // The retail price is always drawn struck through, which marks it as the price before
            // the deal.
            retail.setPaintFlags(retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            btnShare.setOnClickListener(this);
            btnAlert.setOnClickListener(this);
            // The ripple layout takes the tap for the row as a whole and reports it through
            // onItemClick.
            itemView.findViewById(R.id.ripple_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener == null) {
                return;
            }
            // The clicked view's id picks the callback; ids other than the three cases do nothing.
            switch (v.getId()) {

                case R.id.button_share:
                    mItemClickListener.onShareClick(v, mItems.get(position));
                    break;
                case R.id.create_alert:
                    // The button stays disabled only until getView binds this row again, because
                    // getView enables it on every bind.
                    if (mItems.get(position).hasAlert()){
                        v.setEnabled(false);//Prevent adding multiple times
                    }
                    mItemClickListener.onAlertClick(v, mItems.get(position));
                    break;

                case R.id.ripple_layout:
                    mItemClickListener.onItemClick(v, mItems.get(position).getId());
                    break;
            }
        }
    }

    /**
     * Constructor
     *
     * @param context to get resources from.
     */
    public HomeItemAdapter(Context context) {
        // The layout id passed to ArrayAdapter is not used for inflation, because getView inflates
        // list_item_deal itself.
        super(context, R.layout.list_item_deal);
        mItems = new ArrayList<>();
        createAlertText = getContext().getString(R.string.deal_alert_create);
        removeAlertText = getContext().getString(R.string.deal_alert_remove);
        dollarTextTemplate = getContext().getString(R.string.dollar);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Gets the View that is generated for each item in the deal list.
     *
     * The view is reused when possible
     *
     * @param position    - of the deal
     * @param convertView - recycled view that should be reused
     * @param viewGroup   - parent of the view that is generated.
     * @return a view for that item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null convertView means no row can be reused, so one is inflated and its holder is
        // stored as the tag; otherwise the holder from that tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_deal, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Deal deal = mItems.get(position);

        if (deal != null) {

            holder.btnAlert.setEnabled(true);//Prevent disabled view getting reused
            // Recording the position here is what lets onClick find the deal for this row.
            holder.position = position;

            // The discount type picks one of four layouts: a slogan for "price" with a negative
            // price, the price block for any other "price", FREE for "free" or "freebie", and a
            // slogan for every other type.
            if (deal.getDiscountType() != null) {
                if (deal.getDiscountType().equals("price") && deal.getPrice() < 0) {
                    holder.layoutPrice.setVisibility(View.INVISIBLE);
                    holder.textDiscountType.setVisibility(View.VISIBLE);
                    // The slogan follows the deal id, so a deal keeps the same slogan across
                    // rebinds: id 5 gives 5 % 3 = 2, GREAT_DEAL; id 7 gives 1, HUGE_SAVINGS; id 6
                    // gives 0, SAVE_TODAY.
                    holder.textDiscountType.setText(getDiscountTypeText((int) deal.getId() % 3));

                } else if (deal.getDiscountType().equals("price")) {
                    holder.layoutPrice.setVisibility(View.VISIBLE);
                    holder.textDiscountType.setVisibility(View.INVISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    // A whole price is formatted as an int, so 12.0 becomes 12; a price with a
                    // fraction, such as 12.5, goes through the shared number formatter.
                    if (deal.getPrice() % 1 == 0) {
                        holder.price.setText(String.format(dollarTextTemplate, (deal.getPrice().intValue())));
                    } else {
                        holder.price.setText(String.format(dollarTextTemplate,
                                FormatUtils.getNumberFormatter().format(deal.getPrice())));
                    }

                    // The retail price shows only when its integer part is not zero, so a retail
                    // price of 0.5 is hidden along with its label.
                    if (deal.getPriceRetail().intValue() != 0) {
                        if (deal.getPriceRetail() % 1 == 0) {
                            holder.retail.setText(String.format(dollarTextTemplate, (deal.getPriceRetail().intValue())));
                        } else {
                            holder.retail.setText(String.format(dollarTextTemplate,
                                    FormatUtils.getNumberFormatter().format(deal.getPriceRetail())));
                        }
                        holder.textRetail.setVisibility(View.VISIBLE);
                        holder.retail.setVisibility(View.VISIBLE);

                    } else {
                        holder.textRetail.setVisibility(View.GONE);
                        holder.retail.setVisibility(View.GONE);
                    }


                } else if (!deal.getDiscountType().equals("free")
                        && !deal.getDiscountType().equals("freebie")) {
                    holder.layoutPrice.setVisibility(View.INVISIBLE);
                    holder.textDiscountType.setVisibility(View.VISIBLE);
                    holder.textDiscountType.setText(getDiscountTypeText((int) deal.getId() % 3));
                } else {
                    holder.layoutPrice.setVisibility(View.INVISIBLE);
                    holder.textDiscountType.setVisibility(View.VISIBLE);
                    holder.textDiscountType.setText(FREE);
                }
            }else{
                // With no discount type, a negative price hides only the price view; a retail
                // price shows only when above zero. The price block replaces any slogan a
                // recycled row still shows.
                holder.layoutPrice.setVisibility(View.VISIBLE);
                holder.textDiscountType.setVisibility(View.INVISIBLE);
                if (deal.getPrice() >= 0) {
                    holder.price.setVisibility(View.VISIBLE);
                    if (deal.getPrice() % 1 == 0) {
                        holder.price.setText(String.format(dollarTextTemplate, (deal.getPrice().intValue())));
                    } else {
                        holder.price.setText(String.format(dollarTextTemplate,
                                FormatUtils.getNumberFormatter().format(deal.getPrice())));
                    }
                } else {
                    holder.price.setVisibility(View.INVISIBLE);
                }

                if (deal.getPriceRetail() <= 0) {
                    holder.retail.setVisibility(View.INVISIBLE);

                } else {
                    if (deal.getPriceRetail() % 1 == 0) {
                        holder.retail.setText(String.format(dollarTextTemplate, (deal.getPriceRetail().intValue())));
                    } else {
                        holder.retail.setText(String.format(dollarTextTemplate,
                                FormatUtils.getNumberFormatter().format(deal.getPriceRetail())));
                    }
                    holder.retail.setVisibility(View.VISIBLE);
                }
            }


            // Fields after the price block are set for every deal, so a recycled row never keeps
            // the previous deal's title, flag, image, date or button text.
            holder.title.setText(deal.getName());

            // The flag from the hotness label takes priority; the banner flag is looked up only
            // when the hotness lookup returns 0.
            int flagResource = DisplayUtils.getResourceForHotness(deal.getHotnessLabel());
            if (flagResource == 0) {//Use banner flag or nothing
                flagResource = DisplayUtils.getResourceFromBanner(deal.getBannerId());
            }
            holder.imageFlag.setImageResource(flagResource);

            // The placeholder shows until the image loads. Loading into a reused ImageView
            // replaces any request Picasso still has pending for that view.
            Picasso.with(getContext())
                    .load(DisplayUtils.getImageUrl(getContext(), deal.getImage()))
                    .placeholder(R.drawable.ic_default_deal)
                    .into(holder.image);

            // The count is hidden first so that a recycled row does not keep an older deal's
            // count; it is shown again only when the count is above zero.
            holder.comments.setVisibility(View.INVISIBLE);

            if (deal.getCommentsCount() > 0) {
                holder.comments.setText(String.valueOf(deal.getCommentsCount()));
                holder.comments.setVisibility(View.VISIBLE);
            }

            holder.date.setText(FormatUtils.formatDays(deal.getPostedOn()));
            // The button text follows hasAlert, so after changeAlert and the rebind it triggers,
            // the button offers to remove an existing alert or create a new one.
            holder.btnAlert.setText(deal.hasAlert() ? removeAlertText : createAlertText);
        }
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Add the provided list of deals to the existing deal array.
     */
    public void addAll(List<Deal> items) {
        // The new deals go after the existing ones, and the notify call makes the list bind the
        // rows again.
        mItems.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Clear the deal array and notify the adapter.
     */
    public void clearData() {
        // A new empty list is assigned rather than the old one being cleared in place.
        mItems = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    /**
     * Updates the first deal whose id matches; if no deal matches, nothing changes, but the list
     * is still notified.
     */
    public void changeAlert(long dealId, long alertId, boolean hasAlert) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == dealId) {
                mItems.get(i).setHasAlert(hasAlert);
                // The alert id is stored only when an alert is added; when an alert is removed,
                // the previous id stays on the deal.
                if (hasAlert) {
                    mItems.get(i).setAlertId(alertId);
                }
                break;
            }
        }
        this.notifyDataSetChanged();
    }
    /**
     * Maps 2 to GREAT_DEAL and 0 to SAVE_TODAY; every other value, including 1, gives
     * HUGE_SAVINGS.
     */
    private String getDiscountTypeText(int index){
        switch (index){
            case 2:
                return GREAT_DEAL;
            case 0:
                return SAVE_TODAY;
            default:
                return HUGE_SAVINGS;
        }
    }
}

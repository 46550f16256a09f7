/*
 * Renders one deal in the search list with its name, image, price, struck-through retail price,
 * comment count and posting age, and forwards taps to an OnItemClickListener. getView reuses a
 * recycled view's holder, then rebinds every field and listener from the current deal whenever the
 * deal is present. The listener must be set through setOnItemClickListener before any tap reaches
 * the row.
 */
package com.sellano.bensbargains.ui.components.rows.search;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.ui.adapter.SearchEmptyAdapter;
import com.sellano.bensbargains.ui.components.rows.Row;
import com.sellano.bensbargains.utils.DisplayUtils;
import com.sellano.bensbargains.utils.FormatUtils;
import com.squareup.picasso.Picasso;

public class RowSearchTop implements Row {

    private Context mContext;
    private Deal mDeal;
    private OnItemClickListener mItemClickListener;

    public RowSearchTop(Context context, Deal deal) {
        mDeal = deal;
        mContext = context;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_search, parent, false);
            holder.title = view.findViewById(R.id.text_title);
            holder.image = view.findViewById(R.id.image_view);
            holder.price = view.findViewById(R.id.text_price);
            holder.retail = view.findViewById(R.id.text_retail);
            holder.comments = view.findViewById(R.id.text_comments);
            holder.date = view.findViewById(R.id.text_date);
            holder.btnAlert = view.findViewById(R.id.create_alert);
            holder.btnShare = view.findViewById(R.id.button_share);
            // Strike-through is added once at inflation and stays on the view through recycling.
            holder.retail.setPaintFlags(holder.retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // With a null deal nothing is rebound, so a recycled view keeps the previous row's content
        // and listeners.
        if (mDeal != null) {
            holder.title.setText(mDeal.getName());
            // A negative price hides the field but keeps its space; a price of zero is shown.
            if (mDeal.getPrice() >= 0) {
                holder.price.setVisibility(View.VISIBLE);
                // Whole numbers print as an integer, so 19.0 becomes 19. A value with a fraction,
                // such as 19.5, goes through the shared number formatter instead.
                if (mDeal.getPrice() % 1 == 0) {
                    holder.price.setText(String.format(mContext.getString(R.string.dollar), mDeal.getPrice().intValue()));
                } else {
                    holder.price.setText(String.format(mContext.getString(R.string.dollar), FormatUtils.getNumberFormatter().format(mDeal.getPrice())));
                }
            } else {
                holder.price.setVisibility(View.INVISIBLE);
            }
            // A retail price of zero or less is hidden, unlike the sale price, which shows zero.
            if (mDeal.getPriceRetail() <= 0) {
                holder.retail.setVisibility(View.INVISIBLE);
            } else {
                if (mDeal.getPriceRetail() % 1 == 0) {
                    holder.retail.setText(String.format(mContext.getString(R.string.dollar), mDeal.getPriceRetail().intValue()));
                } else {
                    holder.retail.setText(String.format(mContext.getString(R.string.dollar), FormatUtils.getNumberFormatter().format(mDeal.getPriceRetail())));
                }
                holder.retail.setVisibility(View.VISIBLE);
            }
            // Picasso loads the URL built by DisplayUtils into the image view, showing the default
            // deal drawable until the image arrives.
            Picasso.with(mContext).load(DisplayUtils.getImageUrl(mContext, mDeal.getImage())).placeholder(R.drawable.ic_default_deal).into(holder.image);
            // Hidden by default so a recycled view never shows a stale count; only a positive
            // count is written and shown.
            holder.comments.setVisibility(View.INVISIBLE);
            if (mDeal.getCommentsCount() > 0) {
                holder.comments.setText(String.valueOf(mDeal.getCommentsCount()));
                holder.comments.setVisibility(View.VISIBLE);
            }
            holder.date.setText(FormatUtils.formatDays(mDeal.getPostedOn()));
            // Listeners are rebuilt on each bind so they capture this row's deal. A tap before
            // setOnItemClickListener is called throws NullPointerException.
            holder.btnAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onAlertClick(view, mDeal);
                }
            });
            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onShareClick(view, mDeal);
                }
            });
            // A tap anywhere on the row passes only the deal id, whereas the alert and share
            // buttons pass the whole deal.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(view, mDeal.getId());
                }
            });
        }
        return view;
    }

    @Override
    public int getViewType() {
        return SearchEmptyAdapter.RowType.TOP.ordinal();
    }

    public Deal getDeal() {
        return mDeal;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private static class ViewHolder {
        private TextView title;
        private ImageView image;
        private TextView price;
        private TextView retail;
        private TextView comments;
        private TextView date;
        private Button btnAlert;
        private Button btnShare;
        private int position;
        private ImageView label;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Long dealId);

        void onAlertClick(View view, Deal deal);

        void onShareClick(View view, Deal deal);
    }
}

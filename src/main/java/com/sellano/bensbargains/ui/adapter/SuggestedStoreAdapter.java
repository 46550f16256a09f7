/*
 * Shows one store image per row and opens StoreActivity for the tapped store. onBindViewHolder
 * stores the Store in its holder and tags the row view with that holder. The single adapter-wide
 * onClick can then recover the store and pass it as the "store" extra.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.ui.activity.StoreActivity;
import com.sellano.bensbargains.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SuggestedStoreAdapter extends RecyclerView.Adapter<SuggestedStoreAdapter.StoreViewHolder> implements View.OnClickListener {

    private List<Store> mItems;
    private Context mContext;

    public SuggestedStoreAdapter(Context ctx, List<Store> items) {
        mItems = items;
        mContext = ctx;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_suggested_store, parent, false);
        return new StoreViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        Store store = mItems.get(position);
        holder.data = store;
        holder.itemView.setTag(holder);
        // The adapter is the one click listener for every row; the tag set above tells the rows
        // apart.
        holder.itemView.setOnClickListener(this);

        // fit and centerInside scale the image to the view's size without cropping.
        Picasso.with(mContext).load(DisplayUtils.getImageUrl(mContext, store.getImages()))
                .fit().centerInside().into(holder.imageStore);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onClick(View v) {
        StoreViewHolder viewHolder = (StoreViewHolder) v.getTag();
        Intent intent = new Intent(mContext, StoreActivity.class);
        // Passes the whole Store object, and the receiving activity reads it back under the
        // "store" key.
        intent.putExtra("store", viewHolder.data);
        mContext.startActivity(intent);
    }


    class StoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageStore;
        private Store data;

        StoreViewHolder(View itemView) {
            super(itemView);
            imageStore = itemView.findViewById(R.id.image_store);

        }
    }
}

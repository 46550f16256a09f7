/*
 * Shows a dialog listing every app that accepts a plain-text ACTION_SEND, laid out as a grid of
 * icons and labels. Tapping one sends the stored share URL straight to that app. share() must run
 * first, because it creates the adapter and dialog that onItemClick uses. After a pick, the
 * listener starts the chosen activity, then runs ShareCounterTask, then closes the dialog. Package
 * names containing "facebook" or "twitter" get the social text; all others get a mail-style body
 * and subject.
 */
package com.sellano.bensbargains.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.ShareCounterTask;

import java.util.List;

public class ShareHelper implements AdapterView.OnItemClickListener {

    private Context mContext;
    private String mShareUrl;
    private LayoutInflater mInflater;
    private ShareIntentAdapter mAdapter;
    /**
     * Upper bound on grid columns; share() uses one column when only one app is found.
     */
    private final int mColumnCount = 2;
    private Dialog mDialog;

    /**
     * shareSite is the URL inserted into the share texts in onItemClick.
     */
    public ShareHelper(Context context, String shareSite) {
        this.mContext = context;
        this.mShareUrl = shareSite;
        mInflater = LayoutInflater.from(context);
    }

    public void share() {
        PackageManager pm = mContext.getPackageManager();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");


        // No matching activities means no dialog, and mAdapter and mDialog stay unset.
        List<ResolveInfo> infos = pm.queryIntentActivities(shareIntent, 0);
        if(! infos.isEmpty()){
            mAdapter = new ShareIntentAdapter(infos);
            View v = mInflater.inflate(R.layout.dialog_share_deals, null);
            GridView grid = v.findViewById(R.id.resolver_grid);
            grid.setAdapter(mAdapter);
            grid.setOnItemClickListener(this);
            grid.setNumColumns(Math.min(infos.size(), mColumnCount));
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.app_name));
            builder.setView(v);
            mDialog = builder.create();
            mDialog.show();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        ResolveInfo info = mAdapter.getItem(position);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        shareIntent.setType("text/plain");

        if (info.activityInfo.packageName.contains("facebook")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(mContext.getString(R.string.share_social_text), mShareUrl));
        } else if (info.activityInfo.packageName.contains("twitter")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(mContext.getString(R.string.share_social_text), mShareUrl));
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(mContext.getString(R.string.share_mail_body), mShareUrl));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_mail_subject));
            // Non-social targets get the mail MIME type, which overrides the earlier text/plain.
            shareIntent.setType("message/rfc822");
        }

        mContext.startActivity(shareIntent);
        // Increase count share deal
        AsyncTaskExecutor.executeConcurrently(new ShareCounterTask());
        mDialog.dismiss();

    }

    /**
     * Inner (non-static) class, so it can use the outer inflater and context to build each grid
     * cell.
     */
    public class ShareIntentAdapter extends BaseAdapter {

        private List<ResolveInfo> mItems;

        public ShareIntentAdapter(List<ResolveInfo> items){
            this.mItems = items;
        }

        @Override
        public int getCount() {
            // A null list reads as an empty grid.
            return mItems != null ? mItems.size(): 0;
        }

        @Override
        public ResolveInfo getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled cell when the grid offers one, and inflates a new one only when
            // convertView is null.
            if(v == null) {
                v = mInflater.inflate(R.layout.row_grid_share, parent, false);
            }
            bindView(v, mItems.get(position));
            return v;
        }

        /**
         * Fills the cell with the app's label and application icon, both loaded through the
         * PackageManager.
         */
        private void bindView(View layout, ResolveInfo info)
        {
            TextView textView = layout.findViewById(android.R.id.text1);
            ImageView imageView = layout.findViewById(android.R.id.icon);
            textView.setText(info.loadLabel(mContext.getPackageManager()).toString());
            imageView.setImageDrawable(info.activityInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
        }

    }

}

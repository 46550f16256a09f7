/*
 * Shows search suggestions from a cursor, one text row per record. The cursor must have "text" and
 * "_id" columns: bindView sets the row's text from the first and tags the text view with the
 * second as a string. getItem returns the shared cursor moved to the requested row.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.sellano.bensbargains.R;

public class SuggestionCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;

    public SuggestionCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.suggest_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.text)).setText(cursor.getString(cursor.getColumnIndex("text")));
        // The id is kept as a String tag on the text view, not on the row view.
        view.findViewById(R.id.text).setTag(cursor.getString(cursor.getColumnIndex("_id")));
    }

    @Override
    public Object getItem(int position) {
        // Every call moves the same cursor, so a caller must read the row before asking for
        // another item.
        mCursor.moveToPosition(position);
        return mCursor;
    }

}

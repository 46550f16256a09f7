/*
 * Suggests search terms while the user types, filtering a fixed list of autocomplete entries into
 * a cursor. Each call to changeQuery builds a MatrixCursor of entries whose titles contain the
 * query, ignoring case, stores the query, and swaps in the cursor. bindView then greys the
 * matching part of each title.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.AutocompleteSearch;

import java.util.List;

/**
 * Columns of the cursor built by changeQuery, public so callers can read a chosen row's id, title
 * and type.
 */
public class SearchAutocompleteAdapter extends CursorAdapter {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TYPE = "type";

    private String mQuery;
    private List<AutocompleteSearch>mAutocompleteList;

    public SearchAutocompleteAdapter(Context context, List<AutocompleteSearch> autocompleteSearchList) {
        // The adapter starts with no cursor, so no rows appear until changeQuery is first called.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        mAutocompleteList = autocompleteSearchList;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_search_autocomplete, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textTitle = view.findViewById(R.id.text_title);
        String title = cursor.getString(cursor.getColumnIndexOrThrow(TITLE));
        // For example, the title "Apple Watch" with the query "watch" gives startPos 6, so
        // characters 6 to 11 are coloured grey.
        int startPos = title.toLowerCase().indexOf(mQuery.toLowerCase());
        Spannable sb = new SpannableString(title);
        if (startPos != -1) {
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey_autocomplete)), startPos, startPos + mQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textTitle.setText(sb);
    }


    public void changeQuery(String query) {
        // CursorAdapter needs an "_id" column; it holds the entry's index in the source list.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", TITLE, ID, TYPE});

        for (int i = 0; i < mAutocompleteList.size(); i++) {
            // A null title counts as empty, so it matches only an empty query and its row shows
            // an empty title; an empty query matches every item.
            String title = "";
            if (mAutocompleteList.get(i).getTitle() != null) {
                title = mAutocompleteList.get(i).getTitle().toLowerCase();
            }
            if (title.contains(query.toLowerCase())) {
                cursor.addRow(new Object[]{i, mAutocompleteList.get(i).getTitle() != null ? mAutocompleteList.get(i).getTitle() : "", mAutocompleteList.get(i).getId(),mAutocompleteList.get(i).getType()});
            }
        }

        // mQuery is set before the cursor is swapped, because rebinding the new rows reads it in
        // bindView.
        mQuery = query;
        changeCursor(cursor);
    }
}

/*
 * Lists a store's discount codes in a vertical list with dividers. A tap copies the code to the
 * clipboard and confirms with a toast. When the code has a store URL, the tap also opens that URL
 * with an ACTION_VIEW intent. The codes are not loaded here: callers supply them through setItems
 * once the views exist.
 */
package com.sellano.bensbargains.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Code;
import com.sellano.bensbargains.ui.adapter.CodesAdapter;
import com.sellano.bensbargains.utils.FormatUtils;

import java.util.List;

public class StoreCodesFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private View emptyView;
    private CodesAdapter adapter;

    public static StoreCodesFragment newInstance() {
        return new StoreCodesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_codes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(false);
        initViews(view);
    }

    private void initViews(View v) {
        mRecyclerView = v.findViewById(R.id.recycler_view);
        emptyView = v.findViewById(R.id.empty_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                getContext(),
                DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        adapter = new CodesAdapter(getContext(), new CodesAdapter.OnClickListener() {
            @Override
            public void onItemClick(Code code) {

                // The code is copied first, so it is already on the clipboard when the browser
                // opens.
                FormatUtils.copyToClipboard(getContext(), code.getCode());
                Toast.makeText(getContext(), getString(R.string.message_copied_to_clipboard),
                        Toast.LENGTH_LONG).show();

                // Codes without a store URL are only copied.
                if (code.getStoreUrl() != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(code.getStoreUrl()));
                    startActivity(browserIntent);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    public void setItems(List<Code> codes) {
        // Before onViewCreated these fields are null, and the list is dropped rather than kept, so
        // callers must wait for the view.
        if (adapter == null || mRecyclerView == null || emptyView == null) {
            return;
        }
        // codes must not be null. An empty list only switches visibility and leaves any earlier
        // codes in the adapter.
        if (codes.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // The new list replaces the old one rather than being appended, so repeated calls show
            // only the latest codes.
            adapter.clearData();
            adapter.setItems(codes);
            adapter.notifyDataSetChanged();
        }
    }
}

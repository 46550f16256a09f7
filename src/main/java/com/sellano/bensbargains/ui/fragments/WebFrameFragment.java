/*
 * Shows one web page in a WebView under a toolbar. newInstance stores a title string resource id
 * and a URL in the fragment arguments, and onCreate reads them back. initViews sets the title,
 * starts the load and keeps a progress overlay visible until the page finishes. The analytics
 * screen is always reported under one fixed name, whatever URL is shown.
 */
package com.sellano.bensbargains.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.utils.AnalyticUtils;

public class WebFrameFragment extends ToolbarFragment {

    private static final String KEY_TITLE = "web_key_title";
    private static final String KEY_URL = "web_key_url";

    /**
     * Holds a string resource id, not text; it is passed to the action bar's setTitle(int).
     */
    private int mTitle;
    private String mUrl;
    private RelativeLayout layoutProgress;

    public static WebFrameFragment newInstance(int title, String url) {
        WebFrameFragment fragment = new WebFrameFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mTitle stays 0 and mUrl stays null.
        if (getArguments() != null) {
            mTitle = getArguments().getInt(KEY_TITLE);
            mUrl = getArguments().getString(KEY_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen name is fixed, so every page opened through this fragment is reported as the
        // same screen.
        AnalyticUtils.trackScreen(getActivity(), "Help & Feedback");
        setHasOptionsMenu(true);
        initViews(view);
    }

    private void initViews(View view) {
        setUpToolbar(view);
        // The action bar is only available after setUpToolbar has run on the line above.
        getSupportActionBar().setTitle(mTitle);

        layoutProgress = view.findViewById(R.id.layout_progress);
        // The overlay is shown before the load starts; only onPageFinished in the client below
        // hides it again.
        layoutProgress.setVisibility(View.VISIBLE);

        WebView myWebView = view.findViewById(R.id.web_view);
        myWebView.loadUrl(mUrl);
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                layoutProgress.setVisibility(View.GONE);
            }
        });
    }
}

/*
 * Shows up to three prices in a view inflated from a layout, with the third struck through. The
 * view stays invisible until setStores is called. setStores then reveals the whole view and the
 * rows for the second and third prices, and writes all three formatted amounts.
 */
package com.sellano.bensbargains.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.utils.FormatUtils;

public class PriceHistoryView extends LinearLayout {

    private LinearLayout layoutOne, layoutTwo;
    private View viewOne, viewTwo;
    private TextView textPrice1, textPrice2, textPrice3;

    public PriceHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_price_history, this);

        layoutOne = findViewById(R.id.layout_1);
        layoutTwo = findViewById(R.id.layout_2);
        viewOne = findViewById(R.id.view_1);
        viewTwo = findViewById(R.id.view_2);
        textPrice1 = findViewById(R.id.text_price_1);
        textPrice2 = findViewById(R.id.text_price_2);
        textPrice3 = findViewById(R.id.text_price_3);
        // Adding the flag to the existing paint flags keeps the others intact.
        textPrice3.setPaintFlags(textPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        setVisibility(INVISIBLE);
    }

    public void setStores(double priceOne, double priceTwo, double priceThree) {
        setVisibility(VISIBLE);
        // A zero price leaves its row as the layout defines it; a row made visible once is not
        // hidden again by a later call with zero.
        if (priceTwo != 0) {
            layoutOne.setVisibility(VISIBLE);
            viewOne.setVisibility(VISIBLE);
        }
        if (priceThree != 0) {
            layoutTwo.setVisibility(VISIBLE);
            viewTwo.setVisibility(VISIBLE);
        }

        String dollar = getContext().getString(R.string.dollar);
        // Every price is written, zeros included, through the format pattern in the dollar string.
        textPrice1.setText(String.format(dollar, FormatUtils.formatDecimalNumber(priceOne)));
        textPrice2.setText(String.format(dollar, FormatUtils.formatDecimalNumber(priceTwo)));
        textPrice3.setText(String.format(dollar, FormatUtils.formatDecimalNumber(priceThree)));
    }
}

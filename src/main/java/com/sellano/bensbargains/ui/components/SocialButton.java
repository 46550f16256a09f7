/*
 * A button-like row with an icon and a label. Both are taken as resource ids from XML attributes
 * in the constructor and applied once the child layout is inflated in onFinishInflate.
 */
package com.sellano.bensbargains.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.bensbargains.R;

public class SocialButton extends LinearLayout {

    private int mText, mImage;

    public SocialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SocialButton);
        // A missing attribute yields id 0, which is passed on unchanged to the text and image
        // views.
        mText = typedArray.getResourceId(R.styleable.SocialButton_socialText, 0);
        mImage = typedArray.getResourceId(R.styleable.SocialButton_socialImage, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_social_button, this);
        TextView textView = findViewById(R.id.text_view);
        ImageView imageView = findViewById(R.id.image_view);
        textView.setText(mText);
        imageView.setImageResource(mImage);
    }
}

/*
 * A password field with a clickable text toggle that switches the EditText between masked and
 * plain input. The hint and the white-background flag (default true) are read in the constructor
 * but applied only after onFinishInflate inflates the child layout. getText and setError therefore
 * work only once inflation has finished.
 */
package com.sellano.bensbargains.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.bensbargains.R;

public class PasswordBox extends RelativeLayout {

    private boolean isFill;
    private String hint;

    private EditText editText;
    private TextView textView;

    /**
     * Starts false, so the field first shows masked input; true means the text is shown in plain
     * form and the toggle reads the hide string.
     */
    private boolean isHidden = false;

    public PasswordBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordBox);
        hint = typedArray.getString(R.styleable.PasswordBox_passwordHint);
        isFill = typedArray.getBoolean(R.styleable.PasswordBox_passwordFill, true);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_password_box, this);
        editText = findViewById(R.id.edit_text);
        textView = findViewById(R.id.text_view);

        if (isFill) {
            editText.setBackgroundResource(R.color.white);
        }

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isHidden = !isHidden;
                setMode(isHidden);
            }
        });

        setMode(isHidden);

        if (hint != null && !hint.isEmpty()) {
            editText.setHint(hint);
        }
    }

    private void setMode(boolean isHidden) {
        if (isHidden) {
            textView.setText(R.string.hide);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // The typeface is set again after each input type change so both modes render in the
            // same sans-serif font.
            editText.setTypeface(Typeface.SANS_SERIF);
        } else {
            textView.setText(R.string.show);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTypeface(Typeface.SANS_SERIF);
        }
        // Puts the cursor after the last character, so toggling mid-entry keeps typing at the end.
        editText.setSelection(editText.getText().length());
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setError(String error) {
        editText.setError(error);
    }
}

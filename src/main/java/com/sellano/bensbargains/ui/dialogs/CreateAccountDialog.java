/*
 * Shows a dialog without a title bar that displays a message from the caller and offers two
 * buttons. The message travels through the fragment arguments from newInstance to onViewCreated,
 * where it is put into the text view. The yes button leaves the current screen for registration,
 * and cancel only closes the dialog.
 */
package com.sellano.bensbargains.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;

public class CreateAccountDialog extends DialogFragment {
    public static final String KEY_MESSAGE = "key_message";

    private String mMessage;

    private Button btnYes;
    private Button btnCancel;
    private TextView textMessage;

    /**
     * Use this factory rather than the constructor, because onViewCreated reads the message back
     * from the arguments set here.
     */
    public static CreateAccountDialog newInstance(String message) {
        CreateAccountDialog dialog = new CreateAccountDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the layout is inflated into the dialog
        // window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_create_account, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMessage = getArguments().getString(KEY_MESSAGE);

        btnYes = view.findViewById(R.id.account_dialog_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity, then starts registration with NEW_TASK and
                // CLEAR_TASK, so the back stack is emptied and back cannot return to the earlier
                // screens.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btnCancel = view.findViewById(R.id.account_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        textMessage = view.findViewById(R.id.text_message);
        textMessage.setText(mMessage);
    }
}

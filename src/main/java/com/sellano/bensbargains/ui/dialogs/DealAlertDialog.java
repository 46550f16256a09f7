/*
 * Offers edit, delete and cancel actions for one alert in a small dialog without a title bar. The
 * alert is put into the fragment arguments by newInstance and read back in onViewCreated. The host
 * registers an OnPickListener to learn which action was chosen, and each action dismisses the
 * dialog.
 */
package com.sellano.bensbargains.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Alert;

public class DealAlertDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARG_ALERT = "alert";
    private Alert mAlert;
    /**
     * Set only through setOnPickListener and not kept in the arguments, so it stays null until the
     * host sets it; in that case every action just dismisses.
     */
    private OnPickListener mListener;

    public static DealAlertDialog newInstance(Alert alert) {
        DealAlertDialog dialog = new DealAlertDialog();
        dialog.setAlert(alert);
        return dialog;
    }

    private void setAlert(Alert alert) {
        mAlert = alert;
        // Kept in the arguments too, so a dialog the system recreates still has its alert.
        Bundle args = new Bundle();
        args.putParcelable(ARG_ALERT, alert);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_deal_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAlert = getArguments().getParcelable(ARG_ALERT);

        // A deal alert (one with a positive deal id) can't be edited
        if (mAlert.getDealId() != null && mAlert.getDealId() > 0) {
            view.findViewById(R.id.text_edit).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.text_edit).setOnClickListener(this);
        }
        view.findViewById(R.id.text_delete).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all three texts. Delete passes only the alert id and edit passes the
        // whole alert; both dismiss afterwards whether or not a listener is set.
        switch (v.getId()) {
            case R.id.text_cancel:
                dismiss();
                break;

            case R.id.text_delete:
                if (mListener != null) {
                    mListener.onDelete(mAlert.getId());
                }
                dismiss();
                break;

            case R.id.text_edit:
                if (mListener != null) {
                    mListener.onEdit(mAlert);
                }
                dismiss();
                break;
        }
    }

    public void setOnPickListener(OnPickListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the host to act on the choice; the dialog itself neither edits nor deletes
     * anything.
     */
    public interface OnPickListener {
        void onEdit(Alert alert);

        void onDelete(long alertId);
    }
}

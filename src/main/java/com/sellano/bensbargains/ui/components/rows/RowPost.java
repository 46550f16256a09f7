/*
 * Renders the comment-entry row for a deal, switching among a post form, a loading indicator and a
 * logged-out panel with a login button. getView inflates the layout and wires the click handlers
 * only when no recycled view is given. It then picks the form or the logged-out panel from the
 * stored login flag and shows the comment count. Tapping post sends the text through
 * PostCommentTask on the concurrent executor. The task's callbacks toggle the loading panel, bump
 * the count, notify the OnPostListener and log analytics events.
 */
package com.sellano.bensbargains.ui.components.rows;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.PostCommentTask;
import com.sellano.bensbargains.domain.Comment;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;
import com.sellano.bensbargains.ui.adapter.CommentsAdapter;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;

public class RowPost implements Row {

    private InputMethodManager mInputManager;
    private Context mContext;
    private Long mDealId;

    /**
     * Comment count shown in the header; it is incremented locally after each successful post, so
     * the shown total grows without a refresh.
     */
    private int mCount;
    private OnPostListener mListener;

    /**
     * Selects which of the three panels showHolder makes visible.
     */
    private static final int STATE_POST = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DEMO = 2;

    public RowPost(Context context, Long dealId, int count) {
        mContext = context;
        mDealId = dealId;
        mCount = count;
        mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        // Views and listeners are set up only on first inflation. A recycled view keeps the
        // listeners bound to the RowPost that inflated it, along with that instance's deal id,
        // count and listener.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_post, parent, false);
            holder.layoutPost = view.findViewById(R.id.layout_post);
            holder.layoutLoading = view.findViewById(R.id.layout_loading);
            holder.layoutLoggedOut = view.findViewById(R.id.layout_logged_out);
            holder.count = view.findViewById(R.id.text_comments);
            holder.message = view.findViewById(R.id.edit_message);
            // The background is wrapped and mutated before tinting, so the light gray tint applies
            // to this EditText's own drawable rather than to shared drawable state.
            Drawable wrappedDrawable = DrawableCompat.wrap(holder.message.getBackground());
            DrawableCompat.setTint(wrappedDrawable.mutate(), mContext.getResources().getColor(R.color.light_gray));
            holder.message.setBackgroundDrawable(wrappedDrawable);
            holder.post = view.findViewById(R.id.text_post);
            holder.login = view.findViewById(R.id.button_login);
            holder.textInput = view.findViewById(R.id.text_input);
            // Below Lollipop the floating hint animation of the TextInputLayout is turned off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.textInput.setHintAnimationEnabled(false);
            }

            // Captured as a final local so the error callback can anchor its Snackbar to this
            // row's view.
            final View finalView = view;
            holder.post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before validation, so even an empty submission closes
                    // it.
                    mInputManager.hideSoftInputFromWindow(holder.message.getWindowToken(), 0);
                    String message = holder.message.getText().toString();
                    // Empty text aborts with an inline error and moves focus to the field.
                    // Whitespace-only text is not empty and is sent.
                    if (message.isEmpty()) {
                        holder.message.requestFocus();
                        holder.message.setError(mContext.getString(R.string.details_row_post_empty));
                        return;
                    }
                    // Error and text are cleared before the request starts, so the typed message
                    // is gone even if the post later fails.
                    holder.message.setError(null);
                    holder.message.setText(null);
                    AsyncTaskExecutor.executeConcurrently(new PostCommentTask(new LoadingListener() {
                        @Override
                        public void loadStart() {
                            showHolder(holder, STATE_LOADING);
                        }

                        @Override
                        public void loadFinish(Object result, int statusCode) {
                            // On success the form returns and the listener, if set, gets the
                            // result cast to Comment. The count then goes up by one: a row built
                            // with 3 shows 4 after one post.
                            showHolder(holder, STATE_POST);
                            if (mListener != null) {
                                mListener.onSuccess((Comment) result);
                            }
                            mCount++;
                            String countText = mContext.getString(R.string.details_row_post_comments);
                            holder.count.setText(String.format(countText, String.valueOf(mCount)));
                            Bundle bundle = new Bundle();
                            bundle.putString("item_name", "Add Comment");
                            AnalyticUtils.trackEvent(mContext, "comments_category", bundle);
                            AnalyticUtils.trackEventByCategory("comments_category", "Add Comment");
                        }

                        @Override
                        public void loadError(Exception e) {
                            // On failure the form returns and the exception's message is shown in
                            // a long Snackbar.
                            showHolder(holder, STATE_POST);
                            Snackbar.make(finalView, e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }, mDealId, message));
                }
            });

            holder.login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, RegistrationActivity.class);
                    // NEW_TASK combined with CLEAR_TASK starts registration in a fresh task,
                    // clearing the activities of the existing task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
            });

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Runs on every bind, so the login flag read from preferences decides between the form and
        // the logged-out panel each time the row is shown.
        if (AppSharePreferences.getInstance().isLogged()) {
            showHolder(holder, STATE_POST);
        } else {
            showHolder(holder, STATE_DEMO);
        }
        holder.count.setText(String.format(mContext.getString(R.string.details_row_post_comments), String.valueOf(mCount)));

        return view;
    }

    @Override
    public int getViewType() {
        return CommentsAdapter.RowType.POST_ITEM.ordinal();
    }

    /**
     * Makes exactly one panel visible. In the loading and demo states the post form becomes
     * INVISIBLE rather than GONE, so it keeps its space in the layout, while the other panel is
     * GONE. Any other state value changes nothing.
     */
    private void showHolder(ViewHolder holder, int state) {
        if (state == STATE_POST) {
            holder.layoutPost.setVisibility(View.VISIBLE);
            holder.layoutLoading.setVisibility(View.GONE);
            holder.layoutLoggedOut.setVisibility(View.GONE);
        } else if (state == STATE_LOADING) {
            holder.layoutLoading.setVisibility(View.VISIBLE);
            holder.layoutPost.setVisibility(View.INVISIBLE);
            holder.layoutLoggedOut.setVisibility(View.GONE);
        } else if (state == STATE_DEMO) {
            holder.layoutLoggedOut.setVisibility(View.VISIBLE);
            holder.layoutPost.setVisibility(View.INVISIBLE);
            holder.layoutLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Optional; when it is null, a successful post only updates the count and sends the analytics
     * events.
     */
    public void setPostListener(OnPostListener listener) {
        mListener = listener;
    }

    public interface OnPostListener {
        void onSuccess(Comment comment);
    }

    private static class ViewHolder{
        TextView count;
        EditText message;
        TextView post;
        LinearLayout layoutPost;
        LinearLayout layoutLoading;
        LinearLayout layoutLoggedOut;
        Button login;
        TextInputLayout textInput;
    }
}

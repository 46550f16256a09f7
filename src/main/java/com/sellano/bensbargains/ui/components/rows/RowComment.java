/*
 * Builds and recycles the list row for one comment, and sends the user's votes on it. getView
 * inflates a view or reuses a recycled one, records in its ViewHolder which RowComment now owns
 * it, fills the fields through bind and sets both vote click handlers. vote runs a PostVote task
 * concurrently. On success it writes the server's counts and the new vote state into the Comment,
 * rebinds only if the view still belongs to this row, then calls the optional OnLikeSuccess
 * listener. On failure the task's message is shown in a Snackbar and the Comment is left
 * unchanged.
 */
package com.sellano.bensbargains.ui.components.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.PostVote;
import com.sellano.bensbargains.domain.Comment;
import com.sellano.bensbargains.domain.Vote;
import com.sellano.bensbargains.ui.adapter.CommentsAdapter;
import com.sellano.bensbargains.ui.components.RoundedTransformation;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;
import com.sellano.bensbargains.utils.FormatUtils;
import com.squareup.picasso.Picasso;

/**
 * One comment of a deal: author, avatar, age, message and vote counts, with buttons to vote it up
 * or down. The button of the user's current vote is tinted, and pressing it again takes the vote
 * back. The counts shown after a vote are the totals the server returns.
 */
public class RowComment implements Row {

    /**
     * Used both for Picasso's image load and for resolving the tint colour.
     */
    private Context mContext;
    /**
     * Vote results are written into this object, so later binds of any view for this comment show
     * the updated counts and vote state.
     */
    private Comment mComment;
    /**
     * Stays null until setLikeListener is called, so it is checked before each use.
     */
    private OnLikeSuccess mListener;

    public RowComment(Context context, Comment comment) {
        mContext = context;
        mComment = comment;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the list adds the returned view to parent itself.
            view = inflater.inflate(R.layout.row_comment, parent, false);
            holder.avatar = view.findViewById(R.id.image_avatar);
            holder.name = view.findViewById(R.id.text_name);
            holder.date = view.findViewById(R.id.text_date);
            holder.message = view.findViewById(R.id.text_message);
            holder.voteUp = view.findViewById(R.id.button_vote_up);
            holder.votesUp = view.findViewById(R.id.text_votes_up);
            holder.voteDown = view.findViewById(R.id.button_vote_down);
            holder.votesDown = view.findViewById(R.id.text_votes_down);
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled view comes from this row type (see getViewType), so its tag is a
            // ViewHolder made by the branch above.
            holder = (ViewHolder) view.getTag();
        }

        // The holder may have belonged to another RowComment before; the vote callback compares
        // against this field to tell whether the view was recycled meanwhile.
        holder.row = this;
        bind(holder);
        // Click handlers are set on every bind, so a reused view votes on the comment it shows.
        holder.voteUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(holder, Constants.VOTE_UP, PostVote.UP);
            }
        });
        holder.voteDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(holder, Constants.VOTE_DOWN, PostVote.DOWN);
            }
        });
        return view;
    }

    private void bind(ViewHolder holder) {
        holder.name.setText(mComment.getUsername());
        Picasso.with(mContext)
                .load(mComment.getImageUrl())
                .placeholder(R.drawable.icon_user_default)
                .transform(new RoundedTransformation())
                .into(holder.avatar);
        holder.date.setText(FormatUtils.formatDays(mComment.getPostedOn()));
        holder.message.setText(mComment.getMessage());
        holder.votesUp.setText(String.valueOf(mComment.getVotesUp()));
        holder.votesDown.setText(String.valueOf(mComment.getVotesDown()));
        // The constant is the receiver of equals, so a null vote state leaves both buttons
        // untinted rather than throwing.
        showVoted(holder.voteUp, Constants.VOTE_UP.equals(mComment.getVoted()));
        showVoted(holder.voteDown, Constants.VOTE_DOWN.equals(mComment.getVoted()));
    }

    /**
     * A recycled button may still carry another comment's tint, so the unvoted case must clear the
     * filter explicitly.
     */
    private void showVoted(ImageView button, boolean voted) {
        if (voted) {
            button.setColorFilter(ContextCompat.getColor(mContext, R.color.primary));
        } else {
            button.clearColorFilter();
        }
    }

    /**
     * voted is Constants.VOTE_UP or VOTE_DOWN and type the matching PostVote type. When that is
     * already the user's vote, an unvote is sent instead.
     */
    private void vote(final ViewHolder holder, String voted, int type) {
        // For example, pressing up when getVoted() is VOTE_UP sends PostVote.UNVOTE and stores
        // Constants.UNVOTE. Pressing up after a down vote sends UP directly.
        if (voted.equals(mComment.getVoted())) {
            voted = Constants.UNVOTE;
            type = PostVote.UNVOTE;
        }
        // voted may have been reassigned above, so a final copy is needed for the anonymous
        // listener to capture it.
        final String newVoted = voted;
        AsyncTaskExecutor.executeConcurrently(new PostVote(new LoadingListener() {
            @Override
            public void loadStart() {
            }

            @Override
            public void loadFinish(Object result, int taskId) {
                // The task's result is the server's vote totals, cast here to Vote.
                Vote vote = (Vote) result;
                mComment.setVotesUp(vote.getUp());
                mComment.setVotesDown(vote.getDown());
                mComment.setVoted(newVoted);
                // The view may show another comment by now; it is only redrawn if it is still
                // this one's.
                if (holder.row == RowComment.this) {
                    bind(holder);
                }
                if (mListener != null) {
                    mListener.onLikeSuccess();
                }
            }

            @Override
            public void loadError(Exception e) {
                // mComment is not touched on error, so the buttons keep their earlier tint and
                // counts.
                Snackbar.make(holder.voteUp, e.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        }, mComment.getId(), type));
    }

    @Override
    public int getViewType() {
        // Ties this row to the adapter's view type, so getView only receives a convertView
        // inflated from row_comment.
        return CommentsAdapter.RowType.COMMENT_ITEM.ordinal();
    }

    /**
     * Replaces any listener set earlier. Passing null turns the notification off.
     */
    public void setLikeListener(OnLikeSuccess listener) {
        mListener = listener;
    }

    /**
     * Static, so a holder keeps no hidden link to a row; its only link is the row field, which
     * getView reassigns.
     */
    private static class ViewHolder {
        RowComment row;
        ImageView avatar;
        TextView name;
        TextView date;
        TextView message;
        ImageView voteUp;
        TextView votesUp;
        ImageView voteDown;
        TextView votesDown;
    }
}

/*
 * Sends an up-vote, down-vote or vote removal for one comment and parses the reply into a Vote.
 * The type constants pick which service call runs; API and JSON failures go into exception and
 * null is returned.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.CommentParser;
import com.sellano.bensbargains.domain.Vote;

import org.json.JSONException;

public class PostVote extends BaseApiAsyncTask<Void, Void, Vote> {
	public static final int ID = PostVote.class.getName().hashCode();
	public static final int UNVOTE = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;

    private Long commentId;
    private int type;

    public PostVote(LoadingListener LoadingListener, Long commentId,
    		int type) {
        super(LoadingListener,ID);
        this.commentId = commentId;
        this.type = type;
    }

    @Override
    protected Vote doInBackground(Void... params) {
        try {
        	// A type other than UNVOTE, UP or DOWN makes no request and falls through to return
        	// null without this method recording an exception; for example, type 3 yields null.
        	if (type==UP) {
        		return CommentParser.parseVote(this.service.voteUp(commentId, ""));
        	} else if (type==DOWN) {
        		return CommentParser.parseVote(this.service.voteDown(commentId, ""));
        	} else if (type==UNVOTE) {
        		return CommentParser.parseVote(this.service.unvote(commentId, ""));
        	}   	
        } catch (ApiException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        }
        return null;
    }
}

/*
 * Unwraps comment and vote responses with initialParse, so a "fail" status throws ApiException,
 * and maps the data fields onto Comment and Vote objects. Every field read is required.
 */
package com.sellano.bensbargains.communication.parsers;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.domain.Comment;
import com.sellano.bensbargains.domain.Vote;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class CommentParser extends BaseApiParser {
    public static Comment parseComment(Response response) throws JSONException, ApiException {
        JSONObject obj = initialParse(response);
        Comment comment = new Comment();
        comment.setId(obj.getLong("id"));
        comment.setUsername(obj.getString("username"));
        comment.setImageUrl(obj.getString("avatar_url"));
        comment.setBensCredits(obj.getInt("bens_credit"));
        // date_posted is in seconds and Date takes milliseconds; for example, 60 becomes 60000.
        comment.setPostedOn(new Date(obj.getLong("date_posted") * 1000));
        comment.setMessage(obj.getString("message"));
        comment.setVotesUp(obj.getInt("votes_up"));
        comment.setVotesDown(obj.getInt("votes_down"));
        return comment;
    }

    public static Vote parseVote(Response response) throws JSONException, ApiException {
        JSONObject obj = initialParse(response);
        Vote vote = new Vote();
        // The reply keys are vote_up and vote_down, which differ from the votes_up and votes_down
        // used for comments.
        vote.setUp(obj.getInt("vote_up"));
        vote.setDown(obj.getInt("vote_down"));
        return vote;
    }
}

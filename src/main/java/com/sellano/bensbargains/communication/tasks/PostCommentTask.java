/*
 * Posts a comment on a deal in the background and parses the server reply into a Comment. On any
 * failure the exception is stored in the inherited exception field and null is returned, so the
 * result means something only when no exception was recorded.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.CommentParser;
import com.sellano.bensbargains.domain.Comment;

import org.json.JSONException;

public class PostCommentTask extends BaseApiAsyncTask<Void, Void, Comment> {
    /**
     * Hash of the fully qualified class name, so it changes if the class is renamed or moved to
     * another package.
     */
    public static final int ID = PostCommentTask.class.getName().hashCode();
    private Long dealId;
    private String message;

    public PostCommentTask(LoadingListener loadingListener, Long dealId,
                           String message) {
        super(loadingListener,ID);
        this.dealId = dealId;
        this.message = message;
    }

    @Override
    protected Comment doInBackground(Void... params) {
        try {
            return CommentParser.parseComment(this.service.addComment(dealId, message,""));
        } catch (ApiException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }
}

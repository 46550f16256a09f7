/*
 * Holds one comment, set field by field: the poster's name, avatar link, credit count, post time,
 * text and up and down vote totals. Getters expose every field except the credit count, and no
 * field is checked or derived.
 */
package com.sellano.bensbargains.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a deal. Serializable because deals carry their comments.
 */
public class Comment implements Serializable {
    private long id;
    private String username;
    private String imageUrl;
    private int bensCredits;
    /**
     * A java.util.Date, which is Serializable, so the post time survives with the deal that
     * carries the comment.
     */
    private Date postedOn;
    private String message;
    /**
     * The vote totals are plain ints that start at 0. Nothing here keeps them in step with voted,
     * so a caller changing one sets the others too.
     */
    private int votesUp;
    private int votesDown;
    private String voted;

    public void setId(long id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBensCredits(int bensCredits) {
        this.bensCredits = bensCredits;
    }

    public void setPostedOn(Date postedOn) {
        this.postedOn = postedOn;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVotesUp(int votesUp) {
        this.votesUp = votesUp;
    }

    public void setVotesDown(int votesDown) {
        this.votesDown = votesDown;
    }

    public void setVoted(String voted) {
        this.voted = voted;
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getPostedOn() {
        return postedOn;
    }

    public String getMessage() {
        return message;
    }

    public int getVotesUp() {
        return votesUp;
    }

    public int getVotesDown() {
        return votesDown;
    }

    /**
     * Constants.VOTE_UP, VOTE_DOWN or UNVOTE; null for a comment read without the user's vote.
     */
    public String getVoted() {
        return voted;
    }
}

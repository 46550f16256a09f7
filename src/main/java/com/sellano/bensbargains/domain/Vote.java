package com.sellano.bensbargains.domain;

/**
 * Vote counts of a comment after a vote.
 */
public class Vote {
    private int up;
    private int down;

    public void setUp(int up) {
        this.up = up;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getUp() {
        return up;
    }

    public int getDown() {
        return down;
    }
}

/*
 * Receives the user id, push token and enabled flag field by field; of the three, only the token
 * has a getter.
 */
package com.sellano.bensbargains.domain;

/**
 * The server's answer to a push device registration.
 */
public class PushRegister {
    private long userId;
    private String token;
    private boolean enabled;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

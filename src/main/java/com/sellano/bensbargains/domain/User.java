/*
 * Holds one account's fields in both directions: the values typed at sign-up and the server's
 * reply, including the access token and credit. Each field is set on its own and read back
 * unchanged, and no field is checked or derived here.
 */
package com.sellano.bensbargains.domain;

/**
 * The account as the user endpoints return it, and the sign-up form's values.
 */
public class User {
    /**
     * A boxed Long, so a user not yet created can have a null id, unlike the primitive fields,
     * which start at false or 0.
     */
    private Long id;
    private String username;
    private String password;
    private String email;
    /**
     * deals and push are plain booleans that default to false when they are not set.
     */
    private boolean deals;
    private String avatarUrl;
    private String memberType;
    private boolean push;
    /**
     * A double, so an amount such as 12.5 keeps its fraction.
     */
    private double credit;
    private String accessToken;
    private String deviceToken;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isDeals() {
        return deals;
    }

    public void setDeals(boolean deals) {
        this.deals = deals;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}

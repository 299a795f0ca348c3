package com.galsaza.model.rhapsody;

/**
 * A signed-in account's token. accessToken goes with each member request; cacheToken stays the
 * same for the account and keys its cached replies.
 */
public class AuthToken {
    public String accessToken;
    public String cacheToken;
}

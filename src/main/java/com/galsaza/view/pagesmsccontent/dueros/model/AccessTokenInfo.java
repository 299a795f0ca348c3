package com.galsaza.view.pagesmsccontent.dueros.model;

/**
 * A voice-service account on a speaker: its login state ("login" / "not login", in message) or the
 * token an authorization code was exchanged for.
 */
public class AccessTokenInfo {
    public String message;
    public String tokenSource;
    public String accessToken;
    public String refreshToken;
    public String tokenType;
    public String expiresIn;
}

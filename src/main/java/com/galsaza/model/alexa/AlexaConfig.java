package com.galsaza.model.alexa;

/**
 * What the Login with Amazon page is asked for: the speaker's client id and product id (from its
 * Alexa profile), its serial number, and where the sign-in page sends the authorization code.
 */
public class AlexaConfig {
    public String clientId;
    public String productId;
    public String deviceSerial;
    public String redirectUri;
}

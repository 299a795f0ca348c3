package com.galsaza.model.alexa;

/**
 * A speaker's Alexa account state ("login" or "not login"), or the authorization code the sign-in
 * page gave for it.
 */
public class AlexaResult {
    public String status;
    public String code;
}

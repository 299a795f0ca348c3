package com.galsaza.model.alexa;

/** A speaker's Alexa account state: "login" or "not login". */
public class AlexaResult {
    public String status;
}

package com.galsaza.model.tidal;

/** What the speaker answers to a sign-in or sign-out of a music service account. */
public class LoginResultBase {
}

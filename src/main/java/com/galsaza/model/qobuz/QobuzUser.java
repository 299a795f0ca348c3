package com.galsaza.model.qobuz;

/** A Qobuz account signed in on the speaker: its name, password and the account's token. */
public class QobuzUser {
    public String userName;
    public String password;
    public String token;
}

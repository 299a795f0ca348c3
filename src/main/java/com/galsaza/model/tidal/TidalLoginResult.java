package com.galsaza.model.tidal;

/** The answer to a Tidal sign-in ("3001"/"1002": refused, with message), and the name and password used. */
public class TidalLoginResult extends LoginResultBase {
    public String code;
    public String message;
    public String username;
    public String password;
}

package com.galsaza.model.tidal;

/**
 * The account a speaker holds for a music service: status "Auto_Define" (signed in), "not login"
 * or "action timeout", and the signed-in user.
 */
public class LoginResult extends LoginResultBase {
    public String status;
    public String userName;
    public String accountDetail;
    public String userId;
    public String sessionId;
}

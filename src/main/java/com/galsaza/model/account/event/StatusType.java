package com.galsaza.model.account.event;

/** Which account a StatusEvent tells of. */
public enum StatusType {
    Type_Tidal_Login_Status
}

package com.galsaza.utils.mcu.jabees;

/** A message from the Jabees speaker's MCU, handed to the source menu's observers. */
public class JabeesMcuEvent {
    public String message;
}

package com.galsaza.utils.mcu.loogwood;

/** A message from the Loogwood speaker's MCU, handed to the source menu's observers. */
public class LoogwoodMcuEvent {
    public String message;
}

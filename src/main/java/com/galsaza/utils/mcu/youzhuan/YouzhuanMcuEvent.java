package com.galsaza.utils.mcu.youzhuan;

/** A message from the Youzhuan speaker's MCU, handed to the source menu's observers. */
public class YouzhuanMcuEvent {
    public String message;
}

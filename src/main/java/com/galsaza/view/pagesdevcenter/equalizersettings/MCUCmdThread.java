/*
 * Builds text commands for a device MCU and passes each one to sendCommand of MCUDispatchThread.
 * Reads use "MCU+PAS+EQGET...&" and writes use "MCU+PAS+EQSET...+NN&" with a two-digit value. The
 * mode string, set by EqFragment's lookup, decides whether onConnected issues an equalizer query.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import com.galsaza.utils.mcu.MCUDispatchThread;

public class MCUCmdThread extends MCUDispatchThread {

    private String mode = "";

    public MCUCmdThread(String deviceId, String deviceIP, int mcuLinkPort) {
        super(deviceId, deviceIP, mcuLinkPort);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Sends two separate requests, bass first and then treble.
     */
    public void queryEqualizer() {
        String tempCmd = "MCU+PAS+EQGETbass&";
        sendCommand(tempCmd);

        tempCmd = "MCU+PAS+EQGETtreble&";
        sendCommand(tempCmd);
    }

    /**
     * eqType 0 means bass and 1 means treble; any other type sends nothing. For example, type 1
     * with value 3 sends "MCU+PAS+EQSETtreble+03&". setEqValue, sendEqValue and pushEqValue build
     * identical commands.
     */
    public void setEqValue(int eqType, int value) {
        String temp = "";
        if (eqType == 0) {
            temp = "MCU+PAS+EQSETbass+" + String.format("%02d", value) + "&";
            sendCommand(temp);
        } else if (eqType == 1) {
            temp = "MCU+PAS+EQSETtreble+" + String.format("%02d", value) + "&";
            sendCommand(temp);
        }
    }

    public void sendEqValue(int eqType, int value) {
        String temp = "";
        if (eqType == 0) {
            temp = "MCU+PAS+EQSETbass+" + String.format("%02d", value) + "&";
            sendCommand(temp);
        } else if (eqType == 1) {
            temp = "MCU+PAS+EQSETtreble+" + String.format("%02d", value) + "&";
            sendCommand(temp);
        }
    }

    public void pushEqValue(int eqType, int value) {
        String temp = "";
        if (eqType == 0) {
            temp = "MCU+PAS+EQSETbass+" + String.format("%02d", value) + "&";
            sendCommand(temp);
        } else if (eqType == 1) {
            temp = "MCU+PAS+EQSETtreble+" + String.format("%02d", value) + "&";
            sendCommand(temp);
        }
    }

    /**
     * Sends bass and then treble with the same value; the reset passes 4, which gives "...+04&"
     * for each.
     */
    public void setEqBoth(int value) {
        String temp = "MCU+PAS+EQSETbass+" + String.format("%02d", value) + "&";
        sendCommand(temp);

        temp = "MCU+PAS+EQSETtreble+" + String.format("%02d", value) + "&";
        sendCommand(temp);
    }

    @Override
    public void onConnected() {
        // The query runs only after the base connection handling, and only in "Type_EQ" mode.
        super.onConnected();
        if (mode.equals("Type_EQ")) {
            queryEqualizer();
        }
    }
}

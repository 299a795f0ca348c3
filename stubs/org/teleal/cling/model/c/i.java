package org.teleal.cling.model.c;

/**
 * Stand-in for the Cling library's UpnpResponse: the status of a failed action call.
 */
public class i {

    public final int statusCode;
    public final String statusMessage;

    public i(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}

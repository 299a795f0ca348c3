package org.teleal.cling.model.message;

/**
 * Stand-in for the Cling library's UpnpResponse: the status of a failed action call.
 */
public class UpnpResponse {

    public final int statusCode;
    public final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}

package com.galsaza.view.pagesdevcenter.equalizersettings.message;

/**
 * One report: its kind in the header ("object_eq" for a bass or treble value) and its content.
 */
public class MessageEvent {

    public static class Header {
        public String type;
    }

    private final Header header = new Header();
    private final Object body;

    public MessageEvent(String type, Object body) {
        header.type = type;
        this.body = body;
    }

    public Header getHeader() {
        return header;
    }

    public Object getBody() {
        return body;
    }
}

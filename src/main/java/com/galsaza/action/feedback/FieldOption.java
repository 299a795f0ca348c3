package com.galsaza.action.feedback;

/**
 * One option of a ticket field, such as an issue type: the name shown, the value sent with the
 * ticket and its id.
 */
public class FieldOption {
    private final String name;
    private final String value;
    private final long id;

    public FieldOption(String name, String value, long id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public long getId() {
        return id;
    }
}

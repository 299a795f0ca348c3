package com.galsaza.action.feedback;

import java.util.List;

/**
 * A field of the ticket server's tickets (its id and title) with the options it offers.
 */
public class TicketField {
    private final long id;
    private final String title;
    private final List<FieldOption> customFieldOptions;

    public TicketField(long id, String title, List<FieldOption> customFieldOptions) {
        this.id = id;
        this.title = title;
        this.customFieldOptions = customFieldOptions;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<FieldOption> getCustomFieldOptions() {
        return customFieldOptions;
    }
}

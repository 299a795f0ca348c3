package com.galsaza.action.rhapsody;

import java.util.List;

/**
 * The callbacks RhapsodyApi answers with. Search and detail replies carry back what was asked
 * (type and q, or the item id), so a page can tell replies to several requests apart.
 */
public class RhapsodyCallbacks {

    public interface ListCallback {
        void onSuccess(List list);

        void onFailure(Throwable e);
    }

    public interface SearchCallback {
        void onSuccess(List list, String type, String q);

        void onFailure(Throwable e, String type);
    }

    public interface ItemIdCallback {
        void onSuccess(Object item, String id);

        void onFailure(Throwable e, String id);
    }

    public interface ItemCallback {
        void onSuccess(Object item);

        void onFailure(Throwable e);
    }
}

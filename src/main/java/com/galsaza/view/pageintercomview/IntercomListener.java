package com.galsaza.view.pageintercomview;

/** A speaker's answer to a voice request: it can take it, it is busy, or it has no room for it. */
public interface IntercomListener {
    void onFree(IntercomDevice device);

    void onBusy(IntercomDevice device);

    void onNoMemory(IntercomDevice device);
}

package com.galsaza.model.qobuz.catalog;

/** What a Qobuz release carries beside its tracks: the digital booklet. */
public class TrackInfo {
    public String bookletUrl;
}

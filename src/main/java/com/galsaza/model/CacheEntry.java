package com.galsaza.model;

/**
 * One cached reply: the request URL it answers, the body, and the account token it belongs to
 * ("" for replies every account shares).
 */
public class CacheEntry {
    public String url;
    public byte[] data;
    public String token;
}

package com.galsaza.model;

/**
 * What a speaker has: its capability bits (bitmask), its device and input (source) masks, its loop
 * mode and the voice services it carries.
 */
public class DeviceProperty {
    public int bitmask;
    public int deviceMask;
    public int sourceMask;
    public int loopMode;
    public String alexaInfo;
    public String tvsInfo;
}

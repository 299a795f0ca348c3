package com.galsaza.model.modebits;

/**
 * A speaker's mode bits as SourceFlags tests them: the capability bits say what it supports (bit 19:
 * it reports its inputs), the input mask which inputs it has, the device mask which it hides.
 */
public class ModeBits {
    public int supported;
    public int enabled;
    public int visible;
    public int hidden;
    public int selectable;

    public ModeBits(int sourceMask, int deviceMask, int bitmask) {
        supported = bitmask;
        enabled = sourceMask;
        visible = sourceMask;
        hidden = deviceMask;
        selectable = sourceMask;
    }
}

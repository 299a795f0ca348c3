package org.teleal.cling.model.types;

/**
 * Stand-in for the Cling library's UnsignedIntegerFourBytes (a ui4 action argument).
 */
public class UnsignedIntegerFourBytes {

    public final long value;

    public UnsignedIntegerFourBytes(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}

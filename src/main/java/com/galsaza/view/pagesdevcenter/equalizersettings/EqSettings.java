/*
 * Holds one device's bass and treble levels together with the uuid they were saved for.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import java.io.Serializable;

public class EqSettings implements Serializable {
    public int treble = 0;
    public int bass = 0;
    public String uuid = "";
}

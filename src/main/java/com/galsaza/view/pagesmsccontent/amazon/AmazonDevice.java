package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceInfo;

/** The speaker an Alexa page works on, and the view its pages go into. */
public class AmazonDevice {
    public DeviceInfo deviceItem;
    public int containerId;
}

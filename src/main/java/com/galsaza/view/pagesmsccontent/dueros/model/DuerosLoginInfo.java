package com.galsaza.view.pagesmsccontent.dueros.model;

import com.galsaza.model.DeviceInfo;

import java.io.Serializable;

public class DuerosLoginInfo implements Serializable {

    public DeviceInfo device;

    /**
     * 关联页面id
     */
    public int containerId = 0;

    /**
     * Entry mode (0, 1 or 2); selects how the login pages navigate.
     */
    public int mode = 0;

    public DuerosLoginInfo(int mode) {
        this.mode = mode;
    }
}

package com.galsaza.view.pagesmsccontent.dueros.model;

public class DuerosProfile {

    public DuerosProfile() {

    }

    /**
     * device name
     */
    public String name = "";

    /**
     * device id
     */
    public String deviceId = "";

    public String redirectUri = com.galsaza.app.ServerSettings.voiceRedirect();

    public String clientId = "";

    public String clientSecret = "";

}

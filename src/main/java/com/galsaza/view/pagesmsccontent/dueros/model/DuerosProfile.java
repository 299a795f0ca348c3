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

    public String redirectUri = "https://a004.audiohost.example/alexa.php";

    public String clientId = "";

    public String clientSecret = "";

}

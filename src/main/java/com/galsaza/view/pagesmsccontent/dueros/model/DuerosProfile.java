/*
 * Holds the client credentials and redirect URI for one device's OAuth login;
 * DuerosAuth.fetchProfile fills the name, id and secret, and redirectUri defaults to
 * ServerSettings.voiceRedirect().
 */
package com.galsaza.view.pagesmsccontent.dueros.model;

import com.galsaza.app.ServerSettings;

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

    public String redirectUri = ServerSettings.voiceRedirect();

    public String clientId = "";

    public String clientSecret = "";

}

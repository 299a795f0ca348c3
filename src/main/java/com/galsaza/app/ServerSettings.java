package com.galsaza.app;

/**
 * Where the servers and devices the app talks to are. Each address is a system property, so that
 * the start command and the tests can point it at this machine; the default is the address the
 * code was written with.
 */
public class ServerSettings {

    static String get(String key, String def) {
        return System.getProperty(key, def);
    }

    // Speaker commands
    /** host[:port] of a speaker seen from its own hotspot. */
    public static String speakerHotspot() {
        return get("oeplayer.speakerHotspot", "10.10.10.254");
    }

    // UPnP discovery
    /** Where the SSDP search goes, "host:port"; empty: the multicast group. */
    public static String upnpSearchTarget() {
        return get("oeplayer.upnpSearchTarget", "");
    }

    // Ximalaya
    /** The Ximalaya catalogue server: every API call and the album list URLs handed to the speaker. */
    public static String ximalaya() {
        return get("oeplayer.ximalaya", "http://3rd.ximalaya.com");
    }

    // TuneIn and Rhapsody
    public static String tuneInBase() {
        return get("oeplayer.tunein", "http://opml.radiotime.com");
    }

    public static String rhapsodyBase() {
        return get("oeplayer.rhapsody", "https://api.rhapsody.com");
    }

    // Tidal and Qobuz
    /** The Tidal web API: an account's playlists, albums and the featured lists. */
    public static String tidalBase() {
        return get("oeplayer.tidal", "https://api.tidal.com/v1");
    }

    /** The Qobuz web API: an account's albums. */
    public static String qobuzBase() {
        return get("oeplayer.qobuz", "https://www.qobuz.com/api.json/0.2");
    }

    // Voice services
    /** Login with Amazon's authorization page (AmazonLoginFragment). */
    public static String amazonSignIn() {
        return get("oeplayer.amazonSignIn", "https://www.amazon.com/ap/oa");
    }

    /** The vendor page the voice services' sign-in pages send the authorization code to. */
    public static String voiceRedirect() {
        return get("oeplayer.voiceRedirect", "https://a004.audiohost.example/alexa.php");
    }

    /** DuerOS's OAuth service: /authorize (the sign-in page) and /token (DuerosLoginFragment, DuerosAuth). */
    public static String duerosOAuth() {
        return get("oeplayer.duerosOAuth", "https://openapi.baidu.com/oauth/2.0");
    }

    // Add-speaker wizard
    /** "host:port" where the EasyLink setup sends the router's name and password: the broadcast address. */
    public static String easyLink() {
        return get("oeplayer.easyLink", "255.255.255.255:8300");
    }

    // Feedback
    /** The support ticket server and the log store (FeedbackApi reads it). */
    public static String feedbackServer() {
        return get("oeplayer.feedbackServer", "https://log.vendor.example:8081");
    }

    // Firmware
    /** host:port of the update server the checker falls back on when the speaker names none. */
    public static String firmwareUpdateServer() {
        return get("oeplayer.firmwareUpdateServer", "fwupdate.example:8020");
    }

    /** The port the phone serves its firmware cache on to a speaker that upgrades through it. */
    public static int phoneServerPort() {
        return Integer.parseInt(get("oeplayer.phoneServerPort", "5000"));
    }
}

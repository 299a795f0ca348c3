package standin.speaker;

import standin.dueros.DuerosOAuth;

/**
 * The stand-in speaker's DuerOS login. setAmazonAccessToken:<access>:<refresh> hands it the tokens
 * the app got from the DuerOS OAuth stand-in for the speaker's profile (AlexaPart's
 * getAlexaProfile); it keeps them and is then logged in as the token's user: the UPnP part's
 * "ALEXA" account, which GetUserInfo reports. An unknown access token is refused.
 */
public class DuerosPart implements CommandHandler {

    public volatile String accessToken;
    public volatile String refreshToken;

    @Override
    public String handle(Speaker speaker, String command) {
        if (!command.startsWith("setAmazonAccessToken:")) {
            return null;
        }
        String[] tokens = command.split(":", 3);
        String user = tokens.length < 3 ? null : DuerosOAuth.userOf(tokens[1]);
        if (user == null) {
            return "Failed";
        }
        accessToken = tokens[1];
        refreshToken = tokens[2];
        speaker.part(UpnpPart.class).accounts.put("ALEXA", user);
        return "OK";
    }
}

package standin;

/**
 * Stand-ins, on this machine, for the devices and servers the app talks to. startAll() starts
 * each one once and points the app's settings (com.galsaza.app.ServerSettings) at it.
 */
public class StandIns {

    private static boolean started;

    public static synchronized void startAll() {
        if (started) {
            return;
        }
        started = true;
        // The speaker
        standin.speaker.Speaker.defaultSpeaker = standin.speaker.Speaker.start("Speaker");
        System.setProperty("oeplayer.speakerHotspot", standin.speaker.Speaker.defaultSpeaker.address());

        // UPnP
        System.setProperty("oeplayer.upnpSearchTarget", standin.speaker.UpnpPart.ssdpAddress());

        // Ximalaya catalogue
        try {
            System.setProperty("oeplayer.ximalaya", standin.ximalaya.XimalayaCatalogue.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // TuneIn and Rhapsody
        try {
            System.setProperty("oeplayer.tunein", standin.tunein.TuneInStandIn.start());
            System.setProperty("oeplayer.rhapsody", standin.rhapsody.RhapsodyStandIn.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // Tidal content
        try {
            String accounts = standin.accounts.AccountServer.start();
            System.setProperty("oeplayer.tidal", accounts + "/tidal");
            System.setProperty("oeplayer.qobuz", accounts + "/qobuz");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }

        // Sign-in services
        try {
            String amazon = standin.amazon.AmazonSignIn.start();
            System.setProperty("oeplayer.amazonSignIn", amazon + "/ap/oa");
            System.setProperty("oeplayer.voiceRedirect", amazon + "/alexa.php");
            System.setProperty("oeplayer.duerosOAuth", standin.dueros.DuerosOAuth.start());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }

        // The speakers' EasyLink responder
        System.setProperty("oeplayer.easyLink", standin.speaker.EasyLinkPart.address());

        // Ticket server and log store
        try {
            System.setProperty("oeplayer.feedbackServer", standin.feedback.FeedbackServer.start());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }

        // Update server
        try {
            System.setProperty("oeplayer.firmwareUpdateServer", standin.update.UpdateServer.start().hostPort());
            // A free port for the phone's own firmware server, so that runs side by side don't clash.
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                System.setProperty("oeplayer.phoneServerPort", String.valueOf(free.getLocalPort()));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

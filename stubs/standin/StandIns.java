package standin;

import java.io.IOException;
import java.net.ServerSocket;

import standin.accounts.AccountServer;
import standin.amazon.AmazonSignIn;
import standin.dueros.DuerosOAuth;
import standin.feedback.FeedbackServer;
import standin.rhapsody.RhapsodyStandIn;
import standin.speaker.EasyLinkPart;
import standin.speaker.Speaker;
import standin.speaker.UpnpPart;
import standin.tunein.TuneInStandIn;
import standin.update.UpdateServer;
import standin.ximalaya.XimalayaCatalogue;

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
        Speaker.defaultSpeaker = Speaker.start("Speaker");
        System.setProperty("oeplayer.speakerHotspot", Speaker.defaultSpeaker.address());

        // UPnP
        System.setProperty("oeplayer.upnpSearchTarget", UpnpPart.ssdpAddress());

        // Ximalaya catalogue
        try {
            System.setProperty("oeplayer.ximalaya", XimalayaCatalogue.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // TuneIn and Rhapsody
        try {
            System.setProperty("oeplayer.tunein", TuneInStandIn.start());
            System.setProperty("oeplayer.rhapsody", RhapsodyStandIn.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // Tidal content
        try {
            String accounts = AccountServer.start();
            System.setProperty("oeplayer.tidal", accounts + "/tidal");
            System.setProperty("oeplayer.qobuz", accounts + "/qobuz");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // Sign-in services
        try {
            String amazon = AmazonSignIn.start();
            System.setProperty("oeplayer.amazonSignIn", amazon + "/ap/oa");
            System.setProperty("oeplayer.voiceRedirect", amazon + "/alexa.php");
            System.setProperty("oeplayer.duerosOAuth", DuerosOAuth.start());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // The speakers' EasyLink responder
        System.setProperty("oeplayer.easyLink", EasyLinkPart.address());

        // Ticket server and log store
        try {
            System.setProperty("oeplayer.feedbackServer", FeedbackServer.start());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // Update server
        try {
            System.setProperty("oeplayer.firmwareUpdateServer", UpdateServer.start().hostPort());
            // A free port for the phone's own firmware server, so that runs side by side don't clash.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("oeplayer.phoneServerPort", String.valueOf(free.getLocalPort()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

package standin.speaker;

/**
 * Stand-in speaker part: a reboot that takes the speaker away for downMillis — its parts stop
 * (an SSDP byebye, the MCU link closes) and its address refuses connections — and brings it back on
 * the same address (an SSDP alive). downMillis < 0, the default: a reboot only counts.
 */
public class RebootPart implements CommandHandler {

    public volatile long downMillis = -1;

    /** Called by the reboot command, after it is counted and before it is answered. */
    void rebooted(Speaker s) {
        if (downMillis < 0) {
            return;
        }
        s.part(UpnpPart.class).stop(s); // a rebooting speaker answers no search from now on
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(100); // the answer to "reboot" goes out first
                int port = s.server.getAddress().getPort();
                s.stop();
                Thread.sleep(downMillis);
                s.serve(port);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "reboot " + s.name);
        t.setDaemon(true);
        t.start();
    }
}

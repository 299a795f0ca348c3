/*
 * Controls one speaker over UPnP. init resolves its cling Device from the discovery registry by
 * uuid, and service and call look up services and actions on demand, so calling init first is
 * optional. start runs a daemon timer that reads the transport state and media info into
 * device.playStatus and passes results on to the registered callback; stop cancels the timer.
 * Actions take alternating name/value inputs and report their output maps, or their failures,
 * through ServiceCallback.
 */
package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DlnaDeviceRegistry;
import com.galsaza.model.MusicItem;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.model.modebits.SourceFlags;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.mcu.NIOUartClient;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.c.a.b.b.BrowsedQueue;
import org.teleal.cling.support.c.a.GetUserInfo;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A speaker's UPnP session: its services (AVTransport, RenderingControl, PlayQueue), the action
 * calls on them, and a poll that keeps the device's play state. Replies arrive on the UPnP
 * stack's threads.
 */
public class DeviceSession {

    /**
     * The poll period in milliseconds. Each tick sends two actions, so a speaker gets two requests
     * every three seconds.
     */
    private static final long POLL_MS = 3000;

    private final DeviceInfo device;
    /**
     * Stays null until the registry resolves the uuid; service() retries the lookup while it is
     * still null.
     */
    private Device upnpDevice;
    private ServiceCallback callback;
    private NIOUartClient uartClient;
    /**
     * Non-null only while polling; it is changed only inside the synchronized start and stop.
     */
    private Timer timer;

    public DeviceSession(DeviceInfo device) {
        this.device = device;
    }

    /** Finds the speaker's UPnP device among those discovered. */
    public void init() {
        upnpDevice = DlnaDeviceRegistry.getInstance().getDevice(device.uuid);
    }

    /** Gets every reply of the play-state poll. */
    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    public void setUartClient(NIOUartClient uartClient) {
        this.uartClient = uartClient;
    }

    /** Starts reading the speaker's transport state, play medium and track into device.playStatus. */
    public synchronized void start() {
        // Cancels any running timer first, so calling start again never leaves two polls running
        // on this session.
        stop();
        // The timer runs on a daemon thread, so a poll that is never stopped does not keep the JVM
        // alive. The thread name carries the uuid.
        timer = new Timer("session " + device.uuid, true);
        // The first tick runs at once (delay 0), then every POLL_MS. Both actions are sent from
        // each tick, and their replies come back through the callbacks.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                call("AVTransport", "GetTransportInfo", new ServiceCallback() {
                    @Override
                    public void onSuccess(Map result) {
                        // String.valueOf turns a missing state into the text "null" instead of
                        // throwing.
                        device.playStatus.setPlayState(String.valueOf(result.get("CurrentTransportState")));
                        // On success, only the transport-info reply is forwarded; failures from
                        // both actions reach the callback.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                }, "InstanceID", "0");
                call("AVTransport", "GetMediaInfo", new ServiceCallback() {
                    @Override
                    public void onSuccess(Map result) {
                        // A missing PlayMedium becomes the text "null", which then counts as a
                        // medium change.
                        String medium = String.valueOf(result.get("PlayMedium"));
                        // the current speaker is on another input: the source menu marks that one
                        if (device == WAApplication.instance.currentDevice && !medium.equals(device.playStatus.getPlayMedium())) {
                            // The medium name is mapped to a source id so the menu marks that
                            // source, and then the menu's listeners are told.
                            MenuManager.getInstance().getModeState().setMode(SourceFlags.sourceIdFromName(medium));
                            MenuManager.getInstance().notifyPlmChanged();
                        }
                        // This is stored after the comparison above, so the menu is updated only
                        // when the medium differs from the last poll.
                        device.playStatus.setPlayMedium(medium);
                        MusicItem track = new MusicItem();
                        // A new item is made on each tick; its play URI defaults to empty when the
                        // reply has none.
                        track.playUri = result.get("CurrentURI") == null ? "" : result.get("CurrentURI").toString();
                        try {
                            Object metadata = result.get("CurrentURIMetaData");
                            // The metadata is parsed as DIDL-Lite; empty metadata yields a track
                            // whose texts are all empty.
                            device.playStatus.currentTrack = PlayService.trackOf(track, metadata == null ? "" : metadata.toString());
                        } catch (Exception e) {
                            // A metadata parse error reaches the registered callback as a failure;
                            // by then playMedium has already been stored.
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                }, "InstanceID", "0");
            }
        }, 0, POLL_MS);
    }

    /**
     * Does nothing when the session is not polling. A cancelled Timer cannot be scheduled again,
     * so start always makes a new one.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void play() {
        // A null callback means neither success nor failure is reported to anyone.
        call("AVTransport", "Play", null, "InstanceID", "0", "Speed", "1");
    }

    public void pause() {
        call("AVTransport", "Pause", null, "InstanceID", "0");
    }

    public void setVolume(int volume) {
        // Sets the Master channel; the volume is sent as given, as decimal text.
        call("RenderingControl", "SetVolume", null, "InstanceID", "0", "Channel", "Master", "DesiredVolume", String.valueOf(volume));
    }

    /** The account the speaker holds for a source; the reply's "Result" describes it. */
    public void getUserInfo(String accountSource, final ServiceCallback cb) {
        // Unlike call, this method uses cb on every path, so cb must not be null.
        Service queue = service("PlayQueue");
        if (queue == null) {
            cb.onFailure(new IllegalStateException("no PlayQueue service"));
            return;
        }
        // The GetUserInfo action sets its own inputs from accountSource; its output map goes to cb
        // unchanged.
        execute(new GetUserInfo(queue, accountSource) {
            @Override
            public void success(ActionInvocation invocation) {
                cb.onSuccess(invocation.getOutputMap());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                cb.onFailure(new Exception(message));
            }
        });
    }

    /** The speaker's service whose type names the given one, or null. */
    public Service service(String name) {
        // Each request retries init while the device is still unknown, so a session made before
        // discovery can start working later.
        if (upnpDevice == null) {
            init();
        }
        // Returns null both when the device is unknown and when it lacks the service; callers
        // treat the two cases alike.
        return upnpDevice == null ? null : upnpDevice.findService(name);
    }

    public void execute(ActionCallback action) {
        WAApplication.instance.upnpService.getControlPoint().execute(action);
    }

    /** Calls an action of this speaker with (name, value) input pairs; cb may be null. */
    public void call(String serviceName, String actionName, ServiceCallback cb, Object... inputs) {
        Service service = service(serviceName);
        if (service == null) {
            if (cb != null) {
                // The failure names the speaker's uuid and the missing service; with a null cb the
                // request is dropped without any report.
                cb.onFailure(new IllegalStateException(device.uuid + " has no " + serviceName));
            }
            return;
        }
        call(service, actionName, cb, inputs);
    }

    /**
     * Static so that requestDeviceInfo can use it on devices that have no session.
     */
    private static void call(Service service, String actionName, final ServiceCallback cb, Object... inputs) {
        Action action = service.getAction(actionName);
        if (action == null) {
            if (cb != null) {
                cb.onFailure(new IllegalStateException("no action " + actionName));
            }
            return;
        }
        ActionInvocation invocation = new ActionInvocation(action);
        // Inputs are read as name/value pairs, and a trailing unpaired element is ignored: three
        // inputs set only the first pair. Names must be Strings, or the cast throws.
        for (int k = 0; k + 1 < inputs.length; k += 2) {
            invocation.setInput((String) inputs[k], inputs[k + 1]);
        }
        // Output arguments come back as a map keyed by argument name; a UPnP failure passes only
        // its message text to cb.
        WAApplication.instance.upnpService.getControlPoint().execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                if (cb != null) {
                    cb.onSuccess(invocation.getOutputMap());
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                if (cb != null) {
                    cb.onFailure(new Exception(message));
                }
            }
        });
    }

    /**
     * Asks a speaker for its control info (GetControlDeviceInfo): MultiType ("1" master, "0"
     * slave), SlaveMask, Status (its status text) and SlaveList (its slaves).
     */
    public static void requestDeviceInfo(Device device, ServiceCallback cb) {
        // Works on a bare cling Device, so a speaker can be asked before any DeviceSession exists
        // for it. cb must not be null, because this branch calls it directly.
        Service service = device.findService("RenderingControl");
        if (service == null) {
            cb.onFailure(new IllegalStateException("no RenderingControl service"));
            return;
        }
        call(service, "GetControlDeviceInfo", cb, "InstanceID", "0");
    }

    /** Gets a speaker's play queue. */
    public abstract static class PlaylistCallback {

        /**
         * Called with the tracks that PlayService.getCurrentPlaylist parses from the speaker's
         * BrowseQueue reply.
         */
        public abstract void onSuccess(BrowsedQueue result);

        public abstract void onFailure(Throwable error);
    }
}

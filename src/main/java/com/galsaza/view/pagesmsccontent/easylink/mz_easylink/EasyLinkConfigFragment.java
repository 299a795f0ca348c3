package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.easylink.EasyLinkStopper;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.ServerSettings;
import com.galsaza.model.DeviceInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * EasyLink: hands the router's name and password to a speaker in setup mode. The phone sends them
 * ({"ssid","pwd"}) to ServerSettings.easyLink(), the broadcast address, once a second; a speaker
 * that joined the router answers {"uuid","ip","name"} until it is told EasyLinkResponseStop. No
 * answer in time: the retry page, from the second time on the failed page. Back stops it.
 */
public class EasyLinkConfigFragment extends LinkPageFragment {

    /** How long the speaker has to answer, in ms. */
    public static int timeout = 60000;

    /** The thread that sends; none while the page is not showing. */
    private volatile Thread sender;

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Connecting___);
        message.setText(getString(R.string.adddevice_The_speaker_is_connecting_to_network_YYYY_).replace("YYYY", link().currentSsid));
    }

    @Override
    public void onResume() {
        super.onResume();
        final LinkDeviceAddActivity activity = link();
        final String ssid = activity.currentSsid;
        final String password = activity.currentPassword;
        sender = new Thread(() -> send(activity, ssid, password));
        sender.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    protected void stop() {
        sender = null;
    }

    private boolean running() {
        return sender == Thread.currentThread();
    }

    private void send(LinkDeviceAddActivity activity, String ssid, String password) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(1000);
            String[] target = ServerSettings.easyLink().split(":");
            byte[] data = new JSONObject().put("ssid", ssid).put("pwd", password).toString().getBytes(StandardCharsets.UTF_8);
            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(target[0]), Integer.parseInt(target[1]));
            DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
            long end = System.currentTimeMillis() + timeout;
            while (running() && System.currentTimeMillis() < end) {
                socket.send(packet);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                JSONObject json = new JSONObject(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8));
                DeviceInfo device = new DeviceInfo();
                device.uuid = json.getString("uuid");
                device.ip = json.getString("ip");
                device.name = json.getString("name");
                if (running()) {
                    linked(activity, device);
                }
                return;
            }
        } catch (Exception e) {
            Logger.log("EASYLINK", "send: " + e);
        }
        if (running()) {
            LinkDeviceAddActivity.linkCount++;
            activity.showStep(LinkDeviceAddActivity.linkCount >= 2 ? LinkStep.LINK_FAILED : LinkStep.LINK_RETRY);
        }
    }

    /** A speaker joined the router: it stops answering, becomes the wizard's speaker, and success shows. */
    public static void linked(final LinkDeviceAddActivity activity, final DeviceInfo device) {
        EasyLinkStopper.StopAsync(device.ip);
        LinkDeviceAddActivity.linkTaskDone = true;
        activity.runOnUiThread(() -> {
            activity.setCurrentDeviceInfo(device);
            activity.showStep(LinkStep.LINK_SUCCESS);
        });
    }
}

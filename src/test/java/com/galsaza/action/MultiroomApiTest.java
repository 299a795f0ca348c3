/*
 * Checks the group calls of MultiroomApi2, MultiroomApi and DeviceConnector against two Speakers
 * wired as a group before each test. Most slave commands are sent with both the master's and the
 * slave's address or info, and the test reads the result off the slave Speaker's fields. Reply
 * implements both EmptyCallback and StringCallback, so one instance takes replies from either API,
 * unwrapping an HttpResponse2 to its body. It clears its result on await, so it can be reused.
 */
package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galsaza.Await;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.theme.AppConfig;
import standin.speaker.CommandHandler;
import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class MultiroomApiTest {

    private Speaker master;
    private Speaker slave;
    private final DeviceInfo masterInfo = new DeviceInfo();
    private final DeviceInfo slaveInfo = new DeviceInfo();

    @Before
    public void start() {
        master = Speaker.start("Living Room");
        slave = Speaker.start("Kitchen");
        // Both links are set by hand so the master's slave list and the slave's master agree
        // before any call.
        slave.master = master;
        master.slaves.add(slave);
        masterInfo.ip = master.address();
        // masterInfo carries the uuid as well as the ip; slaveInfo carries only the ip.
        masterInfo.uuid = master.uuid;
        slaveInfo.ip = slave.address();
    }

    @After
    public void stop() {
        master.stop();
        slave.stop();
    }

    private static class Reply extends EmptyCallback implements MultiroomApi2.StringCallback {
        final AtomicReference<Object> got = new AtomicReference<>();

        public void onSuccess(Object o) {
            // Only an HttpResponse2 is unwrapped to its body; any other object is stored as it is.
            got.set(o instanceof HttpResponse2 ? ((HttpResponse2) o).body : o);
        }

        public void onSuccess(String s) {
            got.set(s);
        }

        public void onFailure(Exception e) {
            got.set(e);
        }

        public void onError(Throwable e) {
            got.set(e);
        }

        Object await() {
            Await.until(() -> got.get() != null);
            return got.getAndSet(null);
        }
    }

    /**
     * onError is ignored, so a failed slave-list request shows up as Await's timeout.
     */
    private List<DeviceInfo> slaveList() {
        AtomicReference<List<DeviceInfo>> got = new AtomicReference<>();
        MultiroomApi2.getSlaveList(masterInfo, new MultiroomApi2.SlaveListCallback() {
            public void onSlavesLoaded(List<DeviceInfo> slaves) {
                got.set(slaves);
            }

            public void onError(Throwable error) {
            }
        });
        Await.until(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void listsSlaves() {
        slave.volume = 20;
        // A masked slave at volume 20 is expected back with role slave, maskState mask, the
        // master's uuid, and its volume inside playStatus.
        slave.masked = true;
        List<DeviceInfo> slaves = slaveList();
        assertEquals(1, slaves.size());
        DeviceInfo s = slaves.get(0);
        assertEquals(slave.address(), s.ip);
        assertEquals("slave", s.role);
        assertEquals("mask", s.maskState);
        assertEquals(master.uuid, s.masterUuid);
        assertEquals(20, s.playStatus.getVolume());
    }

    @Test
    public void renamesMasterAndSlave() {
        Reply r = new Reply();
        MultiroomApi2.setDeviceName(masterInfo, "Salon 2", r);
        r.await();
        MultiroomApi2.setSlaveDeviceName(masterInfo, slaveInfo, "Cuisine", r);
        r.await();
        assertEquals("Salon 2", master.name);
        assertEquals("Cuisine", slave.name);
        // With AppConfig.useHexDeviceName on, the name still arrives intact, # included. The flag
        // is static and shared across tests, so it is switched back before the assert.
        AppConfig.useHexDeviceName = true;
        MultiroomApi2.setDeviceName(masterInfo, "Room#1", r);
        r.await();
        AppConfig.useHexDeviceName = false;
        assertEquals("Room#1", master.name);
    }

    @Test
    public void masksUnmasksAndKicksSlave() {
        Reply r = new Reply();
        MultiroomApi2.maskSlave(master.address(), slave.address(), r);
        r.await();
        assertTrue(slave.masked);
        MultiroomApi2.unmaskSlave(master.address(), slave.address(), r);
        r.await();
        assertFalse(slave.masked);
        // Kicking out removes the slave from the master's list.
        MultiroomApi2.kickoutSlave(master.address(), slave.address(), r);
        r.await();
        assertTrue(master.slaves.isEmpty());
    }

    @Test
    public void setsSlaveVolumeAndChannel() {
        // Neither call has a callback; the test waits until the slave Speaker shows both values.
        MultiroomApi2.setSlaveVolume(masterInfo, slaveInfo, 15);
        MultiroomApi2.setSlaveChannel(masterInfo, slaveInfo, 1);
        Await.until(() -> slave.volume == 15 && slave.channel == 1);
    }

    @Test
    public void readsSlaveStatusThroughMaster() {
        Reply r = new Reply();
        MultiroomApi2.getSlaveStatus(masterInfo, slaveInfo, r);
        // The slave's status comes back through the master as a raw string and is parsed with
        // DeviceStatus.parse.
        assertEquals("Kitchen", DeviceStatus.parse((String) r.await()).name);
    }

    @Test
    public void readsNetworkSecurity() {
        master.psk = "secret";
        AtomicReference<String> got = new AtomicReference<>();
        MultiroomApi2.NetworkSecurityCallback cb = new MultiroomApi2.NetworkSecurityCallback() {
            public void onSuccess(String psk, String mode) {
                got.set(psk + "/" + mode);
            }

            public void onError(Throwable error) {
            }
        };
        // onSuccess receives the psk and the security mode, which the test joins as psk/mode.
        MultiroomApi2.getNetworkSecurity(masterInfo, cb);
        Await.until(() -> got.get() != null);
        assertEquals("secret/1", got.getAndSet(null));
        // a trailing comma in the reply is dropped before parsing
        master.parts.add(0, new CommandHandler() {
            public String handle(Speaker s, String c) {
                return c.equals("getNetwork") ? "{\"securemode\":\"1\",\"psk\":\"abc\",}" : null;
            }
        });
        MultiroomApi2.getNetworkSecurity(masterInfo, cb);
        Await.until(() -> got.get() != null);
        assertEquals("abc/1", got.get());
    }

    @Test
    public void ungroups() {
        Reply r = new Reply();
        // ungroup is on the older MultiroomApi class. Afterwards the master's list is empty and
        // the slave has no master.
        MultiroomApi.ungroup(masterInfo, r);
        r.await();
        assertTrue(master.slaves.isEmpty());
        assertEquals(null, slave.master);
    }

    @Test
    public void joinsAnotherMastersNetwork() {
        Speaker other = Speaker.start("Office");
        other.psk = "pw";
        DeviceInfo otherInfo = new DeviceInfo();
        AtomicReference<DeviceStatus> got = new AtomicReference<>();
        DeviceCommands.getDeviceStatusExByIp(other.address(), new DeviceCommands.DeviceStatusCallback() {
            public void onResult(String raw, DeviceStatus status) {
                got.set(status);
            }

            public void onError(Throwable t) {
            }
        });
        Await.until(() -> got.get() != null);
        // otherInfo takes its status from a real status request, and the password is then set to
        // the psk that Speaker was given.
        otherInfo.status = got.get();
        otherInfo.status.password = "pw";
        // the slave leaves its master for the other group ...
        DeviceConnector.connectMultiroomAp(slaveInfo, masterInfo, otherInfo);
        Await.until(() -> slave.master == other);
        // ... and a master joins it as an extender
        DeviceConnector.connectMasterAp(masterInfo, otherInfo);
        Await.until(() -> master.master == other);
        // The moved slave joined other first, so the master is second in other's slave list.
        assertSame(master, other.slaves.get(1));
        // other is not stopped by the After method, so it is stopped here.
        other.stop();
    }
}

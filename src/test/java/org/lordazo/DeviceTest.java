/*
 * End-to-end tests of the device side of the controller, driving it through real UDP logins and
 * TCP sessions. They cover the three login outcomes, one-link and two-link devices coming up, and
 * what the controller learns from their route and interface answers. They also check that a device
 * stuck in the gateway reading does not block others. Two tests run the alive and configure check
 * tasks directly instead of waiting for their schedule, after backdating the timestamps those
 * tasks compare against.
 */
package org.lordazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cpe.CpeDevice;

import java.util.Date;

import org.junit.Test;
import org.lordazo.communication.packet.AliveCheckTask;
import org.lordazo.communication.packet.ConfigureCheckTask;
import org.lordazo.communication.packet.ConfigCpe;
import org.lordazo.db.CpeBase;
import org.lordazo.db.UdpStateBase;
import org.lordazo.db.UdpStateBaseRepository;
import org.lordazo.util.SpringUtil;

public class DeviceTest extends ControllerTestSupport {

    @Test
    public void authenticatesDevicesOverUdp() throws Exception {
        String uuid = newUuid();
        register(uuid, "right", 16);
        CpeDevice right = device(uuid, "right", 16, "192.0.2.1", "192.0.2.254");
        // With keepalives off, `login` sends none after acceptance, so the UDP state read below is
        // the one the login itself left.
        right.setKeepalive(false);
        CpeDevice wrong = device(uuid, "wrong", 16, "192.0.2.1", "192.0.2.254");
        CpeDevice unknown = device(newUuid(), "right", 16, "192.0.2.1", "192.0.2.254");
        try {
            // A refused login must leave no UDP state behind.
            assertEquals(1, wrong.login());
            assertNull(db().getUdpState(uuid));
            assertEquals(0, right.login());
            assertEquals(Integer.valueOf(0), db().getUdpState(uuid).getState());
            // An ID that was never registered gets no answer at all. `login` then waits its full
            // 10 s and returns -1, which makes this test at least 10 s long.
            assertEquals(-1, unknown.login());
        } finally {
            right.close();
            wrong.close();
            unknown.close();
        }
    }

    @Test
    public void bringsADeviceUp() throws Exception {
        CpeDevice device = upDevice(16, 16, "192.0.2.10", "192.0.2.1");
        try {
            String uuid = device.uuid;
            // `upDevice` waited for "Up", so both lines the controller reads gateways and
            // interfaces from have already arrived.
            assertTrue(device.received.contains("show ip route 0.0.0.0/0"));
            assertTrue(device.received.contains("show ip interface brief"));
            // This line may come after the state turns "Up", so it is awaited rather than checked
            // once.
            awaitLine(device, "snmp agent-start");
            UdpStateBase udpState = db().getUdpState(uuid);
            // UDP state 1 after bring-up, compared with 0 right after login in the test above.
            assertEquals(Integer.valueOf(1), udpState.getState());
            assertEquals("192.0.2.10", udpState.getOriginIp());
            assertEquals("192.0.2.1", udpState.getNexthopIp());
            CpeBase cpe = db().getCpe(uuid);
            assertEquals("192.0.2.10", cpe.getUplinkIpaddr());
            assertEquals("192.0.2.1", cpe.getUplinkNexthop());
            // The stored state "Up" is reported by the REST API as status "Active".
            assertTrue(call("GET", "/resmgr/v1/dev?dev_id=" + uuid, null).body.contains("\"status\":\"Active\""));
            String interfaces = call("GET", "/resmgr/v1/dev/if?dev_id=" + uuid, null).body;
            // The WAN entry takes the device's WAN address and the interface name from its "show
            // ip interface brief" answer. The other reported ports are listed as LAN.
            assertTrue(interfaces, interfaces.contains("{\"access_ipv4\":\"192.0.2.10\",\"if_lable\":\"WAN\",\"if_name\":\"GE0/1/1\""));
            assertTrue(interfaces, interfaces.contains("\"if_lable\":\"LAN\",\"if_name\":\"GE0/1/4\""));
        } finally {
            device.close();
        }
    }

    @Test
    public void bringsAVcpeUpOnItsTwoWanLinks() throws Exception {
        // Access type 48 is stored as device type 3, a device with two WAN links. The first
        // address and gateway pair fills the CN2 uplink fields, and the second pair fills the 163
        // fields.
        CpeDevice device = upDevice(48, 3, "198.51.100.3", "198.51.100.1", "203.0.113.3", "203.0.113.1");
        try {
            // Only for device type 3 does the controller also ask for this second route, which
            // gives it the second gateway.
            assertTrue(device.received.contains("show ip route 10.0.0.0/8"));
            CpeBase cpe = db().getCpe(device.uuid);
            assertEquals("198.51.100.3", cpe.getUplinkIpaddrCN2());
            assertEquals("198.51.100.1", cpe.getUplinkNexthopCN2());
            assertEquals("203.0.113.3", cpe.getUplinkIpaddr163());
            assertEquals("203.0.113.1", cpe.getUplinkNexthop163());
            assertTrue(cpe.getInterfaces().contains("lag1") && cpe.getInterfaces().contains("lag2"));
        } finally {
            device.close();
        }
    }

    @Test
    public void servesOtherDevicesWhileOneIsSlowToAnswer() throws Exception {
        String uuid = newUuid();
        register(uuid, "pw", 48);
        // answers as a one-link device, so the vCPE's second gateway never comes
        CpeDevice slow = device(uuid, "pw", 16, "198.51.100.40", "198.51.100.1");
        try {
            assertEquals(0, slow.login());
            slow.setKeepalive(false);
            // UDP state 3 is where this device stays while the controller waits for the route
            // answer.
            await("the gateway reading", () -> db().getUdpState(uuid).getState() == 3);
            // A second device must still reach "Up" within `await`'s 60 s while the first one
            // hangs.
            CpeDevice other = upDevice(16, 16, "192.0.2.41", "192.0.2.1");
            other.close();
        } finally {
            slow.close();
        }
    }

    @Test
    public void setsASilentDeviceDownUntilItLogsInAgain() throws Exception {
        CpeDevice device = upDevice(16, 16, "192.0.2.20", "192.0.2.1");
        try {
            // Keepalives stop, so nothing refreshes the timestamp that is backdated below.
            device.setKeepalive(false);
            UdpStateBaseRepository repository = SpringUtil.getBean(UdpStateBaseRepository.class);
            UdpStateBase udpState = db().getUdpState(device.uuid);
            // A timestamp 61 s old is enough for the alive check to treat the device as silent.
            udpState.setTimestamp(new Date(System.currentTimeMillis() - 61000));
            repository.save(udpState);
            // Running the task directly makes the result deterministic. It sets the CPE to "Down"
            // and deletes its UDP state.
            new AliveCheckTask().run();
            assertEquals("Down", db().getCpeState(device.uuid));
            assertNull(db().getUdpState(device.uuid));

            // A fresh login with keepalives back on must bring the same device "Up" again.
            device.setKeepalive(true);
            assertEquals(0, device.login());
            awaitState(device.uuid, "Up");
        } finally {
            device.close();
        }
    }

    @Test
    public void closesAnIdleTcpChannel() throws Exception {
        CpeDevice device = upDevice(16, 16, "192.0.2.30", "192.0.2.1");
        try {
            String uuid = device.uuid;
            // Waits until the controller has recorded a TCP timestamp for this device and the
            // device's own socket is open.
            await("the TCP channel", () -> ConfigCpe.uuidTimestampMap.get(uuid) != null && device.tcpOpen());
            // Backdating the entry by 181 s is enough for the configure check to treat the channel
            // as idle.
            ConfigCpe.uuidTimestampMap.put(uuid, new Date(System.currentTimeMillis() - 181000));
            new ConfigureCheckTask().run();
            // The check removes the channel context and the "TCP on" entry for the ID.
            assertNull(ConfigCpe.uuidCtxMap.get(uuid));
            assertNull(ConfigCpe.tcpIsOnMap.get(uuid));
            // The device then sees its TCP link closed, either through a type-6 message or because
            // the socket itself closes.
            await("the device to close TCP", () -> !device.tcpOpen());
            // Only the TCP channel is dropped: the UDP state survives, and the timestamp entry is
            // gone.
            assertNotNull(db().getUdpState(uuid));
            assertFalse(ConfigCpe.uuidTimestampMap.containsKey(uuid));
        } finally {
            device.close();
        }
    }
}

/*
 * Tests the admin, reset and system endpoints of the running program. The main test configures a
 * device through the tenant, tunnel, VLAN, IP and NAT endpoints, then makes a fault reset and
 * checks that the device is told to remove its configuration and reboot. When the device comes
 * back up, the stored configuration is sent to it again. Other tests cover refusing to reset a
 * two-link device, the "normal" admin state, the fake restart that clears the ConfigCpe maps, and
 * a simulated device whose physical ports are added and removed through the API.
 */
package org.lordazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cpe.CpeDevice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.lordazo.communication.packet.ConfigCpe;
import org.lordazo.db.CpeBase;

public class ResetTest extends ControllerTestSupport {

    @Test
    public void resetsADeviceAndReplaysItsConfiguration() throws Exception {
        CpeDevice device = upDevice(16, 16, "192.0.2.201", "192.0.2.1");
        // The peer's WAN address becomes the BGP neighbour in the tunnel configuration checked
        // after the replay.
        CpeDevice peer = upDevice(16, 16, "192.0.2.202", "192.0.2.1");
        try {
            String uuid = device.uuid;
            // Eight random hex digits keep the tenant, and the VRF and tunnel names built from it,
            // unique for each run.
            String tenant = "t" + newUuid().substring(0, 8);
            ok("POST", "/tenant/v1", "{'tenant_id':'" + tenant + "'}");
            ok("POST", "/tunnelconfig/v1", "{'tunnel_id':'vx-" + tenant + "','tenant_id':'" + tenant
                    + "','tunnel_type':'L3-EVPN','vni':6000,'local_info':{'dev_id':'" + uuid
                    + "'},'peer_info':{'dev_id':'" + peer.uuid + "'}}");
            ok("POST", "/ifconfig/v1/vlan", "{'dev_id':'" + uuid + "','if_name':'GE0/1/2.300'}");
            ok("PUT", "/tunnelconfig/v1/if", "{'tenant_id':'" + tenant + "','local_info':{'dev_id':'" + uuid
                    + "'},'local_vlan':[{'if_name':'GE0/1/2.300'}]}");
            ok("POST", "/ifconfig/v1/ip", "{'dev_id':'" + uuid + "','if_name':'GE0/1/2.300','ip_cfg':[{'ip':'10.30.0.1/24'}]}");
            ok("POST", "/ifconfig/v1/nat", "{'dev_id':'" + uuid + "','if_name':'GE0/1/1','nat_cfg':[{}]}");
            // NAT is the last configuration sent, so seeing its line means everything before it
            // reached the device.
            awaitLine(device, "ip nat outside");
            // Cleared so that the checks after the reset see only lines sent to the device again.
            device.received.clear();

            ok("HEAD", "/resmgr/v1/admin?dev_id=" + uuid + "&state=fault_reset", null);
            // The reset removes the device's configuration file and then reboots it. The test
            // device drops TCP on "reboot" and logs in again 3 s later.
            awaitLine(device, "rm ZEBOS.CFG");
            awaitLine(device, "reboot rcu-xcu");
            // The state is already "Reset" once the reboot line has arrived, before the device
            // logs in again.
            assertEquals("Reset", db().getCpeState(uuid));
            device.received.clear();

            awaitState(uuid, "Up");
            // Each of these, from the IP address to both NAT directions, must be among the lines
            // sent again after the re-login.
            for (String line : Arrays.asList("ip address 10.30.0.1/24", "ip vrf VRF-" + tenant,
                    "ip vrf forwarding VRF-" + tenant, "neighbor 192.0.2.202 remote-as 65000",
                    "ip nat outside", "ip nat inside")) {
                assertTrue(line + " in " + device.received, device.received.contains(line));
            }
            // The tenant is removed so its tunnel does not remain in the shared database.
            ok("DELETE", "/tenant/v1?tenant_id=" + tenant, null);
        } finally {
            device.close();
            peer.close();
        }
    }

    @Test
    public void refusesToResetAVcpe() throws Exception {
        CpeDevice vcpe = upDevice(48, 3, "198.51.100.30", "198.51.100.1", "203.0.113.30", "203.0.113.1");
        try {
            Response refused = call("HEAD", "/resmgr/v1/admin?dev_id=" + vcpe.uuid + "&state=fault_reset", null);
            // A two-link device (type 3) cannot be reset: the request gets 400 and the state stays
            // "Up".
            assertEquals(400, refused.status);
            assertEquals("Up", db().getCpeState(vcpe.uuid));
        } finally {
            vcpe.close();
        }
    }

    @Test
    public void leavesANormalDeviceAndSimulatesARestart() throws Exception {
        CpeDevice device = upDevice(16, 16, "192.0.2.203", "192.0.2.1");
        try {
            String uuid = device.uuid;
            ok("HEAD", "/resmgr/v1/admin?dev_id=" + uuid + "&state=normal", null);
            assertEquals("Up", db().getCpeState(uuid));
            // The entry appears only after the device has opened its TCP channel, which can be
            // after it reaches "Up".
            await("the TCP channel", () -> ConfigCpe.tcpIsOnMap.get(uuid) != null);
            String info = call("GET", "/systeminfo/v1?dev_id=" + uuid, null).body;
            // With the TCP channel open, the system info reports a "TCP on" value of 2 and the
            // device's source address and port.
            assertTrue(info, info.contains("\"tcpIsOnMap\":2"));
            assertTrue(info, info.contains("\"ipportUuidMap\":\"127.0.0.1:"));

            // The fake restart sets the CPE "Down" and removes all four of its map entries at
            // once, which the system info then reports as null.
            ok("POST", "/system/fakerestart", "{'uuid':'" + uuid + "'}");
            assertEquals("Down", db().getCpeState(uuid));
            assertNull(ConfigCpe.tcpIsOnMap.get(uuid));
            assertNull(ConfigCpe.uuidCtxMap.get(uuid));
            assertEquals("{\"tcpIsOnMap\":null,\"uuidCtxMap\":null,\"ipportUuidMap\":null,\"uuidTimestampMap\":null}",
                    call("GET", "/systeminfo/v1?dev_id=" + uuid, null).body);
        } finally {
            device.close();
        }
    }

    @Test
    public void storesASimulatedDeviceAndItsPorts() throws Exception {
        String uuid = newUuid();
        // A simulated device is stored from the given WAN address and gateway, with no device
        // connecting.
        ok("POST", "/resmgr/v1/devfake", "{'dev_esn':'" + uuid + "','dev_authpw':'pw','dev_vendor':'test',"
                + "'dev_type':16,'wanip':'198.18.0.2','gw':'198.18.0.1'}");
        CpeBase cpe = db().getCpe(uuid);
        List<String> ports = Arrays.asList("GE0/1/1", "GE0/1/2", "GE0/1/3", "GE0/1/4");
        // It gets four physical ports, both in the CPE record and in its configuration record,
        // with GE0/1/1 reported as the WAN port.
        assertEquals(ports, cpe.getInterfaces());
        assertEquals(ports, confPorts(uuid));
        assertEquals("198.18.0.1", cpe.getUplinkNexthop());
        String interfaces = call("GET", "/resmgr/v1/dev/if?dev_id=" + uuid, null).body;
        assertTrue(interfaces, interfaces.contains("{\"access_ipv4\":\"198.18.0.2\",\"if_lable\":\"WAN\",\"if_name\":\"GE0/1/1\""));

        // Adding GE0/1/5 and removing GE0/1/2 keeps the other ports in order and appends the new
        // one. Both records must change together.
        ok("POST", "/system/physicalport", "{'uuid':'" + uuid + "','interface':'GE0/1/5'}");
        ok("DELETE", "/system/physicalport", "{'uuid':'" + uuid + "','interface':'GE0/1/2'}");
        ports = Arrays.asList("GE0/1/1", "GE0/1/3", "GE0/1/4", "GE0/1/5");
        assertEquals(ports, db().getCpe(uuid).getInterfaces());
        assertEquals(ports, confPorts(uuid));
    }

    /**
     * Reads the interface names from the configuration record in stored order, so they can be
     * compared with the CPE record's port list.
     */
    private static List<Object> confPorts(String uuid) {
        return db().getCpeConf(uuid).getInterfacesConf().stream().map((Map<String, Object> port) -> port.get("interfaceName"))
                .collect(Collectors.toList());
    }
}

/*
 * Drives the controller's REST endpoints for tenants, VXLAN and IPSec tunnels, interface settings,
 * routes, QoS, tunnel groups and saving. After each request it checks the state read through db()
 * and the CLI lines the devices report in received. The three devices are brought up once for the
 * class and closed after all tests, and their received lists are cleared before each test. Because
 * the tests share the devices, each one uses its own tenant from tenant() or its own interface and
 * tunnel names, and several remove their configuration before they end.
 */
package org.lordazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cpe.CpeDevice;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Northbound configuration jobs against three stand-in devices brought "Up": each checks what was
 * stored and the CLI lines the devices received.
 */
public class ConfigurationTest extends ControllerTestSupport {

    private static CpeDevice a;
    private static CpeDevice b;
    private static CpeDevice c;

    @BeforeClass
    public static void bringUpDevices() throws Exception {
        a = upDevice(16, 16, "192.0.2.101", "192.0.2.1");
        b = upDevice(16, 16, "192.0.2.102", "192.0.2.1");
        c = upDevice(16, 16, "192.0.2.103", "192.0.2.1");
    }

    @AfterClass
    public static void stopDevices() throws Exception {
        a.close();
        b.close();
        c.close();
    }

    @Before
    public void forgetEarlierLines() {
        // Clearing keeps lines from earlier tests out of received, which
        // savesTheRunningConfiguration searches with indexOf.
        a.received.clear();
        b.received.clear();
        c.received.clear();
    }

    private static String tenant() throws Exception {
        // Builds a fresh id such as "t3f2a9c1e" from "t" and the first eight characters of
        // newUuid(), so tests do not share tenants.
        String tenant = "t" + newUuid().substring(0, 8);
        ok("POST", "/tenant/v1", "{'tenant_id':'" + tenant + "'}");
        return tenant;
    }

    private static void vxlan(String tenant, String tunnel, CpeDevice local, CpeDevice peer) throws Exception {
        // Creates an L3-EVPN tunnel with vni 5000 between local and peer. The tests expect 5000 to
        // appear again in the CLI lines and in getL3Vni.
        ok("POST", "/tunnelconfig/v1", "{'tunnel_id':'" + tunnel + "','tenant_id':'" + tenant
                + "','tunnel_type':'L3-EVPN','vni':5000,'local_info':{'dev_id':'" + local.uuid
                + "'},'peer_info':{'dev_id':'" + peer.uuid + "'}}");
    }

    private static void bind(String tenant, CpeDevice device, String... interfaces) throws Exception {
        StringBuilder vlans = new StringBuilder();
        for (String name : interfaces) {
            // Joins one {'if_name':...} object per name with commas, so "a","b" gives
            // {'if_name':'a'},{'if_name':'b'}. With no names, local_vlan is [], which the tests
            // use to unbind.
            vlans.append(vlans.length() == 0 ? "" : ",").append("{'if_name':'").append(name).append("'}");
        }
        ok("PUT", "/tunnelconfig/v1/if", "{'tenant_id':'" + tenant + "','local_info':{'dev_id':'" + device.uuid
                + "'},'local_vlan':[" + vlans + "]}");
    }

    private static void ifcfg(String type, CpeDevice device, String name, String config) throws Exception {
        // With config null the body holds only dev_id and if_name; otherwise the fragment is added
        // after a comma.
        ok("POST", "/ifconfig/v1/" + type, "{'dev_id':'" + device.uuid + "','if_name':'" + name + "'"
                + (config == null ? "" : "," + config) + "}");
    }

    private static void noIfcfg(String type, CpeDevice device, String name) throws Exception {
        // The kind of configuration travels in cfg_type, with names like VlanCfg or AclCfg, rather
        // than in the path as in ifcfg.
        ok("DELETE", "/ifconfig/v1/x?dev_id=" + device.uuid + "&if_name=" + name + "&cfg_type=" + type, null);
    }

    private static Map<String, Object> conf(CpeDevice device, String name) {
        return db().getCpeInterfaceConf(device.uuid, name);
    }

    @Test
    public void buildsAndRemovesAVxlanTunnel() throws Exception {
        String tenant = tenant();
        assertNotNull(db().getL3vpn(tenant));
        vxlan(tenant, "vx-" + tenant, a, b);

        assertNotNull(db().getL3vpnCpePeer(tenant, a.uuid, b.uuid));
        assertEquals(tenant, db().getTenantid("vx-" + tenant));
        assertEquals(5000, db().getL3vpn(tenant).getL3Vni());
        // Checks both directions: each end must get its own uplink address as source, and the
        // other end's address as neighbor and destination.
        for (CpeDevice[] ends : new CpeDevice[][]{{a, b}, {b, a}}) {
            String self = db().getCpeUplinkIpaddr(ends[0].uuid);
            String other = db().getCpeUplinkIpaddr(ends[1].uuid);
            awaitLine(ends[0], "ip vrf VRF-" + tenant);
            awaitLine(ends[0], "neighbor " + other + " remote-as 65000");
            awaitLine(ends[0], "address-family ipv4 vrf VRF-" + tenant);
            awaitLine(ends[0], "source " + self);
            awaitLine(ends[0], "vxlan-tunnel bfd source " + self + " destination " + other
                    + " vni 5000 local-disc 1 remote-disc 1 min-tx 1000 min-rx 1000 multiplier 3");
        }

        // A second tunnel for the same tenant and device pair with another vni must be refused
        // with 400 and must leave the first tunnel's records unchanged.
        Response refused = call("POST", "/tunnelconfig/v1", "{'tunnel_id':'vy-" + tenant + "','tenant_id':'" + tenant
                + "','tunnel_type':'L3-EVPN','vni':20000,'local_info':{'dev_id':'" + a.uuid
                + "'},'peer_info':{'dev_id':'" + b.uuid + "'}}");
        assertEquals(400, refused.status);
        assertEquals("vx-" + tenant, db().getL3vpnCpePeer(tenant, a.uuid, b.uuid).get("vxlanTunnelId"));
        assertEquals(tenant, db().getTenantid("vx-" + tenant));

        // The delete names only device a, yet the test expects the peer record to be gone and b to
        // receive the matching no neighbor line.
        ok("DELETE", "/tunnelconfig/v1?dev_id=" + a.uuid + "&tunnel_id=vx-" + tenant + "&tunnel_type=L3-EVPN", null);
        assertNull(db().getL3vpnCpePeer(tenant, a.uuid, b.uuid));
        assertNull(db().getTenantid("vx-" + tenant));
        assertNull(db().getCpePeerByUuid1Uuid2(a.uuid, b.uuid));
        awaitLine(a, "no ip vrf VRF-" + tenant);
        awaitLine(b, "no neighbor " + db().getCpeUplinkIpaddr(a.uuid) + " remote-as 65000");
    }

    @Test
    public void removesATenantWithItsPeers() throws Exception {
        String tenant = tenant();
        vxlan(tenant, "vx-" + tenant, a, b);
        // Waiting for b's line first makes sure the tunnel was pushed before the tenant is
        // deleted.
        awaitLine(b, "ip vrf VRF-" + tenant);

        // Deleting the tenant must also remove its tunnel mapping, leave a with no L3VPN neighbors
        // in any tenant, and send teardown lines to both ends.
        ok("DELETE", "/tenant/v1?tenant_id=" + tenant, null);
        assertNull(db().getL3vpn(tenant));
        assertNull(db().getTenantid("vx-" + tenant));
        assertTrue(db().getCpeL3vpnNeighborsInAllTenants(a.uuid).isEmpty());
        awaitLine(a, "no ip vrf VRF-" + tenant);
        awaitLine(b, "no ip vrf VRF-" + tenant);
        awaitLine(a, "no vxlan-tunnel bfd source " + db().getCpeUplinkIpaddr(a.uuid) + " destination "
                + db().getCpeUplinkIpaddr(b.uuid) + " vni 5000");
    }

    @Test
    public void buildsAndRemovesAnIpsecTunnel() throws Exception {
        String tunnel = "ipsec-" + newUuid();
        // With local access_type 16 and peer access_type 17, b is expected to get passive on and c
        // passive off.
        ok("POST", "/tunnelconfig/v1", "{'tunnel_id':'" + tunnel + "','tunnel_type':'IPSec','local_info':{'dev_id':'"
                + b.uuid + "','access_type':16},'peer_info':{'dev_id':'" + c.uuid + "','access_type':17}}");
        assertNotNull(db().getIpsecCpePeerByTunnelId(tunnel));
        awaitLine(b, "passive on");
        awaitLine(c, "passive off");
        String key = db().getIpsecCpePeerByTunnelId(tunnel).getIkePassword();
        // The stored IKE key must be 32 lowercase hex characters. Passing key as the message shows
        // its value on failure.
        assertTrue(key, key.matches("[0-9a-f]{32}"));
        // The expected line for b has two spaces before local-ip, while c's line names b's uplink
        // address as remote-ip.
        awaitLine(b, "peer " + db().getIpsecCpePeerByTunnelId(tunnel).getIpsecPeerId() + " pre-shared-key " + key
                + " remote-ip 0.0.0.0  local-ip " + db().getCpeUplinkIpaddr(b.uuid));
        awaitLine(c, "peer " + db().getIpsecCpePeerByTunnelId(tunnel).getIpsecPeerId() + " pre-shared-key "
                + key + " remote-ip "
                + db().getCpeUplinkIpaddr(b.uuid) + " local-ip " + db().getCpeUplinkIpaddr(c.uuid));

        // Deleting from b's side must remove the peer record and clear the proposal on both ends.
        ok("DELETE", "/tunnelconfig/v1?dev_id=" + b.uuid + "&tunnel_id=" + tunnel + "&tunnel_type=IPSec", null);
        assertNull(db().getIpsecCpePeerByTunnelId(tunnel));
        awaitLine(b, "no ipsec proposal IpsecPro1");
        awaitLine(c, "no ipsec proposal IpsecPro1");
    }

    @Test
    public void bindsInterfacesToATenant() throws Exception {
        String tenant = tenant();
        ifcfg("vlan", a, "GE0/1/2.101", null);
        awaitLine(a, "interface GE0/1/2.101");
        // Once bound, the stored interface gets the tenant, and the tenant's per-device conf lists
        // it first under interfaces.
        bind(tenant, a, "GE0/1/2.101");
        assertEquals(tenant, conf(a, "GE0/1/2.101").get("tenant"));
        List<Map<String, Object>> bound = (List<Map<String, Object>>) db().getL3vpnCpeConf(tenant)
                .getCpeConfByUuid(a.uuid).get("interfaces");
        assertEquals("GE0/1/2.101", bound.get(0).get("interfaceName"));
        awaitLine(a, "ip vrf forwarding VRF-" + tenant);

        // Calling bind with no names sends an empty local_vlan list, which must clear the tenant
        // from the interface.
        bind(tenant, a);
        assertNull(conf(a, "GE0/1/2.101").get("tenant"));
        awaitLine(a, "no ip vrf forwarding VRF-" + tenant);
        noIfcfg("VlanCfg", a, "GE0/1/2.101");
        // Deleting VlanCfg removes the interface's stored conf entirely, not just one field.
        assertNull(conf(a, "GE0/1/2.101"));
        awaitLine(a, "no interface GE0/1/2.101");
    }

    @Test
    public void configuresAnInterface() throws Exception {
        ifcfg("vlan", b, "GE0/1/3.102", null);
        ifcfg("ip", b, "GE0/1/3.102", "'ip_cfg':[{'ip':'10.2.0.1/24'}]");
        // One inbound rule with a /32 source, which the device line later shows as mask
        // 255.255.255.255.
        ifcfg("acl", b, "GE0/1/3.102", "'acl_cfg':[{'dir':'IN','acl':{'rule_list':[{'op':0,'protocol':1,"
                + "'src_ip':'10.2.0.5/32','dst_port':23}]}}]");
        assertEquals("10.2.0.1/24", conf(b, "GE0/1/3.102").get("ipaddr"));
        assertEquals(1, ((List<?>) conf(b, "GE0/1/3.102").get("aclRules")).size());
        awaitLine(b, "ip address 10.2.0.1/24");
        awaitLine(b, "acl-in 91");
        awaitLine(b, "regular src-ip 10.2.0.5 mask 255.255.255.255");

        // Removal runs in the reverse order of creation and ends with the VLAN.
        noIfcfg("AclCfg", b, "GE0/1/3.102");
        noIfcfg("IpCfg", b, "GE0/1/3.102");
        assertNull(conf(b, "GE0/1/3.102").get("aclRules"));
        assertNull(conf(b, "GE0/1/3.102").get("ipaddr"));
        awaitLine(b, "no acl-in 91");
        awaitLine(b, "no ip address");
        noIfcfg("VlanCfg", b, "GE0/1/3.102");
    }

    @Test
    public void configuresTenantServicesOnAnInterface() throws Exception {
        String tenant = tenant();
        // The tunnel is needed because the VRRP track below names it.
        vxlan(tenant, "vx-" + tenant, a, c);
        ifcfg("vlan", a, "GE0/1/3.103", null);
        bind(tenant, a, "GE0/1/3.103");
        ifcfg("ip", a, "GE0/1/3.103", "'ip_cfg':[{'ip':'10.3.0.1/24'}]");
        ifcfg("dhcp", a, "GE0/1/3.103", "'dhcp_cfg':{'ipv4_net':'10.3.0.0/24','dns_list':['10.3.0.53'],"
                + "'gateway':'10.3.0.1'}");
        // Sending DHCP again with an empty dns_list replaces the first settings, and the stored
        // dnsServer becomes "" rather than null.
        ifcfg("dhcp", a, "GE0/1/3.103", "'dhcp_cfg':{'ipv4_net':'10.3.0.0/24','dns_list':[],'gateway':'10.3.0.1'}");
        assertEquals("", conf(a, "GE0/1/3.103").get("dnsServer"));
        // NAT set on GE0/1/1 marks that interface as natOutside, while the tenant LAN GE0/1/3.103
        // is expected to show natInside.
        ifcfg("nat", a, "GE0/1/1", "'nat_cfg':[{}]");
        ifcfg("vrrp", a, "GE0/1/3.103", "'vrrp_cfg':{'vir_ip':'10.3.0.254/24','role':'master',"
                + "'track':[{'track_type':'BFD','tunnel_id':'vx-" + tenant + "'}]}");

        Map<String, Object> lan = conf(a, "GE0/1/3.103");
        assertEquals("10.3.0.0/24", lan.get("ipv4Net"));
        assertEquals("Enabled", lan.get("natInside"));
        assertEquals("10.3.0.254/24", lan.get("vrrpVip"));
        assertEquals("Enabled", conf(a, "GE0/1/1").get("natOutside"));
        awaitLine(a, "ip dhcp pool " + tenant + "_GE0/1/3.103");
        awaitLine(a, "ip nat outside");
        awaitLine(a, "ip nat inside");
        awaitLine(a, "router vrrp 104 GE0/1/3.103");

        // Removal goes VRRP, then DHCP, then NAT, and the tenant and VLAN are deleted last.
        noIfcfg("VrrpCfg", a, "GE0/1/3.103");
        noIfcfg("DhcpCfg", a, "GE0/1/3.103");
        noIfcfg("NatCfg", a, "GE0/1/1");
        lan = conf(a, "GE0/1/3.103");
        assertNull(lan.get("vrrpVip"));
        assertNull(lan.get("ipv4Net"));
        assertNull(lan.get("natInside"));
        assertNull(conf(a, "GE0/1/1").get("natOutside"));
        awaitLine(a, "no router vrrp 104 GE0/1/3.103");
        awaitLine(a, "no ip dhcp pool " + tenant + "_GE0/1/3.103");
        awaitLine(a, "no ip nat outside");
        ok("DELETE", "/tenant/v1?tenant_id=" + tenant, null);
        noIfcfg("VlanCfg", a, "GE0/1/3.103");
    }

    @Test
    public void addsAndRemovesStaticAndInternetRoutes() throws Exception {
        String tenant = tenant();
        ifcfg("vlan", c, "GE0/1/4.104", null);
        bind(tenant, c, "GE0/1/4.104");
        String route = "/rtconfig/v1/static";
        // Of the three routes, the two without rt_type are stored under staticRoutes, including
        // the one with next hop 0.0.0.0. The Internet route is stored under internetRoutes.
        ok("POST", route, "{'dev_id':'" + c.uuid + "','tenant_id':'" + tenant
                + "','static_rt':[{'dst_ip':'10.9.0.0/16','next_hop':'10.4.0.2'},"
                + "{'dst_ip':'10.8.0.0/16','next_hop':'0.0.0.0'},"
                + "{'dst_ip':'0.0.0.0/0','next_hop':'192.0.2.1','rt_type':'Internet'}]}");
        Map<String, Object> stored = db().getL3vpnCpeConf(tenant).getCpeConfByUuid(c.uuid);
        assertEquals(2, ((List<?>) stored.get("staticRoutes")).size());
        assertEquals(1, ((List<?>) stored.get("internetRoutes")).size());
        awaitLine(c, "ip route vrf VRF-" + tenant + " 10.9.0.0/16 10.4.0.2");
        // An Internet route becomes a static-route in vrf public that points into the tenant's
        // VRF.
        awaitLine(c, "ip static-route vrf public 0.0.0.0/0 vrf VRF-" + tenant + " 192.0.2.1");

        // Each route is deleted on its own, matched by dst_ip and next_hop, plus rt_type for the
        // Internet route.
        ok("DELETE", route + "?dev_id=" + c.uuid + "&tenant_id=" + tenant + "&dst_ip=10.9.0.0/16&next_hop=10.4.0.2", null);
        ok("DELETE", route + "?dev_id=" + c.uuid + "&tenant_id=" + tenant + "&dst_ip=10.8.0.0/16&next_hop=0.0.0.0", null);
        ok("DELETE", route + "?dev_id=" + c.uuid + "&tenant_id=" + tenant
                + "&dst_ip=0.0.0.0/0&next_hop=192.0.2.1&rt_type=Internet", null);
        stored = db().getL3vpnCpeConf(tenant).getCpeConfByUuid(c.uuid);
        assertTrue(((List<?>) stored.get("staticRoutes")).isEmpty());
        assertTrue(((List<?>) stored.get("internetRoutes")).isEmpty());
        awaitLine(c, "no ip route vrf VRF-" + tenant + " 10.9.0.0/16 10.4.0.2");
        awaitLine(c, "no ip route vrf VRF-" + tenant + " 10.8.0.0/16 0.0.0.0");
        awaitLine(c, "no ip static-route vrf public 0.0.0.0/0 vrf VRF-" + tenant + " 192.0.2.1");
        bind(tenant, c);
        noIfcfg("VlanCfg", c, "GE0/1/4.104");
    }

    @Test
    public void appliesAndRemovesQos() throws Exception {
        ok("POST", "/qosconfig/v1", "{'dev_id':'" + b.uuid + "','apply_if':{'if_name':'GE0/1/4'},"
                + "'policies':[{'action':{'traffic_ctrl':{'cir':100}}}]}");
        assertEquals(100, conf(b, "GE0/1/4").get("inLimit"));
        awaitLine(b, "physical advance in-limit flow 100");
        // Removing traffic_control clears inLimit and sends an in-limit shutdown line rather than
        // a no line.
        ok("DELETE", "/qosconfig/v1?dev_id=" + b.uuid + "&if_name=GE0/1/4&type=traffic_control", null);
        assertNull(conf(b, "GE0/1/4").get("inLimit"));
        awaitLine(b, "physical advance in-limit shutdown");

        String tenant = tenant();
        String tunnel = "vx-" + tenant;
        vxlan(tenant, tunnel, b, c);
        // On a tunnel, remark_dscp is stored per tenant and cir is stored per peer as cir1. The
        // device gets one qos line with the same cir in both directions.
        ok("POST", "/qosconfig/v1", "{'dev_id':'" + b.uuid + "','apply_if':{'tunnel_id':'" + tunnel + "'},"
                + "'policies':[{'action':{'remark_dscp':10,'traffic_ctrl':{'cir':2000}}}]}");
        assertEquals(10, db().getL3vpnDscp(tenant).intValue());
        assertEquals(2000, db().getL3vpn(tenant).getCpePeerByVxLanTunnelid(tunnel).get("cir1"));
        String tunnelEnds = "source " + db().getCpeUplinkIpaddr(b.uuid) + " destination "
                + db().getCpeUplinkIpaddr(c.uuid) + " vni 5000";
        awaitLine(b, "remark dscp 10");
        awaitLine(b, "vxlan-tunnel qos " + tunnelEnds + " in-limit cir 2000 out-limit cir 2000");

        ok("DELETE", "/qosconfig/v1?dev_id=" + b.uuid + "&tunnel_id=" + tunnel + "&type=remark_dscp", null);
        ok("DELETE", "/qosconfig/v1?dev_id=" + b.uuid + "&tunnel_id=" + tunnel + "&type=traffic_control", null);
        // After removal the tenant's DSCP reads back as 0, not null.
        assertEquals(0, db().getL3vpnDscp(tenant).intValue());
        assertNull(db().getL3vpn(tenant).getCpePeerByVxLanTunnelid(tunnel).get("cir1"));
        awaitLine(b, "no remark dscp");
        awaitLine(b, "no vxlan-tunnel qos " + tunnelEnds);
        ok("DELETE", "/tenant/v1?tenant_id=" + tenant, null);
    }

    @Test
    public void addsAndRemovesATunnelGroup() throws Exception {
        String tenant = tenant();
        vxlan(tenant, "main-" + tenant, a, b);
        vxlan(tenant, "backup-" + tenant, a, c);
        // The first tunnel in tunnel_ids becomes the main tunnel and the second the backup, under
        // group number 7 on device a.
        ok("POST", "/tunnelconfig/v1/group", "{'dev_id':'" + a.uuid + "','tenant_id':'" + tenant
                + "','tunnel_ids':['main-" + tenant + "','backup-" + tenant + "'],'grp_num':7}");
        assertEquals("backup-" + tenant, db().getTunnelGroupByNum(a.uuid, 7).get("backupVxlanTunnelId"));
        String self = db().getCpeUplinkIpaddr(a.uuid);
        awaitLine(a, "tunnel-group 7 vxlan");
        awaitLine(a, "main-tunnel src-ip " + self + " dst-ip " + db().getCpeUplinkIpaddr(b.uuid) + " vni 5000");
        awaitLine(a, "backup-tunnel src-ip " + self + " dst-ip " + db().getCpeUplinkIpaddr(c.uuid) + " vni 5000");

        // Deleting by grp_num alone removes the stored group and sends a no tunnel-group line.
        ok("DELETE", "/tunnelconfig/v1/group?dev_id=" + a.uuid + "&tenant_id=" + tenant + "&grp_num=7", null);
        assertNull(db().getTunnelGroupByNum(a.uuid, 7));
        awaitLine(a, "no tunnel-group 7 vxlan");
        ok("DELETE", "/tenant/v1?tenant_id=" + tenant, null);
    }

    @Test
    public void savesTheRunningConfiguration() throws Exception {
        ok("HEAD", "/resmgr/v1/dev/cfg?dev_id=" + c.uuid, null);
        awaitLine(c, "write");
        // indexOf finds the first "write" in the cleared list, and the line just before it must be
        // "enable".
        assertEquals("enable", c.received.get(c.received.indexOf("write") - 1));
    }

    @Test
    public void refusesADeviceThatIsNotUp() throws Exception {
        String uuid = newUuid();
        // The device is registered but never brought up, so the controller must refuse with 400
        // and this exact JSON message.
        register(uuid, "pw", 16);
        Response response = call("POST", "/ifconfig/v1/vlan", "{'dev_id':'" + uuid + "','if_name':'GE0/1/2.100'}");
        assertEquals(400, response.status);
        assertEquals("{\"message\":\"cpe status is not Up: " + uuid + "\"}", response.body);
        // The refused request must not leave the interface in the stored conf.
        assertFalse(db().getCpeConf(uuid).getInterfacesConf().stream()
                .anyMatch(entry -> "GE0/1/2.100".equals(entry.get("interfaceName"))));
    }
}

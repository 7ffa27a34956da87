/*
 * Handles requests for CPE devices, tenants (L3VPNs), tunnels between CPEs, interface settings,
 * static routes and QoS. Most operations follow one pattern: check preconditions (often that the
 * CPE state is "Up"), update the stored records through DbService calls, build a CLI command with
 * a CliAssembleService builder, send its text with UdpClientUtil.sendType5ToCpe and log it with
 * addCommandLog. Teardown runs in layers: removeL3vpn calls removeL3vpnCpePeer per pair, which
 * calls checkL3vpnCpeConfBeforeRemoveL3Peer for each side. Per CPE pair, evpn and ipsec counters
 * are shared across tenants and decide when the BGP neighbor and IPsec tunnels may go. The class
 * keeps no mutable state of its own; getSystemInfo only reads static maps on ConfigCpe.
 */
package org.lordazo.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lordazo.clicommand.CfgBgpNeighborCmd;
import org.lordazo.clicommand.CfgInterfaceAclCmd;
import org.lordazo.clicommand.CfgInterfaceCarCmd;
import org.lordazo.clicommand.CfgInterfaceIpCmd;
import org.lordazo.clicommand.CfgInterfaceNatInsideCmd;
import org.lordazo.clicommand.CfgInterfaceNatOutsideCmd;
import org.lordazo.clicommand.CfgInterfaceVrfCmd;
import org.lordazo.clicommand.CfgInterfaceVrfDhcpCmd;
import org.lordazo.clicommand.CfgInterfaceVrrpCmd;
import org.lordazo.clicommand.CfgIpsecCmd;
import org.lordazo.clicommand.CfgNveIpCmd;
import org.lordazo.clicommand.CfgSubInterfaceCmd;
import org.lordazo.clicommand.CfgVrfCmd;
import org.lordazo.clicommand.CfgVrfDscpCmd;
import org.lordazo.clicommand.CfgVrfRedistributeToBgpCmd;
import org.lordazo.clicommand.CfgVxlanTunnelBfdCmd;
import org.lordazo.clicommand.CfgVxlanTunnelCarCmd;
import org.lordazo.clicommand.CfgVxlanTunnelGroupCmd;
import org.lordazo.clicommand.CreateStaticRoutesCommand;
import org.lordazo.clicommand.DeleteStaticRoutesCommand;
import org.lordazo.clicommand.NoBgpNeighborCmd;
import org.lordazo.clicommand.NoInterfaceAclCmd;
import org.lordazo.clicommand.NoInterfaceCarCmd;
import org.lordazo.clicommand.NoInterfaceIpCmd;
import org.lordazo.clicommand.NoInterfaceNatInsideCmd;
import org.lordazo.clicommand.NoInterfaceNatOutsideCmd;
import org.lordazo.clicommand.NoInterfaceVrfCmd;
import org.lordazo.clicommand.NoInterfaceVrfDhcpCmd;
import org.lordazo.clicommand.NoInterfaceVrrpCmd;
import org.lordazo.clicommand.NoIpsecCmd;
import org.lordazo.clicommand.NoSubInterfaceCmd;
import org.lordazo.clicommand.NoVrfCmd;
import org.lordazo.clicommand.NoVrfDscpCmd;
import org.lordazo.clicommand.NoVxlanTunnelBfdCmd;
import org.lordazo.clicommand.NoVxlanTunnelCarCmd;
import org.lordazo.clicommand.NoVxlanTunnelGroupCmd;
import org.lordazo.clicommand.WriteCmd;
import org.lordazo.communication.UdpClientUtil;
import org.lordazo.communication.packet.ConfigCpe;
import org.lordazo.db.CpeBase;
import org.lordazo.db.CpeConf;
import org.lordazo.db.CpeL3vpnNeighbor;
import org.lordazo.db.CpePeer;
import org.lordazo.db.IpsecCpePeer;
import org.lordazo.db.L3vpnBase;
import org.lordazo.db.L3vpnCpeConf;
import org.lordazo.util.RestControllerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * CPE访问服务，基于CPE数据接口的访问数据管理
 */
@Service
public class ActCpeService {
    @Autowired
    private DbService db;
    @Autowired
    private CliAssembleService cs;
    /**
     * Injected state manager; resetCpe calls its cpeReset and fakerestart calls its cpeDown, and
     * nothing else in this class touches it.
     */
    @Autowired
    private CpeStateManager csm;
    /**
     * Rejected requests are logged at warn with the same text as the exception that follows, so
     * logs and API errors can be matched; updateL3vpnCpeConfs throws a plain Exception instead of
     * RestControllerException.
     */
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * 添加CPE，写入数据库
     *
     * @param uuid     the uuid
     * @param password the password
     * @param vendor   the vendor
     * @param dev_type the dev_type
     * @throws Exception the exception
     */
    public void addCpe(String uuid, String password, String vendor, int dev_type) throws Exception {
        // Only five dev_type values are accepted. 0x10, 0x11, 0x20 and 0x21 are stored unchanged
        // and 0x30 is rewritten to 0x03. For example, dev_type 48 (0x30) is stored as 3, and
        // resetCpe later refuses any CPE whose stored type is 3. Any other value throws before
        // anything is stored.
        switch (dev_type) {
            case 0x10:
            case 0x11:
            case 0x20:
            case 0x21:
                break;
            case 0x30:
                dev_type = 0x03;
                break;
            default:
                log.warn("illegal dev_type: " + dev_type);
                throw new RestControllerException("illegal dev_type: " + dev_type);
        }

        // Reached only for an accepted type, and the value passed on may be the rewritten one
        // rather than the caller's.
        db.addCpe(uuid, password, vendor, dev_type);
    }

    /**
     * 添加CPE，模拟启动，直接在服务器上创建
     *
     * @param uuid     the uuid
     * @param password the password
     * @param vendor   the vendor
     * @param dev_type the dev_type
     * @param wanip    the wanip
     * @param gw       the gateway
     * @throws Exception
     */
    public void addCpeFake(String uuid, String password, String vendor, int dev_type, String wanip, String gw) throws Exception {
        // Unlike addCpe, dev_type is passed on exactly as given, with no range check and no 0x30
        // rewrite, together with the WAN address and gateway the caller supplies.
        db.addCpeFake(uuid, password, vendor, dev_type, wanip, gw);
    }

    /**
     * 删除CPE
     *
     * @param uuid 设备序列化code
     * @throws Exception
     */
    public void removeCpe(String uuid) throws Exception {
        // Only deleteCpe is called here; no command goes to the device and the CPE state is not
        // checked.
        db.deleteCpe(uuid);
    }

    /**
     * get cpe configuration
     *
     * @param uuid CPE的序列code
     * @return CPE基础信息
     * @throws Exception
     */
    public CpeBase getCpe(String uuid) throws Exception {
        // Returns whatever getCpe yields; resetCpe treats a null result as an unknown CPE and
        // rejects the request.
        return db.getCpe(uuid);
    }

    /**
     * 添加租户，写入数据库
     *
     * @param tenant the tenantname
     * @param l3vni  the l3vni
     * @throws Exception
     */
    public void addL3vpn(String tenant, int l3vni) throws Exception {
        // The l3vni given here is not range-checked; addTunnel later checks its own vni against
        // 4097..10000 and overwrites the tenant's value with updateL3vni.
        db.addL3vpn(tenant, l3vni);
    }

    /**
     * 删除租户，删除该租户的所有CPE邻居配置，并从数据库删除租户及隧道记录
     *
     * @param tenant the tenantname
     * @throws Exception
     */
    public void removeL3vpn(String tenant) throws Exception {
        // A null result means the tenant is unknown, which the else branch turns into an
        // exception, so nothing is deleted for a missing tenant.
        L3vpnBase l3vpnBase = db.getL3vpn(tenant);
        if (l3vpnBase != null) {
            // A tenant with a null peer list skips straight to the record deletes below.
            List<Map<String, Object>> cpe_peers = l3vpnBase.getCpePeers();
            if (cpe_peers != null) {
                // Each listed pair is torn down through removeL3vpnCpePeer, which sends the
                // removal commands to both CPEs. If any pair fails its existence check there, the
                // exception aborts removeL3vpn, so the tenant record remains while the earlier
                // pairs are already gone.
                for (Iterator<Map<String, Object>> iter = cpe_peers.iterator(); iter.hasNext(); ) {
                    Map<String, Object> cpe_peer = iter.next();
                    String uuid1 = (String) cpe_peer.get("uuid1");
                    String uuid2 = (String) cpe_peer.get("uuid2");
                    removeL3vpnCpePeer(tenant, uuid1, uuid2);
                }
            }

            // These deletes must follow the peer loop, because removeL3vpnCpePeer reads the tenant
            // with getL3vpn(tenant).getL3Vni() and would fail once the tenant is deleted.
            db.deleteL3vpn(tenant);
            // Deletes every tunnel-id-to-tenant mapping of this tenant, so getTenantid no longer
            // resolves its tunnel ids for removeTunnel, addQos or addTunnelGroup.
            db.deleteAllTunnelid2TenantidByTenant(tenant);
        } else {
            log.warn("L3vpn not exist:" + tenant);
            throw new RestControllerException("L3VPN " + tenant + "not exists");
        }
    }


    /**
     * 判断CPE在该租户中是否还有除uuid2之外的其他邻居
     *
     * @param tenant the tenantname
     * @param uuid1  the uuid1
     * @param uuid2  the uuid2
     * @return 有其他邻居返回true
     */
    public boolean l3CpeHasOtherNeighbor(String tenant, String uuid1, String uuid2) {
        // The tenant must exist and have a non-null peer list; no null check is made here, so
        // callers confirm the tenant first (removeL3vpnCpePeer does so indirectly).
        L3vpnBase l3vpnBase = db.getL3vpn(tenant);
        List<Map<String, Object>> l3peers = l3vpnBase.getCpePeers();
        // A pair counts when uuid1 is on either side and the other side is not uuid2. Example:
        // pairs (A,B) and (C,A), asked for A excluding B, give (A,B) skipped, then (C,A) with
        // uuid2 == A and uuid1 == C != B, so true. With only (A,B) the result is false.
        for (Map<String, Object> l3peer : l3peers) {
            if (l3peer.get("uuid1").toString().equals(uuid1) && !l3peer.get("uuid2").toString().equals(uuid2)) {
                return true;
            } else if (l3peer.get("uuid2").toString().equals(uuid1) && !l3peer.get("uuid1").toString().equals(uuid2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Strips uuid1 of all membership in the tenant once it loses its last neighbor there. Each
     * bound interface is unbound on the device and in the records, then the tenant VRF is removed
     * from uuid1. If uuid1 still has another neighbor in the tenant, nothing is done. A bound
     * interface carrying a VRRP virtual IP throws; any interfaces earlier in the list have already
     * been unbound and their commands sent by then.
     */
    public void checkL3vpnCpeConfBeforeRemoveL3Peer(String tenant, String uuid1, String uuid2) throws Exception {
        log.info("enter checkL3vpnCpeConfBeforeRemoveL3Peer: " + tenant+" "+uuid1+" "+uuid2);
        // The pair being removed is excluded by passing uuid2, so the check asks only whether some
        // other neighbor in the tenant still needs the VRF on uuid1.
        boolean cpeHasOtherNeighbor = l3CpeHasOtherNeighbor(tenant, uuid1, uuid2);
        if (cpeHasOtherNeighbor) {
            return;
        }

        String command = "";

        // A missing conf record or conf list returns before the VRF removal below, so in that case
        // no NoVrfCmd is sent either.
        L3vpnCpeConf l3vpnCpeConf = db.getL3vpnCpeConf(tenant);
        if (l3vpnCpeConf == null) {
            return;
        }
        List<Map<String, Object>> l3cpeconfs = l3vpnCpeConf.getCpeConfs();
        if (l3cpeconfs == null) {
            return;
        }

        for (Map<String, Object> l3conf : l3cpeconfs) {
            // Only the first entry for uuid1 is processed; the break after its interfaces ends the
            // scan.
            if (l3conf != null && l3conf.get("uuid").toString().equals(uuid1)) {
                List<Map<String, Object>> intfs = (List<Map<String, Object>>) l3conf.get("interfaces");
                for (Map<String, Object> intf : intfs) {
                    String interface_name = intf.get("interfaceName").toString();
                    // The interface record is read again to check vrrpVip, because an interface
                    // tracked by VRRP may not leave the VRF; the result is assumed non-null.
                    Map<String, Object> interfaceConf = db.getCpeInterfaceConf(uuid1, interface_name);
                    if (interfaceConf.get("vrrpVip") != null) {
                        log.warn("interface bound to vrrp, cant unbind vrf: " + uuid1 + " " + interface_name);
                        throw new RestControllerException("interface bound to vrrp, cant unbind vrf");
                    }
                    // Per interface, the order is: send the unbind command, log it, remove the
                    // tenant membership, then clear the tenant field on the interface record. That
                    // field is what addIfCfg uses to find LAN interfaces for DHCP and NAT inside.
                    NoInterfaceVrfCmd noInterfaceVrfCmd = cs.getNoInterfaceVrfCmd(tenant, interface_name);
                    command = noInterfaceVrfCmd.makeCmd();
                    UdpClientUtil.sendType5ToCpe(uuid1, command);
                    db.addCommandLog(uuid1, command.toString());
                    db.deleteL3vpnCpeConf(tenant, uuid1, interface_name);
                    db.noIntConfTenant(uuid1, interface_name);

                }
                break;
            }
        }

        // Reached even when uuid1 had no entry in the conf list, so the VRF removal and
        // releaseL3vpnCpeConf run whenever a conf list exists and no other neighbor remains.
        NoVrfCmd noVrfCmd = cs.getNoVrfCmd(tenant, uuid1);
        command = noVrfCmd.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid1, command);
        db.addCommandLog(uuid1, command.toString());
        db.releaseL3vpnCpeConf(tenant, uuid1);

        log.info("exit checkL3vpnCpeConfBeforeRemoveL3Peer: " + tenant+" "+uuid1+" "+uuid2);
    }

    /**
     * 删除2个cpe的vxlan邻居配置
     *
     * @param tenant the tenantname
     * @param uuid1  the uuid1
     * @param uuid2  the uuid2
     * @throws Exception
     */
    public void removeL3vpnCpePeer(String tenant, String uuid1, String uuid2) throws Exception {

        // The pair is validated only through uuid1's neighbor record: some entry for this tenant
        // must list uuid2 among its neighbors. A missing record and a missing pair raise the same
        // message.
        CpeL3vpnNeighbor cpeL3vpnNeighbor = db.getCpeL3vpnNeighbors(uuid1);
        if (cpeL3vpnNeighbor == null) {
            log.warn("L3peer not exist:" + tenant + ", " + uuid1 + "," + uuid2);
            throw new RestControllerException("L3peer not exist:" + tenant + ", " + uuid1 + "," + uuid2);
        }
        boolean tenantExist = false;
        for (Map<String, Object> l3nei : cpeL3vpnNeighbor.getL3vpnNeighbors()) {
            if (l3nei != null && l3nei.get("tenant").toString().equals(tenant)) {
                // Entries for other tenants are ignored, so the same two CPEs may be neighbors in
                // several tenants and only this tenant's link is checked.
                if (((List<String>) l3nei.get("neighbors")).contains(uuid2)) {
                    tenantExist = true;
                    break;
                }
            }
        }
        if (!tenantExist) {
            log.warn("L3peer not exist:" + tenant + "," + uuid1 + "," + uuid2);
            throw new RestControllerException("L3peer not exist:" + tenant + ", " + uuid1 + "," + uuid2);
        }

        // Each side is checked separately, because one CPE may still have other neighbors in the
        // tenant while the other does not. The pair record itself is deleted only at the end of
        // this method, so both checks see the same peer list.
        checkL3vpnCpeConfBeforeRemoveL3Peer(tenant, uuid1, uuid2);

        checkL3vpnCpeConfBeforeRemoveL3Peer(tenant, uuid2, uuid1);

        // The CpePeer counters are shared by all tenants using this CPE pair and are assumed
        // present. With evpn count 2 and ipsec count 2, they drop to 1 and 1 and the BGP neighbor
        // stays. With evpn count 1, the BGP neighbor is removed on both sides and the CpePeer
        // record is deleted.
        CpePeer cpePeer = db.getCpePeerByUuid1Uuid2(uuid1, uuid2);
        int vpnpeernum_evpn = cpePeer.getEvpnPeerNum();
        int vpnpeernum_ipsec = cpePeer.getIpsecPeerNum();
        if (vpnpeernum_evpn > 1) {
            log.info("other tenants are using this L3peer:" + tenant + "," + uuid1 + "," + uuid2);
            db.updateCpePeer(uuid1, uuid2, vpnpeernum_evpn - 1, vpnpeernum_ipsec - 1);
        } else {
            // The neighbor is removed in both directions: uuid1 drops uuid2, then uuid2 drops
            // uuid1, each command sent to the device being changed.
            NoBgpNeighborCmd noBgpNeighborCmd = cs.getNoBgpNeighborCmd(uuid1, uuid2);
            String command = noBgpNeighborCmd.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid1, command);
            db.addCommandLog(uuid1, command.toString());
            noBgpNeighborCmd = cs.getNoBgpNeighborCmd(uuid2, uuid1);
            command = noBgpNeighborCmd.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid2, command);
            db.addCommandLog(uuid2, command.toString());
            db.deleteCpePeerByUuid1Uuid2(uuid1, uuid2);

        }

        // BFD and rate-limit (CAR) settings belong to this tenant's tunnel, so they are removed
        // from both sides whatever the shared counters say.
        NoVxlanTunnelBfdCmd noVxlanTunnelBfdCmd = cs.getNoVxlanTunnelBfdCmd(tenant, uuid1, uuid2);
        String command = noVxlanTunnelBfdCmd.makeCmd();

        UdpClientUtil.sendType5ToCpe(uuid1, command);
        db.addCommandLog(uuid1, command.toString());
        noVxlanTunnelBfdCmd = cs.getNoVxlanTunnelBfdCmd(tenant, uuid2, uuid1);
        command = noVxlanTunnelBfdCmd.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid2, command);
        db.addCommandLog(uuid2, command.toString());
        // The VNI is read here, while the tenant still exists, because the CAR removal commands
        // are built per direction with this tenant's VNI.
        int vni = db.getL3vpn(tenant).getL3Vni();

        NoVxlanTunnelCarCmd cli = cs.getNoCarCmd(uuid1, uuid2, vni);
        command = cli.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid1, command);
        db.addCommandLog(uuid1, command.toString());
        cli = cs.getNoCarCmd(uuid2, uuid1, vni);
        command = cli.makeCmd();

        UdpClientUtil.sendType5ToCpe(uuid2, command);
        db.addCommandLog(uuid2, command.toString());
        // The tenant's pair record goes last; the steps above still need it to exist.
        db.deleteL3vpnCpePeer(tenant, uuid1, uuid2);
    }

    /**
     * 增加CPE某个端口加入某个L3VPN
     *
     * @param tenant         the tenantname
     * @param uuid           the uuid
     * @param interface_name the interface_name
     * @throws Exception
     */
    public void addL3vpnCpeConf(String tenant, String uuid, String interface_name) throws Exception {
        // The membership is stored before the VRF binding command is built and sent. No CPE state
        // or duplicate check happens here; updateL3vpnCpeConfs does those before calling this.
        db.addL3vpnCpeConf(tenant, uuid, interface_name);

        CfgInterfaceVrfCmd cli = cs.getCfgInterfaceVrfCmd(tenant, interface_name);
        String command = cli.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid, command);
        db.addCommandLog(uuid, command.toString());

    }

    /**
     * 取消CPE某个端口加入某个L3VPN，并取消这个端口上面的ip配置
     *
     * @param tenant         the tenantname
     * @param uuid           the uuid
     * @param interface_name the interface_name
     * @throws Exception
     */
    public void removeL3vpnCpeConf(String tenant, String uuid, String interface_name) throws Exception {
        // The membership must already exist: the tenant conf is scanned for an entry with this
        // uuid whose interfaces include interface_name. The break only leaves the inner loop, but
        // the outcome stays the same once confExist is true.
        boolean confExist = false;
        L3vpnCpeConf l3vpnCpeConf = db.getL3vpnCpeConf(tenant);
        if (l3vpnCpeConf == null) {
            log.warn("L3CpeConf Not Exist:" + tenant + "," + uuid + "," + interface_name);
            throw new RestControllerException("L3CpeConf Not Exist:" + tenant + "," + uuid + "," + interface_name);
        }

        for (Map<String, Object> l3conf : (List<Map<String, Object>>) l3vpnCpeConf.getCpeConfs()) {
            if (l3conf != null) {
                if (l3conf.get("uuid").toString().equals(uuid)) {
                    for (Map<String, Object> intf : (List<Map<String, Object>>) l3conf.get("interfaces")) {
                        if (intf.get("interfaceName").toString().equals(interface_name)) {
                            confExist = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!confExist) {
            log.warn("L3CpeConf Not Exist:" + tenant + "," + uuid + "," + interface_name);
            throw new RestControllerException("L3CpeConf Not Exist:" + tenant + "," + uuid + "," + interface_name);
        }
        // The membership is deleted before the unbind command is sent. The interface's stored IP
        // is then cleared only in the records; no separate IP removal command is sent from here.
        db.deleteL3vpnCpeConf(tenant, uuid, interface_name);

        NoInterfaceVrfCmd cli = cs.getNoInterfaceVrfCmd(tenant, interface_name);
        String command = cli.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid, command);
        db.addCommandLog(uuid, command.toString());

        //noip
        db.noInterfaceIp(uuid, interface_name);
    }


    /**
     * 添加租户静态路由和互联网路由，并下发到CPE
     *
     * @param tenant         the tenantname
     * @param uuid           the uuid
     * @param routes         静态路由
     * @param internetroutes 互联网路由
     */
    public void addStaticRoutes(String tenant, String uuid, List<Map<String, String>> routes, List<Map<String, String>> internetroutes) throws Exception {
        // A null tenant makes the call a silent no-op: nothing is stored and nothing is sent.
        // addRoute reaches this with the caller's tenant unchanged.
        if (tenant == null) {
            return;
        }
        // Both lists are stored before one command is built from the two together, so tenant
        // routes and Internet routes reach the device in a single send.
        db.addL3vpnStaticRoutes(tenant, uuid, routes);
        db.addL3vpnInternetRoutes(tenant, uuid, internetroutes);
        CreateStaticRoutesCommand cli = cs.getCreateStaticRoutesCommand(uuid, routes, tenant, internetroutes);
        String command = cli.makeCommand();

        UdpClientUtil.sendType5ToCpe(uuid, command);
        db.addCommandLog(uuid, command.toString());

    }

    /**
     * 删除租户静态路由和互联网路由，并下发到CPE
     *
     * @param tenant         the tenantname
     * @param uuid           the uuid
     * @param routes         静态路由
     * @param internetroutes 互联网路由
     */
    public void delStaticRoutes(String tenant, String uuid, List<Map<String, String>> routes, List<Map<String, String>> internetroutes) throws Exception {

        // Unlike addStaticRoutes, there is no tenant null check. removeRoute passes null for
        // whichever list it does not use, so these calls and the command builder receive one null
        // list.
        db.deleteL3vpnStaticRoutes(tenant, uuid, routes);
        db.deleteL3vpnInternetRoutes(tenant, uuid, internetroutes);
        DeleteStaticRoutesCommand cli = cs.getDeleteStaticRoutesCommand(uuid, routes, tenant, internetroutes);
        String command = cli.makeCommand();

        UdpClientUtil.sendType5ToCpe(uuid, command);
        db.addCommandLog(uuid, command.toString());

    }

    /**
     * 在interface上添加配置：dhcp、acl、ip、nat、vlan、vrrp
     *
     * @param uuid           设备序列化code
     * @param interface_name 端口名称
     * @param cfg_type       配置类型
     * @throws Exception
     */
    public void addIfCfg(String uuid, String interface_name, String cfg_type, Map<String, Object> dhcp_configs,
                         List<Map<String, String>> ip_configs, List<Map<String, Object>> acl_configs,
                         List<Map<String, Object>> nat_configs, List<Map<String, Object>> vlan_configs, Map<String, Object> vrrp_config) throws Exception {
        // The CPE must be "Up"; the state is assumed non-null. cfg_type picks the branch. When the
        // matching argument is null the test fails and later branches are tried, so cfg_type
        // "dhcp" with null dhcp_configs matches nothing and returns silently. The vlan and vrrp
        // branches do not test their argument.
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        // DHCP needs an existing interface that is already bound to a tenant; updateL3vpnCpeConfs
        // sets that binding through cfgIntConfTenant.
        if (cfg_type.equals("dhcp") && dhcp_configs != null) {
            Map<String, Object> intConf = db.getIntfConf(uuid, interface_name);
            if (intConf == null) {
                log.warn("cant find interface, create it first");
                throw new RestControllerException("cant find interface, create it first");

            }
            String tenant = (String) intConf.get("tenant");
            if (tenant == null) {
                log.warn("cant find tenant name in adddhcp, put tunnel interface first");
                throw new RestControllerException("cant find tenant name in adddhcp, put tunnel interface first");

            }
            // A stored ipv4Net marks existing DHCP. It is removed first, with the stored default
            // gateway, from both device and record, so the new settings replace it rather than
            // adding to it.
            if (intConf.get("ipv4Net") != null) {
                log.info("DHCP config already exists on this interface " + interface_name);
                String default_gw = (String) intConf.get("defaultGateway");
                NoInterfaceVrfDhcpCmd cli = cs.getNoDhcpCmd(tenant, interface_name, default_gw);
                String command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(uuid, command);
                db.addCommandLog(uuid, command.toString());
                db.noInterfaceDhcp(uuid, interface_name);
            }
            Map<String, Object> dhcp_config = dhcp_configs;
            if (dhcp_config != null) {
                String type = (String) dhcp_config.get("type");
                String ipv4_net = (String) dhcp_config.get("ipv4_net");
                String ipv4_start = (String) dhcp_config.get("ipv4_start");
                String ipv4_end = (String) dhcp_config.get("ipv4_end");
                List<String> dns_list = (List) dhcp_config.get("dns_list");
                String dns = "";
                // Only the first DNS server is used. With no or an empty list, an empty string is
                // stored.
                if (dns_list != null && !dns_list.isEmpty()) {
                    dns = dns_list.get(0);
                }
                String gateway = (String) dhcp_config.get("gateway");
                // The record is written before the command is built; the builder is passed only
                // tenant, uuid and interface name, not the DHCP values.
                db.cfgInterfaceDhcp(uuid, interface_name, ipv4_net, gateway, dns);
                CfgInterfaceVrfDhcpCmd cli = cs.getCfgInterfaceVrfDhcpCmd(tenant, uuid, interface_name);
                String command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(uuid, command);
                db.addCommandLog(uuid, command.toString());
            }

        } else if (cfg_type.equals("acl") && acl_configs != null) {
            Map<String, Object> intConf = db.getIntfConf(uuid, interface_name);
            if (intConf == null) {
                log.warn("cant find interface, create it first");
                throw new RestControllerException("cant find interface, create it first");

            }
            // Existing rules are cleared first, using their stored count. For example, three
            // stored rules produce a delete command built with rulenum 3, after which the stored
            // rules are dropped.
            if (intConf.get("aclRules") != null) {//clear rules
                log.info("ACL config already exists on this interface " + interface_name);
                int rulenum = ((List<String>) intConf.get("aclRules")).size();
                NoInterfaceAclCmd cli = cs.getDelACLCommand(uuid, interface_name, rulenum);
                String command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(uuid, command);
                db.addCommandLog(uuid, command.toString());
                db.noInterfaceAcl(uuid, interface_name);
            }

            // Only the first ACL entry is used; an empty list throws IndexOutOfBoundsException.
            Map<String, Object> acl_config = acl_configs.get(0);
            if (acl_config != null) {
                String dir = (String) acl_config.get("dir");
                // Only direction "IN" is accepted. The check comes after the old rules were
                // cleared, so a rejected request still leaves the interface with no ACL.
                if (!dir.equals("IN")) {
                    log.warn("acl dir is not uplink");
                    throw new RestControllerException("acl dir is not uplink");
                }
                Map<String, Object> acl = (Map) acl_config.get("acl");
                // The same rule list is stored and passed to the command builder, so device and
                // record hold identical rules.
                List<Map<String, Object>> rule_list = (List) acl.get("rule_list");
                db.cfgInterfaceAcl(uuid, interface_name, rule_list);
                CfgInterfaceAclCmd cli = cs.getAddACLCommand(uuid, interface_name, rule_list);
                String command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(uuid, command);
                db.addCommandLog(uuid, command.toString());

            }
        } else if (cfg_type.equals("ip") && ip_configs != null) {
            // Loopback names are matched case-insensitively and lowercased before use. For
            // example, "LoopBack0" becomes "loopback0". A loopback needs no existing interface
            // record, and the branch returns once its address is configured.
            if (interface_name.toLowerCase().startsWith("loopback")) {
                interface_name = interface_name.toLowerCase();
                Map<String, String> ip_config = ip_configs.get(0);
                if (ip_config != null) {
                    String ipv4 = ip_config.get("ip");
                    db.configLoopback(uuid, interface_name, ipv4);
                    CfgInterfaceIpCmd cli = cs.getAddIntfIpCommand(uuid, interface_name, ipv4);
                    String command = cli.makeCmd();
                    UdpClientUtil.sendType5ToCpe(uuid, command);
                    db.addCommandLog(uuid, command.toString());

                }
                return;
            }
            Map<String, Object> intConf = db.getIntfConf(uuid, interface_name);
            if (intConf == null) {
                log.warn("cant find interface, create it first");
                throw new RestControllerException("cant find interface, create it first");

            }
            if (intConf.get("ipaddr") != null) {
            }
            // Only the first IP entry is used; it is stored with cfgInterfaceIp and then sent,
            // replacing any earlier stored address through that call.
            Map<String, String> ip_config = ip_configs.get(0);
            if (ip_config != null) {
                String ipv4 = ip_config.get("ip");
                db.cfgInterfaceIp(uuid, interface_name, ipv4);
                CfgInterfaceIpCmd cli = cs.getAddIntfIpCommand(uuid, interface_name, ipv4);
                String command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(uuid, command);
                db.addCommandLog(uuid, command.toString());

            }
        } else if (cfg_type.equals("nat") && nat_configs != null) {
            // NAT is accepted only on the CPE's first WAN interface. An existing natOutside mark
            // is only logged, and the outside and inside settings are sent again.
            Map<String, Object> intConf = db.getIntfConf(uuid, interface_name);
            if (intConf == null) {
                log.warn("cant find interface, create it first");
                throw new RestControllerException("cant find interface, create it first");
            }
            if (!db.getCpe(uuid).getFirstWanIfName().equals(interface_name)) {
                log.warn(interface_name + " is not WAN interface of cpe: " + uuid);
                throw new RestControllerException(interface_name + " is not WAN interface of cpe: " + uuid);
            }
            if (intConf.get("natOutside") != null) {
                log.info("nat config already exists on this WAN interface " + interface_name);
            }
            db.cfgInterfaceNatOutside(uuid, interface_name);
            CfgInterfaceNatOutsideCmd outCli = cs.getInterfaceNatOutsideCmd(interface_name);
            String command = outCli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());
            List<Map<String, Object>> allIntfsConf = db.getCpeAllInterfacesConf(uuid);
            // Every interface with a tenant binding is treated as LAN and marked NAT inside.
            // Example: WAN ge0, ge1 bound to a tenant, ge2 unbound gives outside on ge0 and inside
            // on ge1 only. removeIfCfg later finds these interfaces by the natInside mark instead.
            for (Map<String, Object> ifconf : allIntfsConf) {
                if (ifconf.get("tenant") != null) {//all lan interface
                    String if_lan = (String) ifconf.get("interfaceName");
                    db.cfgInterfaceNatInside(uuid, if_lan);
                    CfgInterfaceNatInsideCmd inCli = cs.getInterfaceNatInsideCmd(if_lan);
                    command = inCli.makeCmd();
                    UdpClientUtil.sendType5ToCpe(uuid, command);
                    db.addCommandLog(uuid, command.toString());
                }
            }

        } else if (cfg_type.equals("vlan")) {
            // A vlan request creates the interface record and sends the sub-interface command
            // without checking for an existing record; vlan_configs is not read.
            db.initIntConf(uuid, interface_name);
            CfgSubInterfaceCmd outCli = cs.getSubInterfaceCmd(interface_name);
            String command = outCli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());
        } else if (cfg_type.equals("vrrp")) {
            // vrrp_config must be non-null here. Only the first track entry is read; it must be of
            // type "BFD" and name a tunnel that resolves to a tenant.
            String vip = (String) vrrp_config.get("vir_ip");
            String role = (String) vrrp_config.get("role");
            List<Map<String, String>> track = (List<Map<String, String>>) vrrp_config.get("track");
            if (track == null || track.isEmpty()) {
                log.warn("vrrpconfig track is null or empty");
                throw new RestControllerException("vrrpconfig track is null or empty");
            }
            String track_type = track.get(0).get("track_type");
            String tunnel_id = track.get(0).get("tunnel_id");
            if (!track_type.equals("BFD") || tunnel_id == null) {
                log.warn("vrrpconfig tracktype is not bfd or tunnelid is null");
                throw new RestControllerException("vrrpconfig tracktype is not bfd or tunnelid is null");
            }
            String tenant1 = db.getTenantid(tunnel_id);
            if (tenant1 == null) {
                log.warn("vrrpconfig track tunnel not exist" + tunnel_id);
                throw new RestControllerException("vrrpconfig track tunnel not exist" + tunnel_id);
            }

            Map<String, Object> intConf = db.getIntfConf(uuid, interface_name);
            if (intConf == null) {
                log.warn("cant find interface, create it first");
                throw new RestControllerException("cant find interface, create it first");
            }
            // Existing VRRP is removed from device and record first, so the new virtual IP, role
            // and tracked tunnel replace it. VRRP on an interface later blocks VRF unbinding in
            // checkL3vpnCpeConfBeforeRemoveL3Peer and updateL3vpnCpeConfs.
            if (intConf.get("vrrpVip") != null) {
                log.info("vrrp config already exists on this interface " + interface_name);
                NoInterfaceVrrpCmd cli = cs.getNoInterfaceVrrpCmd(interface_name);
                String command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(uuid, command);
                db.addCommandLog(uuid, command.toString());
                db.noInterfaceVrrp(uuid, interface_name);
            }
            db.cfgInterfaceVrrp(uuid, interface_name, vip, role, tunnel_id);

            // The record is written before the command is built; the builder gets only uuid and
            // interface name.
            CfgInterfaceVrrpCmd cli = cs.getInterfaceVrrpCmd(uuid, interface_name);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());
        }
    }

    /**
     * 删除interface上的配置
     *
     * @param uuid     设备序列化code
     * @param if_name  端口名称
     * @param cfg_type 配置类型
     * @throws Exception
     */
    public void removeIfCfg(String uuid, String if_name, String cfg_type) throws Exception {
        // The type names here ("DhcpCfg", "IpCfg" and so on) differ from those addIfCfg uses. An
        // unmatched type does nothing. A setting that is absent is logged and returned from rather
        // than rejected, except for NAT, which first requires the interface and WAN checks.
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        if (cfg_type.equals("DhcpCfg")) {
            Map<String, Object> intConf = db.getIntfConf(uuid, if_name);
            // A missing interface and an interface without ipv4Net both count as having no DHCP.
            if (intConf == null || intConf.get("ipv4Net") == null) {
                log.info("dhcp config not exists on this interface " + if_name);
                return;
            }
            String tenant = (String) intConf.get("tenant");
            if (tenant == null) {
                log.warn("cant find tenant name in deletedhcp");
                throw new RestControllerException("cant find tenant name in deletedhcp");

            }
            // The stored default gateway goes into the removal command, so the record is cleared
            // only after the command is built and sent.
            String default_gw = (String) intConf.get("defaultGateway");
            NoInterfaceVrfDhcpCmd cli = cs.getNoDhcpCmd(tenant, if_name, default_gw);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());

            db.noInterfaceDhcp(uuid, if_name);
        } else if (cfg_type.equals("IpCfg")) {
            Map<String, Object> intConf = db.getIntfConf(uuid, if_name);
            if (intConf == null || intConf.get("ipaddr") == null) {
                log.info("ip_addr config not exists on this interface " + if_name);
                return;
            }
            // The command is sent before the stored address is cleared; the builder is passed only
            // uuid and interface name.
            NoInterfaceIpCmd cli = cs.getNoIntfIpCommand(uuid, if_name);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());

            db.noInterfaceIp(uuid, if_name);
        } else if (cfg_type.equals("AclCfg")) {
            Map<String, Object> intConf = db.getIntfConf(uuid, if_name);
            if (intConf == null || intConf.get("aclRules") == null) {
                log.info("ACL config not exists on this interface " + if_name);
                return;
            }
            // The delete command is sized by the stored rule count. For example, two stored rules
            // give rulenum 2.
            int rulenum = ((List) intConf.get("aclRules")).size();
            NoInterfaceAclCmd cli = cs.getDelACLCommand(uuid, if_name, rulenum);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());
            db.noInterfaceAcl(uuid, if_name);
        } else if (cfg_type.equals("NatCfg")) {
            Map<String, Object> intConf = db.getIntfConf(uuid, if_name);
            if (intConf == null) {
                log.warn("cant find interface, create it first");
                throw new RestControllerException("cant find interface, create it first");
            }
            if (!db.getCpe(uuid).getFirstWanIfName().equals(if_name)) {
                log.warn(if_name + " is not WAN interface of cpe: " + uuid);
                throw new RestControllerException(if_name + " is not WAN interface of cpe: " + uuid);
            }
            // NAT removal runs in the reverse order of addIfCfg: every natInside interface is
            // cleared first, then the outside mark on the WAN interface.
            if (intConf.get("natOutside") == null) {
                log.info("nat config not exists on this WAN interface " + if_name);
                return;
            }

            List<Map<String, Object>> allIntfsConf = db.getCpeAllInterfacesConf(uuid);
            for (Map<String, Object> ifconf : allIntfsConf) {
                // Interfaces are chosen by their natInside mark, not by tenant binding, so an
                // interface that left its tenant after NAT was enabled still gets cleared.
                if (ifconf.get("natInside") != null) {//all lan interface
                    String if_lan = (String) ifconf.get("interfaceName");
                    db.noInterfaceNatInside(uuid, if_lan);
                    NoInterfaceNatInsideCmd inCli = cs.getNoInterfaceNatInsideCmd(if_lan);
                    String command = inCli.makeCmd();
                    UdpClientUtil.sendType5ToCpe(uuid, command);
                    db.addCommandLog(uuid, command.toString());
                }
            }
            db.noInterfaceNatOutside(uuid, if_name);
            NoInterfaceNatOutsideCmd outCli = cs.getNoInterfaceNatOutsideCmd(if_name);
            String command = outCli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());
        } else if (cfg_type.equals("VlanCfg")) {
            Map<String, Object> interface_conf = db.getIntfConf(uuid, if_name);
            if (interface_conf == null) {
                log.info("interface not exist");
                return;
            }
            // Only names containing a dot count as sub-interfaces. For example, "ge1.100" can be
            // deleted, while "ge1" is rejected as a physical interface.
            if (!if_name.contains(".")) {
                log.warn("cant delete physical interface");
                throw new RestControllerException("cant delete physical interface");
            }
            // The record is deleted before the removal command is sent.
            db.deleteIntConf(uuid, if_name);
            NoSubInterfaceCmd cli = cs.getNoSubInterfaceCmd(if_name);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());

        } else if (cfg_type.equals("VrrpCfg")) {

            // The VRRP settings are removed from the device first, then from the record.
            Map<String, Object> intConf = db.getIntfConf(uuid, if_name);
            if (intConf == null || intConf.get("vrrpVip") == null) {
                log.info("vrrp config not exists on this interface " + if_name);
                return;
            }
            NoInterfaceVrrpCmd cli = cs.getNoInterfaceVrrpCmd(if_name);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());

            db.noInterfaceVrrp(uuid, if_name);
        }

    }


    /**
     * 给隧道创建组网
     *
     * @param tunnel_id   隧道索引ID
     * @param tenant_id   租户名称
     * @param tunnel_type 隧道类型IPSec、L3-EVPN或L2-EVPN
     * @param vni         L3vni（只对L3-EVPN）
     * @param local_info  本地配置信息
     * @param peer_info   对端配置信息
     * @param local_acl   本地ACL信息
     * @param peer_acl    对端ACL信息
     * @param sec_param   隧道安全相关参数
     * @throws Exception
     */
    public void addTunnel(String tunnel_id, String tenant_id, String tunnel_type,
                          Integer vni, Map<String, Object> local_info, Map<String, Object> peer_info,
                          Map<String, Object> local_acl, Map<String, Object> peer_acl, Map<String, String> sec_param) throws Exception {
        // Both endpoints come from dev_id in the info maps and must be "Up" before any tunnel type
        // is handled.
        String localcpe = (String) local_info.get("dev_id");
        String status = db.getCpeState(localcpe);
        if (!status.equals("Up")) {
            log.warn("CPE status is not Up " + localcpe);
            throw new RestControllerException("CPE status is not Up " + localcpe);
        }
        String peercpe = (String) peer_info.get("dev_id");
        status = db.getCpeState(peercpe);
        if (!status.equals("Up")) {
            log.warn("CPE status is not Up " + peercpe);
            throw new RestControllerException("CPE status is not Up " + peercpe);
        }
        if (tunnel_type.equals("IPSec")) {
            int localtype = (Integer) local_info.get("access_type");
            int peertype = (Integer) peer_info.get("access_type");

            // Three access_type pairings are accepted: both 0x00, or 0x10 with 0x11 in either
            // order. For example, local 0x11 with peer 0x10 passes, while 0x10 with 0x10 is
            // rejected.
            boolean validCpeType = (localtype == 0x00 && peertype == 0x00) ||
                    (localtype == 0x10 && peertype == 0x11) || (localtype == 0x11 && peertype == 0x10);
            if (!validCpeType) {
                log.warn("wrong access_type in add tunnel");
                throw new RestControllerException("wrong access_type in add tunnel");
            }

            // The cipher defaults to "CLEAR" only when sec_param is absent; a sec_param without
            // esp_encrypt yields null.
            String ipsec_encry = "CLEAR";
            if (sec_param != null) {
                ipsec_encry = sec_param.get("esp_encrypt");
            }
            IpsecCpePeer ipsecCpePeer = db.getIpsecCpePeerByUuid(localcpe, peercpe);
            // The same tunnel id already linking the two CPEs makes the call a no-op, so repeating
            // a request is harmless.
            if (ipsecCpePeer != null && ipsecCpePeer.getIpsecTunnelId().equals(tunnel_id)) {
                log.info(tunnel_id + " :this ipsec tunnel already established between the two uuid " + localcpe + " " + peercpe);
                return;
            }

            if (ipsecCpePeer != null) {
                log.info("another ipsec tunnel already exists between the two uuid");

                String oldtunnelid = ipsecCpePeer.getIpsecTunnelId();
                CpePeer cpePeer = db.getCpePeerByUuid1Uuid2(localcpe, peercpe);
                // A different IPsec tunnel between the two is replaced only while the CpePeer
                // ipsec counter is zero. addTunnel raises that counter with every L3-EVPN pair it
                // adds between these CPEs.
                if (cpePeer != null && cpePeer.getIpsecPeerNum() > 0) {
                    log.warn("deleting and rebuilding a new ipsec tunnel, but another vpn is using this ipsec tunnel");
                    throw new RestControllerException("deleting and rebuilding a new ipsec tunnel, but another vpn is using this ipsec tunnel");
                }

                // The old tunnel is removed from both ends and its record deleted before the new
                // record is added.
                NoIpsecCmd cli = cs.getNoIpsecCmd(localcpe, peercpe);
                String command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(localcpe, command);
                db.addCommandLog(localcpe, command.toString());
                cli = cs.getNoIpsecCmd(peercpe, localcpe);
                command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(peercpe, command);
                db.addCommandLog(peercpe, command.toString());

                db.deleteIpsecCpePeer(oldtunnelid);
            }
            db.addIpsecCpePeer(tunnel_id, localcpe, peercpe, localtype, peertype, ipsec_encry);
            CfgIpsecCmd cli1;
            CfgIpsecCmd cli2;
            // The on/off argument goes to the 0x10 endpoint when there is one: local gets "on" for
            // 0x10 to 0x11, and peer gets "on" for 0x11 to 0x10. For 0x00 with 0x00 the local
            // endpoint gets "on".
            if (localtype == 0x00 && peertype == 0x00) {
                cli1 = cs.getCfgIpsecCmd(tenant_id, localcpe, localtype, peercpe, peertype, "on", ipsec_encry);
                cli2 = cs.getCfgIpsecCmd(tenant_id, peercpe, peertype, localcpe, localtype, "off", ipsec_encry);
            } else if (localtype == 0x10 && peertype == 0x11) {
                cli1 = cs.getCfgIpsecCmd(tenant_id, localcpe, localtype, peercpe, peertype, "on", ipsec_encry);
                cli2 = cs.getCfgIpsecCmd(tenant_id, peercpe, peertype, localcpe, localtype, "off", ipsec_encry);
            } else if (localtype == 0x11 && peertype == 0x10) {
                cli1 = cs.getCfgIpsecCmd(tenant_id, localcpe, localtype, peercpe, peertype, "off", ipsec_encry);
                cli2 = cs.getCfgIpsecCmd(tenant_id, peercpe, peertype, localcpe, localtype, "on", ipsec_encry);
            } else {
                log.warn("wrong access_type in add tunnel");
                throw new RestControllerException("wrong access_type in add tunnel");
            }
            // The local command is sent before the peer's.
            String command = cli1.makeCmd();
            UdpClientUtil.sendType5ToCpe(localcpe, command);
            db.addCommandLog(localcpe, command.toString());
            command = cli2.makeCmd();
            UdpClientUtil.sendType5ToCpe(peercpe, command);
            db.addCommandLog(peercpe, command.toString());

        } else if (tunnel_type.equals("L3-EVPN")) {
            // The tenant must exist before the VNI check and before any old tunnel is torn down.
            if (db.getL3vpn(tenant_id) == null) {
                log.warn("tenant not exist: "+tenant_id);
                throw new RestControllerException("tenant not exist: "+tenant_id);
            }
            // The L3 VNI must be 4097 to 10000 inclusive, checked before an old tunnel is torn
            // down. It is written to the tenant record below, replacing any earlier value.
            if (vni < 4097 || vni > 10000) {
                log.warn("wrong L3vni number, must be in [4097,10000]:" + vni);
                throw new RestControllerException("wrong L3vni number, must be in [4097,10000]:" + vni);
            }

            // There are three cases. The same tunnel id means a no-op. A different id means the
            // old pair is fully removed through removeL3vpnCpePeer, which may unbind VRFs or the
            // BGP neighbor, and its id mapping is dropped. No pair means the new id must not
            // already map to any tenant.
            Map<String, Object> l3vpnPeer = db.getL3vpnCpePeer(tenant_id, localcpe, peercpe);
            if (l3vpnPeer != null && l3vpnPeer.get("vxlanTunnelId").equals(tunnel_id)) {
                log.info("this vxlan tunnel has been added between the two cpe in this tenant");
                return;
            } else if (l3vpnPeer != null) {
                log.info("another tunnel already exist between the two cpe in this tenant:" + l3vpnPeer.get("vxlanTunnelId"));
                String oldtunnelid = (String) l3vpnPeer.get("vxlanTunnelId");
                removeL3vpnCpePeer(tenant_id, localcpe, peercpe);
                db.deleteTunnelid2Tenantid(oldtunnelid);
            } else if (db.getTenantid(tunnel_id) != null) {
                log.warn("tunnelid already used by another peer: " + tunnel_id);
                throw new RestControllerException("tunnelid already used by another peer: " + tunnel_id);
            }
            // The tenant's VNI is overwritten, then the pair record and the tunnel-id-to-tenant
            // mapping are stored; removeTunnel and addQos later resolve the tenant from that
            // mapping.
            db.updateL3vni(tenant_id, vni);
            db.addL3vpnCpePeer(tenant_id, localcpe, peercpe, tunnel_id);
            db.addTunnelid2Tenantid(tunnel_id, tenant_id);
            // to localcpe
            CfgVrfCmd vrfCli = cs.getCfgVrfCmd(tenant_id, vni);
            String command = vrfCli.makeCmd();
            UdpClientUtil.sendType5ToCpe(localcpe, command);
            db.addCommandLog(localcpe, command.toString());
            // to peercpe
            UdpClientUtil.sendType5ToCpe(peercpe, command);
            db.addCommandLog(peercpe, command.toString());


            // An existing CpePeer means another tenant already set up BGP between these CPEs. Both
            // counters rise by one and only per-tenant settings are sent. Example: the first
            // tenant on A-B gives counters 1/1 and BGP neighbors; a second tenant gives 2/2 and no
            // new BGP.
            CpePeer cpePeer = db.getCpePeerByUuid1Uuid2(localcpe, peercpe);
            if (cpePeer != null) {
                int newevpnnum = cpePeer.getEvpnPeerNum() + 1;
                int newipsecnum = cpePeer.getIpsecPeerNum() + 1;
                db.updateCpePeer(localcpe, peercpe, newevpnnum, newipsecnum);

                // The redistribution command is built with localcpe and the same text is sent to
                // both CPEs.
                CfgVrfRedistributeToBgpCmd bgprediscli = cs.getCfgVrfRedistributeToBgpCmd(tenant_id, localcpe);
                command = bgprediscli.makeCmd();
                UdpClientUtil.sendType5ToCpe(localcpe, command);
                db.addCommandLog(localcpe, command.toString());
                UdpClientUtil.sendType5ToCpe(peercpe, command);
                db.addCommandLog(peercpe, command.toString());

                // BFD is built per direction, local toward peer and then peer toward local, each
                // sent to its own CPE.
                CfgVxlanTunnelBfdCmd bfdCli = cs.getVxlanTunnelBfdCmd(tenant_id, localcpe, peercpe);
                command = bfdCli.makeCmd();
                UdpClientUtil.sendType5ToCpe(localcpe, command);
                db.addCommandLog(localcpe, command.toString());
                bfdCli = cs.getVxlanTunnelBfdCmd(tenant_id, peercpe, localcpe);
                command = bfdCli.makeCmd();
                UdpClientUtil.sendType5ToCpe(peercpe, command);
                db.addCommandLog(peercpe, command.toString());

            } else {
                // First pair between these CPEs: the CpePeer record starts at 1/1, which
                // removeL3vpnCpePeer later takes as its last user.
                db.addCpePeer(localcpe, peercpe);
                db.updateCpePeer(localcpe, peercpe, 1, 1);
                // The BGP neighbor is set in both directions, each followed on its CPE by the VRF
                // redistribution command.
                CfgBgpNeighborCmd bgpCli = cs.getCfgBgpNeighborCmd(localcpe, peercpe);
                command = bgpCli.makeCmd();
                UdpClientUtil.sendType5ToCpe(localcpe, command);
                db.addCommandLog(localcpe, command.toString());

                CfgVrfRedistributeToBgpCmd bgprediscli = cs.getCfgVrfRedistributeToBgpCmd(tenant_id, localcpe);
                command = bgprediscli.makeCmd();
                UdpClientUtil.sendType5ToCpe(localcpe, command);
                db.addCommandLog(localcpe, command.toString());

                bgpCli = cs.getCfgBgpNeighborCmd(peercpe, localcpe);
                command = bgpCli.makeCmd();
                UdpClientUtil.sendType5ToCpe(peercpe, command);
                db.addCommandLog(peercpe, command.toString());

                // makeCmd is called again on the builder created for localcpe, so the peer
                // receives the same text as the local side.
                command = bgprediscli.makeCmd();
                UdpClientUtil.sendType5ToCpe(peercpe, command);
                db.addCommandLog(peercpe, command.toString());

                // The NVE IP command is sent only when the CPE pair is new, once per endpoint.
                CfgNveIpCmd nveCli = cs.getCfgNveIpCmd(localcpe);
                command = nveCli.makeCmd();
                UdpClientUtil.sendType5ToCpe(localcpe, command);
                db.addCommandLog(localcpe, command.toString());
                nveCli = cs.getCfgNveIpCmd(peercpe);
                command = nveCli.makeCmd();
                UdpClientUtil.sendType5ToCpe(peercpe, command);
                db.addCommandLog(peercpe, command.toString());

                // BFD is configured per direction as in the existing-pair branch.
                CfgVxlanTunnelBfdCmd bfdCli = cs.getVxlanTunnelBfdCmd(tenant_id, localcpe, peercpe);
                command = bfdCli.makeCmd();
                UdpClientUtil.sendType5ToCpe(localcpe, command);
                db.addCommandLog(localcpe, command.toString());
                bfdCli = cs.getVxlanTunnelBfdCmd(tenant_id, peercpe, localcpe);
                command = bfdCli.makeCmd();
                UdpClientUtil.sendType5ToCpe(peercpe, command);
                db.addCommandLog(peercpe, command.toString());
            }

        } else if (tunnel_type.equals("L2-EVPN")) {
        }
    }

    /**
     * 删除隧道：IPSec隧道删除两端ipsec配置，其他类型删除对应租户中的vxlan邻居
     *
     * @param uuid        the uuid
     * @param tunnelid    the tunnelid
     * @param tunnel_type the tunnel_type
     * @throws Exception
     */
    public void removeTunnel(String uuid, String tunnelid, String tunnel_type) throws Exception {
        // Only the requesting CPE must be "Up". Any tunnel_type other than "IPSec" is handled as a
        // vxlan tunnel and resolved to its tenant through the tunnel id.
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        if(!tunnel_type.equals("IPSec")){
            String tenant = db.getTenantid(tunnelid);
            if (tenant == null) {
                log.info("this vxlan tunnel not exist");
                return;
            }
            // The tenant's pairs are scanned for this tunnel id. The requesting uuid must be one
            // of its endpoints. A match tears down the pair and its id mapping; no match returns
            // silently.
            List<Map<String,Object>> cpe_peers=db.getL3vpn(tenant).getCpePeers();
            for(Map<String,Object> cpe_peer:cpe_peers){
                String uuid1 = (String) cpe_peer.get("uuid1");
                String uuid2 = (String) cpe_peer.get("uuid2");
                if (cpe_peer.get("vxlanTunnelId").equals(tunnelid)){
                    if (!uuid1.equals(uuid) && !uuid2.equals(uuid)){
                        log.warn("uuid not in tunnel "+uuid+" : "+tunnelid);
                        throw new RestControllerException("uuid not in tunnel "+uuid+" : "+tunnelid);
                    }
                    removeL3vpnCpePeer(tenant,uuid1,uuid2);
                    db.deleteTunnelid2Tenantid(tunnelid);
                    break;
                }
            }
            return;
        }
        // An unknown IPsec tunnel id is a silent no-op.
        IpsecCpePeer ipsecCpePeer = db.getIpsecCpePeerByTunnelId(tunnelid);
        if (ipsecCpePeer == null) {
            return ;
        }
        // The endpoints come from the stored record, so the removal commands address both CPEs in
        // stored order, whichever of them made the request.
        String uuid1 = ipsecCpePeer.getUuid1();
        String uuid2 = ipsecCpePeer.getUuid2();
        CpePeer cpePeer = db.getCpePeerByUuid1Uuid2(uuid1, uuid2);
        // Removal is refused while the CpePeer ipsec counter is above zero; addTunnel raises it
        // for each L3-EVPN pair between the two CPEs.
        if (cpePeer != null && cpePeer.getIpsecPeerNum()>0) {
            log.warn("another vpn is using this ipsec tunnel");
            throw new RestControllerException("another vpn is using this ipsec tunnel");
        }
        NoIpsecCmd cli = cs.getNoIpsecCmd(uuid1, uuid2);
        String command = cli.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid1, command);
        db.addCommandLog(uuid1, command.toString());
        cli = cs.getNoIpsecCmd(uuid2, uuid1);
        command = cli.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid2, command);
        db.addCommandLog(uuid2, command.toString());

        db.deleteIpsecCpePeer(tunnelid);
    }

    /**
     * 更新CPE端口所加入的L3VPN：先清除该CPE在租户中已加入的端口，再加入local_vlan中的端口
     *
     * @param tenant     租户名称
     * @param local_info 本地配置信息
     * @param local_vlan 要加入L3VPN的端口列表
     * @throws Exception
     */
    public void updateL3vpnCpeConfs(String tenant, Map<String, Object> local_info, List<Map<String, String>> local_vlan) throws Exception {
        // Replaces the CPE's interface set in the tenant: all currently bound interfaces are
        // unbound, then those in local_vlan are bound. Example: bound ge1 and ge2 with local_vlan
        // [ge2, ge3] leaves ge2 and ge3 bound. A null local_vlan only unbinds.
        String uuid = (String) local_info.get("dev_id");
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        if (db.getL3vpn(tenant) == null) {
            log.warn("tenant not exist" + tenant);
            throw new RestControllerException("tenant not exist" + tenant);
        }

        // The tenant conf is assumed present once the tenant exists; only the first conf entry for
        // this uuid is processed.
        List<Map<String, Object>> cpeconfs = db.getL3vpnCpeConf(tenant).getCpeConfs();
        if (cpeconfs != null) {
            for (Map<String, Object> conf : cpeconfs) {
                if (((String) conf.get("uuid")).equals(uuid)) {
                    List<Map<String, String>> interfaces = (List<Map<String, String>>) conf.get("interfaces");
                    if (interfaces != null) {
                        for (Map<String, String> lan_interface : interfaces) {
                            String interface_name = lan_interface.get("interfaceName");
                            Map<String, Object> intconf = db.getCpeInterfaceConf(uuid, interface_name);
                            // A VRRP-tracked interface blocks the whole update with a plain
                            // Exception; interfaces handled earlier in the loop are already
                            // unbound.
                            if (intconf.get("vrrpVip") != null) {
                                log.warn(uuid + " " + interface_name + " ERROR. this interface bound to vrrp, cant unbind vrf");
                                throw new Exception(uuid + " " + interface_name + " ERROR. this interface bound to vrrp, cant unbind vrf");
                            }

                            // The tenant field is cleared before removeL3vpnCpeConf, which rescans
                            // the conf, throws if the membership is missing, and sends the unbind
                            // command.
                            db.noIntConfTenant(uuid, interface_name);

                            removeL3vpnCpeConf(tenant, uuid, interface_name);
                            //noip
                            db.noInterfaceIp(uuid, interface_name);

                        }
                    }
                    break;
                }
            }
        }
        if (local_vlan == null) {
            return;
        }
        for (Map<String, String> vlan : local_vlan) {
            String interface_name = vlan.get("if_name");
            Map<String, Object> intconf = db.getIntfConf(uuid, interface_name);
            if (intconf == null) {
                log.warn(uuid + " has no interface, create it first: " + interface_name);
                throw new Exception(uuid + " has no interface, create it first: " + interface_name);
            }
            // An interface bound to any tenant is rejected. This tenant's own interfaces were
            // unbound above, so re-listing them is allowed.
            if (intconf.get("tenant") != null) {
                log.warn("this interface has already been bound to vrf:" + intconf.get("tenant"));
                throw new Exception("this interface has already been bound to vrf:" + intconf.get("tenant"));
            }
            if (intconf.get("vrrpVip") != null) {
                log.warn(uuid + " " + interface_name + " ERROR. this interface bound to vrrp, cant bind vrf");
                throw new Exception(uuid + " " + interface_name + " ERROR. this interface bound to vrrp, cant bind vrf");
            }

            // The membership and bind command come first; then the stored IP is cleared and the
            // tenant field set. That field is what addIfCfg checks for DHCP and NAT inside.
            addL3vpnCpeConf(tenant, uuid, interface_name);

            //noip
            db.noInterfaceIp(uuid, interface_name);
            db.cfgIntConfTenant(uuid, interface_name, tenant);
        }
    }

    /**
     * 给指定CPE下发静态路由，按rt_type分为租户路由和互联网路由
     *
     * @param uuid        the uuid
     * @param tenant      租户名称
     * @param static_rts  CPE静态路由表
     * @param igp_cfg     IGP相关参数
     * @throws Exception
     */
    public void addRoute(String uuid, String tenant, List<Map<String, String>> static_rts,
                         Map<String, Object> igp_cfg) throws Exception {
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        // A null route list is a silent no-op after the state check.
        if (static_rts == null) {
            return;
        }
        List<Map<String, String>> vrf_rts = new ArrayList<>();
        List<Map<String, String>> internet_rts = new ArrayList<>();
        for (Map<String, String> static_rt : static_rts) {
            Map<String, String> rt = static_rt;
            String rt_type = static_rt.get("rt_type");
            if (rt_type != null && rt_type.equals("Internet")) {
                if (!static_rt.get("next_hop").equals("0.0.0.0")) {
                    internet_rts.add(rt);
                }
            } else {
                vrf_rts.add(rt);
            }
        }
        // Both lists are sent together; a null tenant makes addStaticRoutes do nothing.
        addStaticRoutes(tenant, uuid, vrf_rts, internet_rts);
    }

    /**
     * 删除指定的路由
     *
     * @param uuid     设备序列化code
     * @param tenant   租户名称
     * @param rt_type  路由类型
     * @param dst_ip   目的地址
     * @param next_hop 下一跳
     */
    public void removeRoute(String uuid, String tenant, String rt_type,
                            String dst_ip, String next_hop) throws Exception {
        // The CPE must be "Up" and the tenant must exist; next_hop must be non-null because equals
        // is called on it.
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        L3vpnBase l3vpnBase = db.getL3vpn(tenant);
        if (l3vpnBase == null) {
            log.warn("tenant not exist: " + tenant);
            throw new RestControllerException("tenant not exist: " + tenant);
        }

        // The single route is wrapped as a one-element list with the dst_ip and next_hop keys the
        // route lists use.
        List<Map<String, String>> routes = new ArrayList<>();

        // addRoute skips Internet routes via 0.0.0.0, so there is none to delete.
        if(next_hop.equals("0.0.0.0") && rt_type != null && rt_type.equals("Internet")){
            return;
        }
        else if (rt_type != null && rt_type.equals("Internet")) {
            Map<String, String> route = new HashMap<String, String>() {{ put("dst_ip", dst_ip); put("next_hop", next_hop); }};
            routes.add(route);
            // Internet routes go in the internet list argument; null is passed for tenant routes.
            delStaticRoutes(tenant, uuid, null, routes);
        }
        else {
            // An "igp_cfg" type has nothing to delete and returns. Any other value, or null, is
            // treated as a tenant route.
            if (rt_type != null && rt_type.equals("igp_cfg")) {
                return;
            }
            else {
                Map<String, String> route = new HashMap<String, String>() {{ put("dst_ip", dst_ip); put("next_hop", next_hop); }};
                routes.add(route);
                delStaticRoutes(tenant, uuid, routes, null);
            }
        }
    }


    /**
     * 配置QOS：未指定隧道时对端口限速，指定隧道时配置dscp和隧道限速
     *
     * @param uuid     设备序列化code
     * @param apply_if 应用对象，含tunnel_id或if_name
     * @param policies 策略配置列表
     * @throws Exception
     */
    public void addQos(String uuid, Map<String, String> apply_if, List<Map<String, Object>> policies) throws Exception {
        // The request is validated in order: CPE "Up", apply_if present, at least one of tunnel_id
        // and if_name, policies present, and an action in the first policy. Only that first policy
        // is used, and an empty list throws IndexOutOfBoundsException.
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        if (apply_if == null) {
            log.warn("apply_if in addQos is null");
            throw new RestControllerException("apply_if in addQos is null");
        }
        String tunnel_id = apply_if.get("tunnel_id");
        String if_name = apply_if.get("if_name");
        if (tunnel_id == null && if_name == null) {
            log.warn("tunnel_id and if_name in addQos is null");
            throw new RestControllerException("tunnel_id and if_name in addQos is null");
        }
        if (policies == null) {
            log.warn("policies in addQos is null");
            throw new RestControllerException("policies in addQos is null");
        }
        Map<String, Object> action = (Map<String,Object>) policies.get(0).get("action");
        if (action == null) {
            log.warn("action is null");
            throw new RestControllerException("action is null");

        }

        // Without a tunnel the limit applies to the named interface, which the earlier check
        // guarantees is non-null here.
        if (tunnel_id == null) {

            String dir = apply_if.get("dir");
            Map<String, Object> traffic_control = (Map<String, Object>) action.get("traffic_ctrl");
            if (traffic_control == null) {
                log.warn("traffic_control in addQos is null");
                throw new RestControllerException("traffic_control in addQos is null");
            }

            Integer cir = (Integer) traffic_control.get("cir");
            // The interface cir must be 0 to 1000 inclusive, per the message in Mbps. The same
            // value is passed for both rate arguments, so cir 200 stores 200 twice.
            if (cir == null || cir > 1000 || cir <0) {
                log.warn("cir must be in [0-1000 Mbps]");
                throw new RestControllerException("cir must be in [0-1000 Mbps]");
            }
            // The limit is stored before the command is built; the builder gets only uuid and
            // interface name.
            db.cfgInterfaceLimit(uuid, if_name, cir, cir);
            CfgInterfaceCarCmd cli = cs.getCfgInterfaceCarCmd(uuid, if_name);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());

        } else {
            // With a tunnel, the tunnel id must map to a tenant; the DSCP and rate limit below
            // both apply to that tenant.
            String tenant = db.getTenantid(tunnel_id);
            if (tenant == null) {
                log.warn("tunnelid not exist:" + tunnel_id);
                throw new RestControllerException("tunnelid not exist:" + tunnel_id);
            }

            Integer dscp = (Integer) action.get("remark_dscp");
            // A remark_dscp of 0 or none leaves the stored value unchanged, since removeQos uses 0
            // to mean cleared. A nonzero value is stored on the tenant and sent only to this CPE.
            if (dscp != null && dscp != 0) {
                db.updateL3vpnDscp(tenant, dscp);

                CfgVrfDscpCmd cli = cs.getCfgVrfDscpCmd(tenant);
                String command = cli.makeCmd();
                UdpClientUtil.sendType5ToCpe(uuid, command);
                db.addCommandLog(uuid, command.toString());
            }

            // A missing traffic_ctrl ends the call after the DSCP step rather than failing.
            Map<String, Object> traffic_control = (Map<String, Object>) action.get("traffic_ctrl");
            if (traffic_control == null) {
                return;
            }
            Integer cir = (Integer) traffic_control.get("cir");
            // The tunnel cir range is 0 to 1000000 inclusive, wider than the 0 to 1000 interface
            // range.
            if (cir==null || cir > 1000000 || cir <0) {
                log.warn("cir must be in [0-1000000]");
                throw new RestControllerException("cir must be in [0-1000000]");
            }

            L3vpnBase l3vpnBase = db.getL3vpn(tenant);
            Map<String,Object> peer =l3vpnBase.getCpePeerByVxLanTunnelid(tunnel_id);
            if(peer==null){
                log.warn("cant find a peer");
                throw new RestControllerException("cant find a peer");
            }
            peer.put("cir",cir);
            // The destination is the pair's other endpoint. Example: pair (A,B) with uuid A gives
            // dest B, and uuid B gives dest A. A uuid that matches neither also gets uuid1.
            String dest = (String) peer.get("uuid1");
            if (((String) peer.get("uuid1")).equals(uuid)) {
                dest = (String) peer.get("uuid2");
            }
            int vni = db.getL3vpn(tenant).getL3Vni();
            // The limit is recorded for this CPE only and the command goes only to uuid, so each
            // direction of a tunnel is limited by its own call.
            db.addSpeedLimit(tenant,tunnel_id,cir,uuid);
            CfgVxlanTunnelCarCmd cli1 = cs.getCfgCarCmd(uuid, dest, vni, cir, cir);
            String command = cli1.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());


        }
    }

    /**
     * 删除QOS配置
     *
     * @param uuid      设备序列化code
     * @param tunnel_id 要删除QOS的隧道
     * @param if_name   端口名称，不为空时删除端口限速
     * @param type      要删除的qos类型：remark_dscp traffic_control
     * @throws Exception
     */
    public void removeQos(String uuid, String tunnel_id, String if_name, String type) throws Exception {
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        // A non-null if_name takes precedence: the interface limit is removed and tunnel_id and
        // type are ignored.
        if (if_name != null) {
            db.noInterfaceLimit(uuid, if_name);
            NoInterfaceCarCmd cli = cs.getNoInterfaceCarCmd(if_name);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());
            return;
        }

        String tenant = db.getTenantid(tunnel_id);
        if (tenant == null) {
            log.warn("tunnelid not exist:" + tunnel_id);
            throw new RestControllerException("tunnelid not exist:" + tunnel_id);
        }
        // An unrecognised type does nothing once the tenant is found.
        if (type.equals("remark_dscp")) {
            // Resetting DSCP to 0 matches addQos, which treats 0 as no remarking.
            db.updateL3vpnDscp(tenant, 0);
            NoVrfDscpCmd cli = cs.getNoVrfDscpCmd(tenant);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());
        } else if (type.equals("traffic_control")) {
            L3vpnBase l3vpnBase = db.getL3vpn(tenant);
            Map<String,Object> peer =l3vpnBase.getCpePeerByVxLanTunnelid(tunnel_id);
            if(peer==null){
                log.warn("cant find a peer");
                throw new RestControllerException("cant find a peer");
            }
            // The destination is picked the same way as in addQos, so removal targets the same
            // direction that was configured.
            String dest = (String) peer.get("uuid1");
            if (((String) peer.get("uuid1")).equals(uuid)) {
                dest = (String) peer.get("uuid2");
            }
            int vni = db.getL3vpn(tenant).getL3Vni();

            NoVxlanTunnelCarCmd cli = cs.getNoCarCmd(uuid, dest, vni);
            String command = cli.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());

            // The speed-limit record is deleted only after the removal command has been sent.
            db.deleteSpeedLimit(tenant,tunnel_id,uuid);
        }

    }


    /**
     * cpe状态变更，fault_reset时复位CPE
     *
     * @param dev_id 设备序列化code
     * @param state  fault_reset 或 normal
     * @throws Exception
     */
    public void resetCpe(String dev_id, String state) throws Exception {
        // The "Up" check comes before the existence check.
        if (!db.getCpeState(dev_id).equals("Up")) {
            log.warn("cpe status is not Up: " + dev_id);
            throw new RestControllerException("cpe status is not Up: " + dev_id);
        }
        CpeBase cpeBase = this.getCpe(dev_id);
        if (cpeBase == null) {
            log.warn("Cpe " + dev_id + " not exists!");
            throw new RestControllerException("Cpe " + dev_id + " not exists!");
        }
        // Type 3 is what addCpe stores for input 0x30; such CPEs cannot be reset.
        if (cpeBase.getDevType() == 3) {
            log.warn("Vcpe " + dev_id + " cannot be reset!");
            throw new RestControllerException("Vcpe " + dev_id + " cannot be reset!");
        }
        // Only "fault_reset" triggers an action; "normal" and any other value return without
        // change.
        if (state.equals("fault_reset")) {
            csm.cpeReset(dev_id);
        } else if (state.equals("normal")) {
        }
    }

    /**
     * 返回CPE连接相关变量的信息
     *
     */
    public Map<String, Object> getSystemInfo(String uuid) throws Exception {
        // Result keys are named after the ConfigCpe maps they are read from, and each value is
        // that map's entry for this uuid, returned as is.
        Map<String, Object> res = new HashMap<>();
        // This reads the per-CPE entries of the connection maps kept by ConfigCpe without
        // changing them.
        res.put("ipportUuidMap", ConfigCpe.getIpportbyUuid(uuid));
        res.put("tcpIsOnMap", ConfigCpe.tcpIsOnMap.get(uuid));
        res.put("uuidCtxMap", ConfigCpe.uuidCtxMap.get(uuid));
        res.put("uuidTimestampMap", ConfigCpe.uuidTimestampMap.get(uuid));

        return res;
    }

    /**
     * 增加物理接口
     *
     * @param uuid  设备序列化code
     * @param intf     the interface
     * @throws Exception
     */
    public void addPhysicalPort(String uuid, String intf) throws Exception {
        // addInterface is called directly: no CPE state check and no device command.
        db.addInterface(uuid, intf);
    }
    /**
     * 删除物理接口
     *
     * @param uuid  设备序列化code
     * @param intf     the interface
     * @throws Exception
     */
    public void delPhysicalPort(String uuid, String intf) throws Exception {
        // delInterface is called directly with no state check and no command, unlike the VlanCfg
        // path in removeIfCfg.
        db.delInterface(uuid, intf);

    }

    /**
     * 模拟重启，将CPE置为Down
     *
     * @param uuid    设备序列化code
     * @param ipaddr  注册地址ip
     * @param gateway 网关
     */
    public void fakerestart(String uuid, String ipaddr, String gateway) throws Exception {
        // Only cpeDown is called; nothing is sent to the device and no records are written here.
        csm.cpeDown(uuid);
    }

    /**
     * 本地双隧道组网配置
     *
     * @param uuid          设备序列化code
     * @param tenant        租户名称
     * @param main_tunnel   主隧道索引ID
     * @param backup_tunnel 备份隧道索引ID
     * @param grp_num       隧道备份组号
     */
    public void addTunnelGroup(String uuid, String tenant, String main_tunnel,
                               String backup_tunnel, int grp_num) throws Exception {
        if (!db.getCpeState(uuid).equals("Up")) {
            log.warn("cpe status is not Up: " + uuid);
            throw new RestControllerException("cpe status is not Up: " + uuid);
        }
        String t1 = db.getTenantid(main_tunnel);
        String t2 = db.getTenantid(backup_tunnel);
        // Both tunnels must resolve to this tenant. tenant.equals(null) is false, so an unknown
        // tunnel id is rejected the same way as a tunnel belonging to another tenant.
        if (!(tenant.equals(t1) && tenant.equals(t2))) {
            log.warn("tunnel not used by tenant");
            throw new RestControllerException("tunnel not used by tenant");

        }

        // A group with the same number on this CPE is removed from device and record first, so the
        // new main and backup pair replaces it.
        Map<String, Object> tg = db.getTunnelGroupByNum(uuid, grp_num);
        if (tg != null) {
            NoVxlanTunnelGroupCmd noVxlanTunnelGroupCmd = cs.getNoVxlanTunnelGroupCmd(grp_num);
            String command = noVxlanTunnelGroupCmd.makeCmd();
            UdpClientUtil.sendType5ToCpe(uuid, command);
            db.addCommandLog(uuid, command.toString());

            db.deleteTunnelGroup(uuid, grp_num);
        }

        // The group is stored before the command is built; the builder gets only uuid and group
        // number.
        db.addTunnelGroup(uuid, grp_num, tenant, main_tunnel, backup_tunnel);
        CfgVxlanTunnelGroupCmd tunnelGroupCmd = cs.getVxlanTunnelGroupCmd(uuid, grp_num);
        String command = tunnelGroupCmd.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid, command);
        db.addCommandLog(uuid, command.toString());

    }

    /**
     * 本地双隧道组网配置删除
     *
     * @param uuid   设备序列化code
     * @param tenant   租户名称
     * @param grp_num 隧道备份组号
     */
    public void removeTunnelGroup(String uuid, String tenant, int grp_num) throws Exception {
        // No CPE state check is made here. A missing CPE conf is rejected, while a missing group
        // returns silently.
        CpeConf cpeConf = db.getCpeConf(uuid);
        if (cpeConf == null) {
            log.warn("tenant not exist");
            throw new RestControllerException("tenant not exist");
        }
        Map<String, Object> tunnel_group = cpeConf.getTunnelGroup(grp_num);
        if (tunnel_group == null) {
            log.info("tunnel_group not exist:" + grp_num);
            return;
        }
        String mainTunnelid = (String) tunnel_group.get("mainVxlanTunnelId");
        String backupTunnelid = (String) tunnel_group.get("backupVxlanTunnelId");

        // The removal command is sent before the group record is deleted.
        NoVxlanTunnelGroupCmd noVxlanTunnelGroupCmd = cs.getNoVxlanTunnelGroupCmd(grp_num);
        String command = noVxlanTunnelGroupCmd.makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid, command);
        db.addCommandLog(uuid, command.toString());

        db.deleteTunnelGroup(uuid, grp_num);
    }
    /**
     * 写入CPE
     *
     * @param uuid   设备序列化code
     */
    public void writeCpe(String uuid) throws Exception {

        if(!db.getCpeState(uuid).equals("Up")){
            log.warn("cpe status is not Up: "+uuid);
            throw new RestControllerException("cpe status is not Up: "+uuid);
        }

        // The write command is built directly, with no CPE-specific data; only the "Up" check and
        // the target uuid vary.
        String command = new WriteCmd().makeCmd();
        UdpClientUtil.sendType5ToCpe(uuid,command);
        db.addCommandLog(uuid,command.toString());
    }




}

/*
 * Builds the command objects that a caller sends to CPE devices as CLI configuration. Each public
 * method takes tenant names, device uuids or interface names, reads any missing values from
 * DbService or the repositories, and returns a new Cfg or No command without keeping state between
 * calls. Cfg and No methods come in pairs, and the No form usually needs fewer looked-up values.
 * Point-to-point commands look up the WAN address twice with the uuids swapped, once for the local
 * end and once for the far end. VNI and peer data come from the L2VPN record, then the L3VPN
 * record, for the same tenant name.
 */
package org.lordazo.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lordazo.clicommand.CfgBgpNeighborCmd;
import org.lordazo.clicommand.CfgConfFileCopyCmd;
import org.lordazo.clicommand.CfgConfFileRemoveCmd;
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
import org.lordazo.clicommand.CfgRestartCmd;
import org.lordazo.clicommand.CfgSnmpAgentCmd;
import org.lordazo.clicommand.CfgSubInterfaceCmd;
import org.lordazo.clicommand.CfgTrafficMonitorCmd;
import org.lordazo.clicommand.CfgVrfCmd;
import org.lordazo.clicommand.CfgVrfDscpCmd;
import org.lordazo.clicommand.CfgVrfInternetRoutesCmd;
import org.lordazo.clicommand.CfgVrfRedistributeToBgpCmd;
import org.lordazo.clicommand.CfgVrfStaticRoutesCmd;
import org.lordazo.clicommand.CfgVxlanBfdCmd;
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
import org.lordazo.clicommand.NoTrafficMonitorCmd;
import org.lordazo.clicommand.NoVrfCmd;
import org.lordazo.clicommand.NoVrfDscpCmd;
import org.lordazo.clicommand.NoVrfInternetRoutesCmd;
import org.lordazo.clicommand.NoVxlanBfdCmd;
import org.lordazo.clicommand.NoVxlanTunnelBfdCmd;
import org.lordazo.clicommand.NoVxlanTunnelCarCmd;
import org.lordazo.clicommand.NoVxlanTunnelGroupCmd;
import org.lordazo.db.CpeBase;
import org.lordazo.db.CpeBaseRepository;
import org.lordazo.db.CpeConf;
import org.lordazo.db.CpeConfRepository;
import org.lordazo.db.IpsecCpePeer;
import org.lordazo.db.L2vpnBaseRepository;
import org.lordazo.db.L3vpnBase;
import org.lordazo.db.L3vpnBaseRepository;
import org.lordazo.db.L3vpnCpeConfRepository;
import org.lordazo.util.RestControllerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
/**
 * This class provides services to assemble rest cli command
 */
public class CliAssembleService {
    /**
     * Gives WAN addresses and interfaces between two devices, per-interface configuration maps,
     * IPsec peer records and uplink data; most builders depend on it.
     */
    @Autowired
    private DbService db;

    /**
     * Supplies per-device base data such as the local AS number and uplink address and next hop.
     */
    @Autowired
    private CpeBaseRepository cpeBaseRepository;

    /**
     * Finds the L3VPN record for a tenant, which holds the L3 VNI, DSCP value and the per-pair
     * peer maps with CIR and BFD discriminators.
     */
    @Autowired
    private L3vpnBaseRepository l3vpnBaseRepository;

    /**
     * Finds a tenant's per-device static and internet route lists, read by the VRF route builders.
     */
    @Autowired
    private L3vpnCpeConfRepository l3vpnCpeConfRepository;

    /**
     * Finds the L2VPN record for a tenant; the tunnel CAR and BFD builders check it before the
     * L3VPN record.
     */
    @Autowired
    private L2vpnBaseRepository l2vpnBaseRepository;

    /**
     * Gives per-device interface configuration and tunnel group maps, keyed by device uuid.
     */
    @Autowired
    private CpeConfRepository cpeConfRepository;

    /**
     * Used only to log failed lookups and the addresses chosen for BGP neighbor commands.
     */
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * This function is used to generate the command that removes the
     * configuration file.
     */
    public CfgConfFileRemoveCmd getCfgConfFileRemoveCmd() {
        return new CfgConfFileRemoveCmd();
    }

    /**
     * This function is used to generate the command 'cfg copy system_file
     * system_file'.
     */
    public CfgConfFileCopyCmd getCfgConfFileCopyCmd() {
        return new CfgConfFileCopyCmd();
    }

    /**
     * This function is used to generate the command 'cfg restart try without
     * save'.
     */
    public CfgRestartCmd getCfgRestartCmd() {
        return new CfgRestartCmd();
    }

    /**
     * This function is used to generate the command 'interface [interface_name]
     * ip address [ipaddr]'.
     */
    public CfgInterfaceIpCmd getCfgInterfaceIpCmd(String uuid, String interfaceName) {
        // The interface map must exist for this uuid and name, or the get call throws before the
        // command is built.
        String ipaddr = (String)db.getCpeInterfaceConf(uuid, interfaceName).get("ipaddr");
        return new CfgInterfaceIpCmd(interfaceName, ipaddr);
    }

    /**
     * This function is used to generate the command 'no interface [interface_name]
     * ip address [ipaddr]'.
     */
    public NoInterfaceIpCmd getNoInterfaceIpCmd(String uuid, String interfaceName) {
        // Only the interface name is needed to remove the address, so the uuid is ignored.
        return new NoInterfaceIpCmd(interfaceName);
    }

    /**
     * This function is used to generate the command 'interface [interface_name]
     * rate-limit acl [aclRuleNumber] [aclRuleParas]'.
     */
    public CfgInterfaceAclCmd getCfgInterfaceAclCmd(String uuid, String interfaceName) {
        // The stored rule list is passed to the command unchanged; its elements are maps of rule
        // fields as the ACL command reads them.
        List<Map<String, Object>> aclRules = (List<Map<String, Object>>) db.getCpeInterfaceConf(uuid,
                interfaceName).get("aclRules");
        return new CfgInterfaceAclCmd(interfaceName, aclRules);
    }

    /**
     * This function is used to generate the command 'no interface [interface_name]
     * rate-limit acl [aclRuleNumber] [aclRuleParas]'.
     */
    public NoInterfaceAclCmd getNoInterfaceAclCmd(String uuid, String interfaceName) {
        List<Map<String, Object>> aclRules = (List<Map<String, Object>>) db.getCpeInterfaceConf(uuid,
                interfaceName).get("aclRules");
        // Only the number of stored rules reaches the removal command, so the list must still be
        // stored when this runs; e.g. three stored rules give a count of 3.
        return new NoInterfaceAclCmd(interfaceName, aclRules.size());
    }

    /**
     * This function is used to generate the command 'no subinterface
     * [subinterface_name]'.
     */
    public NoSubInterfaceCmd getNoSubInterfaceCmd(String interface_name) {
        return new NoSubInterfaceCmd(interface_name);
    }

    /**
     * The VRF named after the tenant is redistributed into the BGP instance whose AS number is the
     * device's local AS.
     */
    public CfgVrfRedistributeToBgpCmd getCfgVrfRedistributeToBgpCmd(String l3vpnTenant, String uuid) {
        int as = cpeBaseRepository.findByUuid(uuid).getLocalAs();
        return new CfgVrfRedistributeToBgpCmd(l3vpnTenant, as);
    }

    public CfgVxlanTunnelCarCmd getCfgCarCmd(String source, String dest, int vni, int incir, int outcir)
            throws Exception {
        // Looks up the addresses in both directions: (source, dest) gives the local tunnel end and
        // (dest, source) the remote end.
        String sip = db.getWanAddress(source, dest);
        String dip = db.getWanAddress(dest, source);
        return new CfgVxlanTunnelCarCmd(sip, dip, vni, incir, outcir);
    }

    public NoVxlanTunnelCarCmd getNoCarCmd(String source, String dest, int vni) throws Exception {
        String sip = db.getWanAddress(source, dest);
        String dip = db.getWanAddress(dest, source);
        return new NoVxlanTunnelCarCmd(sip, dip, vni);
    }

    /**
     * Builds from the rules given by the caller rather than from stored configuration; cpeId is
     * unused.
     */
    public CfgInterfaceAclCmd getAddACLCommand(String cpeId, String interfaceId, List<Map<String, Object>> aclRules)
            throws Exception {
        return new CfgInterfaceAclCmd(interfaceId, aclRules);
    }

    /**
     * Takes the rule count directly, unlike getNoInterfaceAclCmd, which counts the stored rules.
     */
    public NoInterfaceAclCmd getDelACLCommand(String cpeId, String interfaceId, int aclRuleNum) throws Exception {
        return new NoInterfaceAclCmd(interfaceId, aclRuleNum);
    }

    /**
     * The caller supplies the address; nothing is read from storage and uuid is unused.
     */
    public CfgInterfaceIpCmd getAddIntfIpCommand(String uuid, String interfaceName, String ipaddr) throws Exception {
        return new CfgInterfaceIpCmd(interfaceName, ipaddr);
    }

    public NoInterfaceIpCmd getNoIntfIpCommand(String uuid, String interfaceName) throws Exception {
        return new NoInterfaceIpCmd(interfaceName);
    }

    /**
     * Derives every IPsec and IKE object name from one peer id, so one pair of devices maps to one
     * set of names on the device.
     */
    public CfgIpsecCmd getCfgIpsecCmd(String sourceUuid, String destinationUuid) throws Exception {
        String wanInterfaceName = db.getWanInterface(sourceUuid, destinationUuid);
        String sourceIp = db.getWanAddress(sourceUuid, destinationUuid);
        String sourceIpPrefix = "255.255.255.255";
        String destinationIp = db.getWanAddress(destinationUuid, sourceUuid);
        String destinationIpPrefix = "255.255.255.255";

        // The peer record for this pair supplies the id, the role of each side, the IKE password
        // and the encryption flag.
        IpsecCpePeer ipsecCpePeer = db.getIpsecCpePeerByUuid(sourceUuid, destinationUuid);
        int ipsecCpePeerId = ipsecCpePeer.getIpsecPeerId();

        int sourceRole = ipsecCpePeer.getRoleByUuid(sourceUuid);
        int destinationRole = ipsecCpePeer.getRoleByUuid(destinationUuid);
        // the source role decides whether the ike side is passive
        String passive = "";
        // For role 0 the answer depends on which slot the source fills in the peer record: uuid1
        // gives "on" and uuid2 gives "off". Any role other than 0, 16 or 17 leaves passive empty.
        if (sourceRole == 0) {
            if (sourceUuid.equals(ipsecCpePeer.getUuid1())) {
                passive = "on";
            }
            if (sourceUuid.equals(ipsecCpePeer.getUuid2())) {
                passive = "off";
            }
        } else if (sourceRole == 16) {
            passive = "on";
        } else if (sourceRole == 17) {
            passive = "off";
        }
        String isEncrypted = ipsecCpePeer.getIsEncrypted();
        String ipsecPolicyName = String.valueOf(ipsecCpePeerId);
        String ikePassword = ipsecCpePeer.getIkePassword();
        String ipsecProposalName = String.valueOf(ipsecCpePeerId);
        int ipsecPolicyNumber = ipsecCpePeerId;
        String ikeProposalName = String.valueOf(ipsecCpePeerId);
        String ikePeerName = String.valueOf(ipsecCpePeerId);
        // The ACL number is the peer id plus 3000; e.g. peer id 5 gives names "5" and ACL 3005.
        int aclNumber = ipsecCpePeerId + 3000;

        String cpe_wan_ip = "";
        // Only for these four device types is the device's uplink address passed on; for others
        // the command gets an empty string.
        if ((db.getCpe(sourceUuid).getDevType() == 17) || (db.getCpe(sourceUuid).getDevType() == 33)
                || (db.getCpe(sourceUuid).getDevType() == 16) || (db.getCpe(sourceUuid).getDevType() == 32)) {
            cpe_wan_ip = db.getCpeUplinkIpaddr(sourceUuid);
        }
        return new CfgIpsecCmd(wanInterfaceName, sourceIp, sourceIpPrefix, sourceRole, destinationIp,
                destinationIpPrefix, destinationRole, ipsecPolicyName, ikePassword, ipsecProposalName, ikeProposalName,
                ikePeerName, ipsecPolicyNumber, aclNumber, passive, isEncrypted, cpe_wan_ip);
    }

    /**
     * Same as the two-uuid overload, but the caller gives the roles, passive flag and encryption
     * flag instead of taking them from the peer record; tenant is unused.
     */
    public CfgIpsecCmd getCfgIpsecCmd(String tenant, String sourceUuid, int sourceRole, String destinationUuid, int destinationRole, String passive, String isEncrypted) throws Exception {
        String wanInterfaceName = db.getWanInterface(sourceUuid, destinationUuid);
        String sourceIp = db.getWanAddress(sourceUuid, destinationUuid);
        String sourceIpPrefix = "255.255.255.255";
        String destinationIp = db.getWanAddress(destinationUuid, sourceUuid);
        String destinationIpPrefix = "255.255.255.255";

        // The peer record is still needed here for the id that names the objects and for the IKE
        // password.
        IpsecCpePeer ipsecCpePeer = db.getIpsecCpePeerByUuid(sourceUuid, destinationUuid);
        int ipsecCpePeerId = ipsecCpePeer.getIpsecPeerId();

        String ipsecPolicyName = String.valueOf(ipsecCpePeerId);
        String ikePassword = ipsecCpePeer.getIkePassword();
        String ipsecProposalName = String.valueOf(ipsecCpePeerId);
        int ipsecPolicyNumber = ipsecCpePeerId;
        String ikeProposalName = String.valueOf(ipsecCpePeerId);
        String ikePeerName = String.valueOf(ipsecCpePeerId);
        int aclNumber = ipsecCpePeerId + 3000;

        // Same device-type rule as the other overload: only the four listed types get the uplink
        // address.
        String cpe_wan_ip="";
        if ((db.getCpe(sourceUuid).getDevType() == 17) || (db.getCpe(sourceUuid).getDevType() == 33)
            || (db.getCpe(sourceUuid).getDevType() == 16) || (db.getCpe(sourceUuid).getDevType() == 32)) {
            cpe_wan_ip = db.getCpeUplinkIpaddr(sourceUuid);
        }

        return new CfgIpsecCmd(wanInterfaceName, sourceIp, sourceIpPrefix, sourceRole, destinationIp,
                destinationIpPrefix, destinationRole, ipsecPolicyName, ikePassword, ipsecProposalName, ikeProposalName,
                ikePeerName, ipsecPolicyNumber, aclNumber, passive, isEncrypted,cpe_wan_ip);
    }

    /**
     * Rebuilds the same object names and ACL number as getCfgIpsecCmd so the removal matches what
     * was created; e.g. peer id 5 again gives ACL 3005.
     */
    public NoIpsecCmd getNoIpsecCmd(String sourceUuid, String destinationUuid) throws Exception {
        String wanInterfaceName = db.getWanInterface(sourceUuid, destinationUuid);
        String sourceIp = db.getWanAddress(sourceUuid, destinationUuid);
        String sourceIpPrefix = "255.255.255.255";
        String destinationIp = db.getWanAddress(destinationUuid, sourceUuid);
        String destinationIpPrefix = "255.255.255.255";
        int ipsecCpePeerId = db.getIpsecCpePeerByUuid(sourceUuid, destinationUuid).getIpsecPeerId();
        String ipsecPolicyName = String.valueOf(ipsecCpePeerId);
        // The password field of the removal command is given the peer id text, not the stored IKE
        // password.
        String ikePassword = String.valueOf(ipsecCpePeerId);
        String ipsecProposalName = String.valueOf(ipsecCpePeerId);
        int ipsecPolicyNumber = ipsecCpePeerId;
        String ikeProposalName = String.valueOf(ipsecCpePeerId);
        String ikePeerName = String.valueOf(ipsecCpePeerId);
        int aclNumber = ipsecCpePeerId + 3000;

        return new NoIpsecCmd(wanInterfaceName, sourceIp, sourceIpPrefix, destinationIp, destinationIpPrefix,
                ipsecPolicyName, ikePassword, ipsecProposalName, ikeProposalName, ikePeerName, ipsecPolicyNumber,
                aclNumber);
    }

    /**
     * Both lookups must find a record; a tenant with no L3VPN or an unknown uuid makes the getter
     * call throw.
     */
    public CfgVrfCmd getCfgVrfCmd(String l3vpnTenant, String uuid) {
        int vni = l3vpnBaseRepository.findByTenant(l3vpnTenant).getL3Vni();
        int as = cpeBaseRepository.findByUuid(uuid).getLocalAs();
        return new CfgVrfCmd(l3vpnTenant, as, vni);
    }

    /**
     * Uses the fixed AS 65000 instead of looking up a device, for callers that know only the VRF
     * name and VNI.
     */
    public CfgVrfCmd getCfgVrfCmd(String vrfName, int vni) {
        return new CfgVrfCmd(vrfName, 65000, vni);
    }

    public NoVrfCmd getNoVrfCmd(String l3vpnTenant, String uuid) {
        return new NoVrfCmd(l3vpnTenant);
    }

    public CfgInterfaceVrfDhcpCmd getCfgInterfaceVrfDhcpCmd(String tenant, String uuid, String interfaceName) {
        // The DHCP pool values come from the stored interface map; any of the three keys that is
        // absent is passed on as null.
        Map<String, Object> interfaceConf = cpeConfRepository.findByUuid(uuid).getInterfaceConf(interfaceName);
        String ipv4Net = (String) interfaceConf.get("ipv4Net");
        String defaultGateway = (String) interfaceConf.get("defaultGateway");
        String dnsServer = (String) interfaceConf.get("dnsServer");
        return new CfgInterfaceVrfDhcpCmd(tenant, interfaceName, ipv4Net, defaultGateway, dnsServer);
    }

    public CfgInterfaceVrfCmd getCfgInterfaceVrfCmd(String l3vpnTenant, String interfaceName) {
        return new CfgInterfaceVrfCmd(l3vpnTenant, interfaceName);
    }

    /**
     * The default gateway is given by the caller here, not read from stored interface
     * configuration.
     */
    public NoInterfaceVrfDhcpCmd getNoDhcpCmd(String tenant, String interfaceName, String defaultGateway) {
        return new NoInterfaceVrfDhcpCmd(tenant, interfaceName, defaultGateway);
    }

    public NoInterfaceVrfCmd getNoInterfaceVrfCmd(String l3vpnTenant, String interfaceName) {
        return new NoInterfaceVrfCmd(l3vpnTenant, interfaceName);
    }

    public CfgVrfDscpCmd getCfgVrfDscpCmd(String l3vpnTenant) {
        // The DSCP value comes from the tenant's L3VPN record, which must exist.
        L3vpnBase l3vpn = l3vpnBaseRepository.findByTenant(l3vpnTenant);
        return new CfgVrfDscpCmd(l3vpnTenant, l3vpn.getDscp());
    }

    public NoVrfDscpCmd getNoVrfDscpCmd(String tenant) {
        return new NoVrfDscpCmd(tenant);
    }

    /**
     * Logs and rethrows the same exception, so callers still see its original type.
     */
    public CfgSnmpAgentCmd getCfgSnmpAgentCmd(String uuid)throws Exception {
        try {
            String uplinkIpaddr = db.getCpeUplinkIpaddr(uuid);
            return new CfgSnmpAgentCmd(uplinkIpaddr);
        }
        catch(Exception e) {
            log.warn(e.toString());
            throw e;
        }
    }

    public CfgVrfStaticRoutesCmd getCfgVrfStaticRoutesCmd(String tenant, String uuid) throws Exception {
        try {
            // Takes only the routes stored for this device under the tenant; a missing tenant
            // record throws inside the try.
            List<Map<String, String>> staticRoutes = l3vpnCpeConfRepository.findByTenant(tenant).getStaticRoutes(uuid);

            return new CfgVrfStaticRoutesCmd(staticRoutes, tenant);
        }
        catch(Exception e) {
            log.warn(e.toString());
            // Rethrows as a plain Exception whose message is the original's toString, so callers
            // cannot catch the original type.
            throw new Exception(e.toString());
        }
    }

    public CfgVrfInternetRoutesCmd getCfgVrfInternetRoutesCmd(String tenant, String uuid) throws Exception {
        try {
            // This empty list is replaced by the repository result on the next line, so a null
            // from getInternetRoutes reaches the command as null.
            List<Map<String, String>> downStreamRoutes = new ArrayList<>();
            downStreamRoutes = l3vpnCpeConfRepository.findByTenant(tenant).getInternetRoutes(uuid);
            // Internet routes in the VRF point at the device's uplink next hop.
            String uplinkNexthop = db.getCpeUplinkNexthop(uuid);

            return new CfgVrfInternetRoutesCmd(tenant, downStreamRoutes, uplinkNexthop);
        }
        catch(Exception e) {
            log.warn(e.toString());
            throw new Exception(e.toString());
        }
    }

    public NoVrfInternetRoutesCmd getNoVrfInternetRoutesCmd(String tenant, String uuid) throws Exception {
        try {
            List<Map<String, String>> downStreamRoutes = new ArrayList<>();
            // Reads the same route list and next hop as the Cfg form so the removal mirrors what
            // was set.
            downStreamRoutes = l3vpnCpeConfRepository.findByTenant(tenant).getInternetRoutes(uuid);
            String uplinkNexthop = db.getCpeUplinkNexthop(uuid);

            return new NoVrfInternetRoutesCmd(tenant, downStreamRoutes, uplinkNexthop);
        }
        catch(Exception e) {
            log.warn(e.toString());
            throw new Exception(e.toString());
        }
    }

    public CfgVxlanTunnelCarCmd getCfgVxlanTunnelCarCmd(String tenant, String sourceUuid, String destinationUuid)
            throws Exception {
        // WAN addresses are resolved before the tenant is checked, so a pair without a WAN path
        // fails even for an unknown tenant.
        String sourceIp = db.getWanAddress(sourceUuid, destinationUuid);
        String destinationIp = db.getWanAddress(destinationUuid, sourceUuid);
        int vni = 0;
        int inCir = 0;
        int outCir = 0;
        // If neither an L2VPN nor an L3VPN exists for the tenant, the command goes out with VNI 0
        // and both limits 0.
        if (l2vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l2vpnBaseRepository.findByTenant(tenant).getL2Vni();
            Map<String, Object> cpePeer = l2vpnBaseRepository.findByTenant(tenant).getCpePeer(sourceUuid, destinationUuid);
            // The peer map stores one CIR per side; the side is chosen by whether the source is
            // uuid1 or uuid2, and that value fills both inbound and outbound limits.
            if (sourceUuid.equals(cpePeer.get("uuid1").toString())) {
                inCir = (int)cpePeer.get("cir1");
                outCir = (int)cpePeer.get("cir1");
            }
            if (sourceUuid.equals(cpePeer.get("uuid2").toString())) {
                inCir = (int)cpePeer.get("cir2");
                outCir = (int)cpePeer.get("cir2");
            }
        }
        // Checked after L2VPN, so if both exist for one tenant name the L3VPN VNI and CIR
        // overwrite the L2VPN values.
        if (l3vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l3vpnBaseRepository.findByTenant(tenant).getL3Vni();
            // This peer lookup must return a map for the pair, since its keys are read without a
            // null check.
            Map<String, Object> cpePeer = l3vpnBaseRepository.findByTenant(tenant).getCpePeer(sourceUuid, destinationUuid);
            if (sourceUuid.equals(cpePeer.get("uuid1").toString())) {
                inCir = (int)cpePeer.get("cir1");
                outCir = (int)cpePeer.get("cir1");
            }
            if (sourceUuid.equals(cpePeer.get("uuid2").toString())) {
                inCir = (int)cpePeer.get("cir2");
                outCir = (int)cpePeer.get("cir2");
            }
        }

        return new CfgVxlanTunnelCarCmd(sourceIp, destinationIp, vni, inCir, outCir);
    }

    public NoVxlanTunnelCarCmd getNoVxlanTunnelCarCmd(String tenant, String sourceUuid, String destinationUuid)
            throws Exception {
        String sourceIp = db.getWanAddress(sourceUuid, destinationUuid);
        String destinationIp = db.getWanAddress(destinationUuid, sourceUuid);
        int vni = 0;
        // Same precedence as the Cfg form: an L3VPN VNI replaces an L2VPN VNI, and with neither
        // the VNI stays 0.
        if (l2vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l2vpnBaseRepository.findByTenant(tenant).getL2Vni();
        }
        if (l3vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l3vpnBaseRepository.findByTenant(tenant).getL3Vni();
        }
        return new NoVxlanTunnelCarCmd(sourceIp, destinationIp, vni);
    }

    /**
     * The neighbor address is the peer's WAN address toward this device, so both ends of a pair
     * peer over the same WAN link.
     */
    public CfgBgpNeighborCmd getCfgBgpNeighborCmd(String sourceUuid, String neighborUuid) throws Exception {
        String sourceIp = db.getWanAddress(sourceUuid, neighborUuid);
        int localAs = db.getCpe(sourceUuid).getLocalAs();
        String neighborIp = db.getWanAddress(neighborUuid, sourceUuid);
        log.info("getCfgBgpNeighborCmd:" + sourceIp + ", " + localAs + ", " + neighborIp);
        return new CfgBgpNeighborCmd(localAs, sourceIp, neighborIp);
    }

    public NoBgpNeighborCmd getNoBgpNeighborCmd(String sourceUuid, String neighborUuid) throws Exception {
        String sourceIp = db.getWanAddress(sourceUuid, neighborUuid);
        int localAs = db.getCpe(sourceUuid).getLocalAs();
        String neighborIp = db.getWanAddress(neighborUuid, sourceUuid);
        log.info("getNoBgpNeighborCmd:" + sourceIp + ", " + localAs + ", " + neighborIp);
        // The removal command needs only the local AS and the neighbor address; the source address
        // is only logged.
        return new NoBgpNeighborCmd(localAs, neighborIp);
    }

    public CreateStaticRoutesCommand getCreateStaticRoutesCommand(String cpeId, List<Map<String, String>> staticRoutes,
            String vrfName, List<Map<String, String>> internetRoutes) throws Exception {
        // Both uplink values are read from the repository record; an unknown cpeId makes these
        // calls throw.
        String sourceUplinkIpaddr = cpeBaseRepository.findByUuid(cpeId).getUplinkIpaddr();
        String sourceUplinkNexthop = cpeBaseRepository.findByUuid(cpeId).getUplinkNexthop();
        return new CreateStaticRoutesCommand(sourceUplinkIpaddr, sourceUplinkNexthop, staticRoutes, vrfName,
                internetRoutes);
    }

    public DeleteStaticRoutesCommand getDeleteStaticRoutesCommand(String cpeid, List<Map<String, String>> routes,
            String vrfname, List<Map<String, String>> internetroutes) throws Exception {
        String source_ip = cpeBaseRepository.findByUuid(cpeid).getUplinkIpaddr();
        String uplink_next_hop = cpeBaseRepository.findByUuid(cpeid).getUplinkNexthop();

        // Checks whether the tenant still lists internet routes for this device.
        List<Map<String, String>> irts = db.getL3vpnInternetRoutes(vrfname, cpeid);
        boolean deleteUplinkInternetRoutesFlag = true;
        // The uplink internet routes are removed only when that list is null or empty; any
        // remaining entry keeps them.
        if (irts != null && !irts.isEmpty())
            deleteUplinkInternetRoutesFlag = false;

        return new DeleteStaticRoutesCommand(source_ip, uplink_next_hop, routes, vrfname, internetroutes,
                deleteUplinkInternetRoutesFlag);
    }

    public CfgNveIpCmd getCfgNveIpCmd(String uuid) {
        CpeBase cpeBase=db.getCpe(uuid);
        int devtype=cpeBase.getDevType();
        // The uplink address is the default NVE source address.
        String ip=cpeBaseRepository.findByUuid(uuid).getUplinkIpaddr();

        // For device types 17 and 33 the loopback address replaces the uplink address as the NVE
        // source.
        if ((devtype==17)||(devtype==33))
        {
            ip=cpeBase.getLoopbackip();
        }

        return new CfgNveIpCmd(ip);
    }

    /**
     * This function is used to generate the command 'traffic-monitor statistic ip'.
     */
    public CfgTrafficMonitorCmd getCfgTrafficMonitorCmd(String uuid) {
        // The command takes no parameters, so uuid is unused.
        return new CfgTrafficMonitorCmd();
    }

    public NoTrafficMonitorCmd getNoTrafficMonitorCmd(String uuid) {
        return new NoTrafficMonitorCmd();
    }

    /**
     * The BFD discriminators are kept per side in the peer map; uuid1 here is the local device and
     * is matched against the map's uuid1 or uuid2 slot.
     */
    public CfgVxlanBfdCmd getCfgVxlanBfdCmd(String tenant, String uuid1, String uuid2) throws Exception {
        String sourceIp = db.getWanAddress(uuid1, uuid2);
        String destinationIp = db.getWanAddress(uuid2, uuid1);
        int vni = 0;
        int sourceBfdDisc = 0;
        int destinationBfdDisc = 0;

        if (l2vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l2vpnBaseRepository.findByTenant(tenant).getL2Vni();

            Map<String, Object> cpePeer = l2vpnBaseRepository.findByTenant(tenant).getCpePeer(uuid1, uuid2);
            // If the local device is the map's uuid1, bfdDisc1 is local and bfdDisc2 remote; if it
            // is uuid2 they are swapped. If neither matches, both stay 0.
            if (uuid1.equals(cpePeer.get("uuid1").toString())) {
                sourceBfdDisc = (int) cpePeer.get("bfdDisc1");
                destinationBfdDisc = (int) cpePeer.get("bfdDisc2");
            }
            if (uuid1.equals(cpePeer.get("uuid2").toString())) {
                sourceBfdDisc = (int) cpePeer.get("bfdDisc2");
                destinationBfdDisc = (int) cpePeer.get("bfdDisc1");
            }
        }

        // As with the CAR builder, an L3VPN record overrides values already taken from an L2VPN of
        // the same tenant name.
        if (l3vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l3vpnBaseRepository.findByTenant(tenant).getL3Vni();

            Map<String, Object> cpePeer = l3vpnBaseRepository.findByTenant(tenant).getCpePeer(uuid1, uuid2);
            if (uuid1.equals(cpePeer.get("uuid1").toString())) {
                sourceBfdDisc = (int) cpePeer.get("bfdDisc1");
                destinationBfdDisc = (int) cpePeer.get("bfdDisc2");
            }
            if (uuid1.equals(cpePeer.get("uuid2").toString())) {
                sourceBfdDisc = (int) cpePeer.get("bfdDisc2");
                destinationBfdDisc = (int) cpePeer.get("bfdDisc1");
            }
        }

        return new CfgVxlanBfdCmd(sourceIp, destinationIp, vni, sourceBfdDisc, destinationBfdDisc);
    }

    public NoVxlanBfdCmd getNoVxlanBfdCmd(String tenant, String uuid1, String uuid2) throws Exception {
        String sourceIp = db.getWanAddress(uuid1, uuid2);
        String destinationIp = db.getWanAddress(uuid2, uuid1);
        int vni = 0;

        // Only the VNI is needed for removal; it stays 0 if the tenant has neither kind of VPN.
        if (l2vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l2vpnBaseRepository.findByTenant(tenant).getL2Vni();
        }

        if (l3vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l3vpnBaseRepository.findByTenant(tenant).getL3Vni();
        }

        return new NoVxlanBfdCmd(sourceIp, destinationIp, vni);
    }

    /**
     * Only the group number is used; uuid is ignored.
     */
    public NoVxlanTunnelGroupCmd getNoVxlanTunnelGroupCmd(String uuid, int tunnelGroupNum) {
        return new NoVxlanTunnelGroupCmd(tunnelGroupNum);
    }

    public CfgVxlanTunnelGroupCmd getCfgVxlanTunnelGroupCmd(String uuid, int tunnelGroupNum) throws Exception {
        // The stored group must exist and hold tenant, mainVxlanTunnelId and backupVxlanTunnelId,
        // since each is read with toString and would throw if absent.
        Map<String, Object> tunnelGroup = cpeConfRepository.findByUuid(uuid).getTunnelGroup(tunnelGroupNum);

        String tenant = tunnelGroup.get("tenant").toString();

        String mainVxlanTunnelId = tunnelGroup.get("mainVxlanTunnelId").toString();
        String backupVxlanTunnelId = tunnelGroup.get("backupVxlanTunnelId").toString();

        int vni = 0;
        // Only L3VPN tenants are accepted here; an unknown tenant throws a plain Exception.
        if (l3vpnBaseRepository.findByTenant(tenant) != null) {
            vni = l3vpnBaseRepository.findByTenant(tenant).getL3Vni();
        } else {
            throw new Exception("cant find tenant");
        }

        Map<String, Object> cpePeer = db.getL3vpn(tenant).getCpePeerByVxLanTunnelid(mainVxlanTunnelId);
        if (cpePeer == null) {
            throw new RestControllerException("vxlan tunnelid not exit: " + mainVxlanTunnelId);
        }
        // The far end of the main tunnel is whichever peer slot is not this device; e.g. if uuid
        // matches uuid1, uuid2 is the far end.
        String dst1Uuid = uuid.equals((String) cpePeer.get("uuid1")) ? (String) cpePeer.get("uuid2")
                : (String) cpePeer.get("uuid1");
        String srcip1 = db.getWanAddress(uuid, dst1Uuid);
        String dstip1 = db.getWanAddress(dst1Uuid, uuid);

        // The backup tunnel is resolved the same way, giving a second source and destination pair
        // for the group.
        cpePeer = db.getL3vpn(tenant).getCpePeerByVxLanTunnelid(backupVxlanTunnelId);
        if (cpePeer == null) {
            throw new RestControllerException("vxlan tunnelid not exit: " + backupVxlanTunnelId);
        }
        String dst2Uuid = uuid.equals((String) cpePeer.get("uuid1")) ? (String) cpePeer.get("uuid2")
                : (String) cpePeer.get("uuid1");
        String srcip2 = db.getWanAddress(uuid, dst2Uuid);
        String dstip2 = db.getWanAddress(dst2Uuid, uuid);

        return new CfgVxlanTunnelGroupCmd(tunnelGroupNum, srcip1, dstip1, srcip2, dstip2, vni);
    }

    /**
     * Accepts only L3VPN tenants, unlike getCfgVxlanBfdCmd, which also checks for an L2VPN.
     */
    public CfgVxlanTunnelBfdCmd getVxlanTunnelBfdCmd(String tenant, String sourceUuid, String destinationUuid)
            throws Exception {
        String sourceIp = db.getWanAddress(sourceUuid, destinationUuid);
        String destinationIp = db.getWanAddress(destinationUuid, sourceUuid);
        int vni = 0;
        int localdisc = 0;
        int remotedisc = 0;
        if (l3vpnBaseRepository.findByTenant(tenant) == null) {
            throw new RestControllerException("tenant not exit");
        } else {
            vni = l3vpnBaseRepository.findByTenant(tenant).getL3Vni();
        }

        Map<String, Object> cpe_peer = l3vpnBaseRepository.findByTenant(tenant).getCpePeer(sourceUuid, destinationUuid);
        if (cpe_peer == null) {
            throw new RestControllerException("cpe_peer not exit");
        }

        // The source uuid is compared with the uuid1 slot: if it matches, bfdDisc1 is local and
        // bfdDisc2 remote; otherwise the pair is swapped.
        localdisc = sourceUuid.equals(cpe_peer.get("uuid1")) ? (int) cpe_peer.get("bfdDisc1")
                : (int) cpe_peer.get("bfdDisc2");
        remotedisc = sourceUuid.equals(cpe_peer.get("uuid1")) ? (int) cpe_peer.get("bfdDisc2")
                : (int) cpe_peer.get("bfdDisc1");

        return new CfgVxlanTunnelBfdCmd(sourceIp, destinationIp, vni, localdisc, remotedisc);
    }

    public NoVxlanTunnelBfdCmd getNoVxlanTunnelBfdCmd(String tenant, String sourceUuid, String destinationUuid)
            throws Exception {
        String sourceIp = db.getWanAddress(sourceUuid, destinationUuid);
        String destinationIp = db.getWanAddress(destinationUuid, sourceUuid);
        int vni = 0;
        // A tenant without an L3VPN record throws instead of sending VNI 0.
        if (l3vpnBaseRepository.findByTenant(tenant) == null) {
            throw new RestControllerException("tenant not exit");
        } else {
            vni = l3vpnBaseRepository.findByTenant(tenant).getL3Vni();
        }
        return new NoVxlanTunnelBfdCmd(sourceIp, destinationIp, vni);
    }

    /**
     * Does the same work as getCfgVxlanTunnelGroupCmd but checks for a missing group and takes the
     * VNI through DbService; a tenant unknown to getL3vpn is not checked here.
     */
    public CfgVxlanTunnelGroupCmd getVxlanTunnelGroupCmd(String uuid, int grp_num) throws Exception {
        CpeConf cpeConf = db.getCpeConf(uuid);
        Map<String, Object> grp = cpeConf.getTunnelGroup(grp_num);
        if (grp == null) {
            throw new RestControllerException("tunnel group not exit: " + grp_num);
        }
        String tenant = (String) grp.get("tenant");
        String mainTunnelId = (String) grp.get("mainVxlanTunnelId");
        String backupTunnelId = (String) grp.get("backupVxlanTunnelId");
        int vni = db.getL3vpn(tenant).getL3Vni();

        Map<String, Object> cpePeer = db.getL3vpn(tenant).getCpePeerByVxLanTunnelid(mainTunnelId);
        if (cpePeer == null) {
            throw new RestControllerException("vxlan tunnelid not exit: " + mainTunnelId);
        }
        // Picks the peer slot that is not this device as the main tunnel's far end.
        String dst1Uuid = uuid.equals((String) cpePeer.get("uuid1")) ? (String) cpePeer.get("uuid2")
                : (String) cpePeer.get("uuid1");
        String srcip1 = db.getWanAddress(uuid, dst1Uuid);
        String dstip1 = db.getWanAddress(dst1Uuid, uuid);

        cpePeer = db.getL3vpn(tenant).getCpePeerByVxLanTunnelid(backupTunnelId);
        if (cpePeer == null) {
            throw new RestControllerException("vxlan tunnelid not exit: " + backupTunnelId);
        }
        // The backup tunnel's far end is found by the same rule, giving the group's second address
        // pair.
        String dst2Uuid = uuid.equals((String) cpePeer.get("uuid1")) ? (String) cpePeer.get("uuid2")
                : (String) cpePeer.get("uuid1");
        String srcip2 = db.getWanAddress(uuid, dst2Uuid);
        String dstip2 = db.getWanAddress(dst2Uuid, uuid);

        return new CfgVxlanTunnelGroupCmd(grp_num, srcip1, dstip1, srcip2, dstip2, vni);
    }

    public NoVxlanTunnelGroupCmd getNoVxlanTunnelGroupCmd(int grp_num) throws Exception {

        return new NoVxlanTunnelGroupCmd(grp_num);
    }

    /**
     * <p>
     * according to if_name, uuid give the vrrp id, vip, vrrp role, bfd local and
     * remote disc
     * </p>
     */
    public CfgInterfaceVrrpCmd getInterfaceVrrpCmd(String uuid, String if_name) throws Exception {

        // A missing interface map fails early with a clear message instead of later on a null map.
        Map<String, Object> interfaceConf = db.getCpeInterfaceConf(uuid, if_name);
        if (interfaceConf == null) {
            throw new RestControllerException("interface conf not exist");
        }
        String vip = (String) interfaceConf.get("vrrpVip");
        vip = vip.substring(0, vip.indexOf('/'));
        String vrrpRole = (String) interfaceConf.get("vrrpRole");
        // The VRRP id comes from the subinterface number in the name; see getVrrpIdByIfName.
        Integer vrrpId = this.getVrrpIdByIfName(if_name);
        String vrrpTrackTunnelid = (String) interfaceConf.get("vrrpTrackTunnelid");
        String tenant = (String) interfaceConf.get("tenant");

        if (tenant == null) {
            log.error(if_name + " interface not bound to tenant when config vrrp");
            throw new Exception(if_name + " interface not bound to tenant when config vrrp");
        }

        // Only the first neighbor in the tenant is used to choose the WAN interface the VRRP
        // command refers to.
        List<String> peers = db.getCpeL3vpnNeighborsInSingleTenant(uuid, tenant);
        if (peers == null || peers.isEmpty()) {
            log.error(uuid + " " + tenant + "cant find peer when config vrrp");
            throw new Exception(uuid + " " + tenant + "cant find peer when config vrrp");
        }
        String peer = peers.get(0);

        String wanif = db.getWanInterface(uuid, peer);

        L3vpnBase l3vpnBase = db.getL3vpn(tenant);
        // The tracked tunnel id selects the peer map whose BFD discriminators are used; it must
        // exist, since the map is read without a null check.
        Map<String, Object> l3vpnCpePeer = l3vpnBase.getCpePeerByVxLanTunnelid(vrrpTrackTunnelid);
        int bfdDisc1 = (Integer) l3vpnCpePeer.get("bfdDisc1");
        int bfdDisc2 = (Integer) l3vpnCpePeer.get("bfdDisc2");
        String uuid1 = (String) l3vpnCpePeer.get("uuid1");

        // The device in the uuid1 slot uses bfdDisc1 as its local discriminator; the other side
        // uses bfdDisc2.
        int localDisc = uuid.equals(uuid1) ? bfdDisc1 : bfdDisc2;
        int remoteDisc = uuid.equals(uuid1) ? bfdDisc2 : bfdDisc1;

        return new CfgInterfaceVrrpCmd(if_name, wanif, vrrpId, vip, vrrpRole, localDisc, remoteDisc);

    }

    /**
     * Names without a dot are rejected because VRRP is only set on subinterfaces here.
     */
    private int getVrrpIdByIfName(String ifname) throws Exception {
        int index = ifname.lastIndexOf('.');
        if (index == -1) {
            throw new RestControllerException(ifname + " is not a subif when config vrrp");
        }
        // Parses the text after the last dot and maps it into 1 to 2000; e.g. "eth0.4001" gives
        // 4001 % 2000 + 1 = 2. A non-numeric suffix makes parseInt throw.
        int subifNum = Integer.parseInt(ifname.substring(index + 1, ifname.length()));
        return subifNum % 2000 + 1;
    }

    /**
     * <p>
     * calc the vrrp id and return the deletion command
     * </p>
     */
    public NoInterfaceVrrpCmd getNoInterfaceVrrpCmd(String if_name) throws Exception {
        // Uses the same id rule as the Cfg form, so the removal names the VRRP group that was
        // configured.
        Integer vrrpId = this.getVrrpIdByIfName(if_name);
        return new NoInterfaceVrrpCmd(if_name, vrrpId);
    }

    /**
     * <p>
     * interface if_name nat outbound
     * </p>
     */
    public CfgInterfaceNatOutsideCmd getInterfaceNatOutsideCmd(String ifname) {
        return new CfgInterfaceNatOutsideCmd(ifname);
    }

    /**
     * <p>
     * interface if_name nat inbound
     * </p>
     */
    public CfgInterfaceNatInsideCmd getInterfaceNatInsideCmd(String ifname) {
        return new CfgInterfaceNatInsideCmd(ifname);
    }

    /**
     * <p>
     * interface if_name nat outbound delete
     * </p>
     */
    public NoInterfaceNatOutsideCmd getNoInterfaceNatOutsideCmd(String ifname) {
        return new NoInterfaceNatOutsideCmd(ifname);
    }

    /**
     * <p>
     * interface if_name nat inbound delete
     * </p>
     */
    public NoInterfaceNatInsideCmd getNoInterfaceNatInsideCmd(String ifname) {
        return new NoInterfaceNatInsideCmd(ifname);
    }

    /**
     * Differs from getInterfaceVrrpCmd in that it keeps the full stored VIP with any mask and
     * reads the subinterface number after the first dot rather than the last.
     */
    public CfgInterfaceVrrpCmd getCfgInterfaceVrrpCmd(String uuid, String interfaceName) throws Exception {
        Map<String, Object> interfaceConf = db.getCpeInterfaceConf(uuid, interfaceName);
        // The VIP and role keys must be present, since toString is called on them directly.
        String vip = interfaceConf.get("vrrpVip").toString();
        String vrrpRole = interfaceConf.get("vrrpRole").toString();
        String vrrpTrackTunnelid = (String) interfaceConf.get("vrrpTrackTunnelid");

        int vrrpId = 0;
        if (interfaceName.contains(".")) {
            int index = interfaceName.indexOf('.');
            int vlanId = Integer.parseInt(interfaceName.substring(index + 1, interfaceName.length()));
            // Same range as getVrrpIdByIfName; e.g. subinterface 2 gives 2 % 2000 + 1 = 3.
            vrrpId = vlanId % 2000 + 1;

            String tenant = (String) interfaceConf.get("tenant");

            if (tenant == null) {
                log.error(interfaceName + " interface not bound to tenant when config vrrp");
                throw new Exception(interfaceName + " interface not bound to tenant when config vrrp");
            }

            // As in getInterfaceVrrpCmd, the first neighbor in the tenant picks the WAN interface.
            List<String> peers = db.getCpeL3vpnNeighborsInSingleTenant(uuid, tenant);
            if (peers == null || peers.isEmpty()) {
                log.error(uuid + " " + tenant + "cant find peer when config vrrp");
                throw new Exception(uuid + " " + tenant + "cant find peer when config vrrp");
            }
            String peer = peers.get(0);

            String wanif = db.getWanInterface(uuid, peer);

            L3vpnBase l3vpnBase = db.getL3vpn(tenant);
            Map<String, Object> l3vpnCpePeer = l3vpnBase.getCpePeerByVxLanTunnelid(vrrpTrackTunnelid);
            int bfdDisc1 = (Integer) l3vpnCpePeer.get("bfdDisc1");
            int bfdDisc2 = (Integer) l3vpnCpePeer.get("bfdDisc2");
            String uuid1 = (String) l3vpnCpePeer.get("uuid1");

            // Chooses the discriminators by the device's slot in the tracked tunnel's peer map, as
            // in getInterfaceVrrpCmd.
            int localDisc = uuid.equals(uuid1) ? bfdDisc1 : bfdDisc2;
            int remoteDisc = uuid.equals(uuid1) ? bfdDisc2 : bfdDisc1;

            return new CfgInterfaceVrrpCmd(interfaceName, wanif, vrrpId, vip, vrrpRole, localDisc, remoteDisc);
        } else {
            // Names without a dot are treated as physical interfaces and rejected.
            throw new Exception("Vrrp on physical interface is not supported in this version!");
        }
    }

    /**
     * uuid is unused; the command needs only the interface name.
     */
    public CfgInterfaceNatOutsideCmd getCfgInterfaceNatOutsideCmd(String uuid, String interfaceName) {
        return new CfgInterfaceNatOutsideCmd(interfaceName);
    }

    public CfgInterfaceNatInsideCmd getCfgInterfaceNatInsideCmd(String uuid, String interfaceName) {
        return new CfgInterfaceNatInsideCmd(interfaceName);
    }

    public CfgSubInterfaceCmd getSubInterfaceCmd(String subif) {
        return new CfgSubInterfaceCmd(subif);
    }

    /**
     * This function is used to generate the command 'interface [interface_name]
     * rate-limit cir [inLimitNum] [outLimitNum]'.
     */
    public CfgInterfaceCarCmd getCfgInterfaceCarCmd(String uuid, String interfaceName) {
        // Both limits are taken as Integer objects, so a missing key passes null to the command
        // rather than 0.
        Map<String, Object> interfaceConf = db.getCpeInterfaceConf(uuid, interfaceName);
        Integer inLimit=(Integer)interfaceConf.get("inLimit");
        Integer outLimit=(Integer)interfaceConf.get("outLimit");

        return new CfgInterfaceCarCmd(interfaceName, inLimit, outLimit);
    }

    /**
     * This function is used to generate the command 'no interface [interface_name]
     * rate-limit cir'.
     */
    public NoInterfaceCarCmd getNoInterfaceCarCmd(String interfaceName) {
        // Removal needs no stored limits, only the interface name.
        return new NoInterfaceCarCmd(interfaceName);
    }

}

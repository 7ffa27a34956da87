/*
 * Manages the lifecycle of devices identified by uuid: marking them down, bringing them up,
 * resetting them, and pushing configuration to them. Each configuration step asks
 * CliAssembleService for a command object and turns it into text with makeCmd(). The text is sent
 * with UdpClientUtil.sendType5ToCpe and then recorded through DbService.addCommandLog. cpeReset
 * moves an "Up" device to "Reset" and sends remove-configuration and restart commands. When the
 * device reports in again, cpeUp sees "Reset" and replays the stored configuration through
 * cpeReConfig. Otherwise cpeUp compares the reported uplink with the stored one and, on a change,
 * tears down and rebuilds peer-facing configuration around a database update.
 */
package org.lordazo.service;

import com.mongodb.MongoException;

import java.util.List;
import java.util.Map;

import org.lordazo.communication.UdpClientUtil;
import org.lordazo.communication.packet.ConfigCpe;
import org.lordazo.db.CpeBase;
import org.lordazo.db.IpsecCpePeer;
import org.lordazo.db.L2vpnBase;
import org.lordazo.db.L3vpnBase;
import org.lordazo.db.L3vpnCpeConf;
import org.lordazo.util.JSchUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CpeStateManager{
	
	/**
	 * Source of device records, states, tenant and peer data, and the store for the command log
	 * written after every send.
	 */
	@Autowired
	private DbService db;
	/**
	 * Builds the command objects; every method here calls makeCmd() on the result before sending.
	 */
	@Autowired
	private CliAssembleService cli;
	@Autowired
	private JSchUtil jSchUtil;
	private final Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Sets a known device to "Down". Only this first lookup has its MongoException turned into a
	 * plain "Try Again" exception; later database calls propagate whatever they throw.
	 */
	public void cpeDown(String uuid) throws Exception{
		CpeBase cpe;
		try {
			cpe = db.getCpe(uuid);
		} catch (MongoException e) {
			log.warn("Fail to connect to Mongo!");
			throw new Exception("Try Again");
		}	
		// The state is read again in each test. Every branch except an already-Down device writes
		// "Down", so a pending reset or migration is overwritten; the branches differ only in
		// their log line.
		if(cpe != null) {
			if (db.getCpeState(uuid).equals("Down")) {
				log.info("CPE "+uuid+" is already offline!");
			} else if(db.getCpeState(uuid).equals("Reset")) {
				log.info("CPE "+uuid+" is reseting when it goes offline!");
				db.updateCpeState(uuid, "Down");
			} else if(db.getCpeState(uuid).equals("Migrating")) {
				log.info("CPE "+uuid+" is migrating when it goes offline!");
				db.updateCpeState(uuid, "Down");
			} else {
				log.info("CPE "+uuid+" goes offline!");
				db.updateCpeState(uuid, "Down");
			}
			// Runs for every existing record, including one that was already Down, so ConfigCpe's
			// completed cache for this uuid is cleared on every down report.
			ConfigCpe.clearCompletedCache(uuid);
		} else {
			// An unknown uuid is only logged: no state is written and no exception is raised.
			log.warn("CPE "+uuid+" is not illegal!");
		}
	}
	
	/**
	 * Change CPE state to "Up" after migration, or call function
	 * to deploy configurations if CPE is reset
	 * @param uuid
	 * @param uplinkIpaddr
	 * @param uplinkNexthop
	 * @param uplinkIpaddr2
	 * @param uplinkNexthop2
	 * @throws Exception
	 */
	public void cpeUp(String uuid, String uplinkIpaddr, String uplinkNexthop, String uplinkIpaddr2, String uplinkNexthop2) throws Exception {
		CpeBase cpe;
		try {
			// Same retry wrapper as cpeDown; only this first read converts a MongoException.
			cpe = db.getCpe(uuid);
		} catch (MongoException e) {
			log.warn("Fail to connect to Mongo!");
			throw new Exception("Try Again");
		}
		if (cpe != null) {
			// A CPE coming back from a reset gets its whole stored configuration replayed, is set
			// "Up" and returns here. No uplink comparison is done on this path.
			if(db.getCpeState(uuid).equals("Reset")){/*** CPE reset ***/
				log.info("CPE "+uuid+" is to be reconfigured!");
				cpeReConfig(uuid);
				log.info("CPE "+uuid+" has been reconfigured!");
				db.updateCpeState(uuid, "Up");
				return;
			}
			// Device type 3 only has its reported addresses and gateways stored, with both
			// addresses passed before both next hops. It takes none of the migration steps below,
			// but it still gets the SNMP and traffic-monitor commands.
			if (db.getCpe(uuid).getDevType() == 3) {
				db.updateVcpeAddressAndGw(uuid, uplinkIpaddr, uplinkIpaddr2, uplinkNexthop, uplinkNexthop2);
			}
			// For every other type only the first uplink pair is compared; uplinkIpaddr2 and
			// uplinkNexthop2 are used solely in the type 3 branch.
			if (db.getCpe(uuid).getDevType() != 3) {
				String oldUplinkIpaddr = db.getCpeUplinkIpaddr(uuid);
				String newUplinkIpaddr = uplinkIpaddr;
				String oldUplinkNexthop = db.getCpeUplinkNexthop(uuid);
				String newUplinkNexthop = uplinkNexthop;
				if(!oldUplinkIpaddr.equals(newUplinkIpaddr) || !oldUplinkNexthop.equals(newUplinkNexthop)) {
					db.updateCpeState(uuid, "Migrating");
				}
				if(!oldUplinkIpaddr.equals(newUplinkIpaddr)) {
					/*** ip changed ***/
					log.info("uplinkIpaddr changed: "+oldUplinkIpaddr+" -> "+newUplinkIpaddr);
					// Stored TCP state is discarded on either kind of change; if both change, the
					// delete runs twice.
					db.deleteTcpState(uuid);
					// Types 17 and 33 take the shorter path, which removes and re-adds IPsec on
					// this device only. Every other type also rebuilds tunnel groups, BFD, tunnel
					// rate limits and BGP on both ends of each peering.
					if(db.getCpe(uuid).getDevType() != 17 && db.getCpe(uuid).getDevType() != 33) {
						// Removal runs in the reverse of the configuration order below: tunnel
						// groups, BFD and tunnel rate limits go first and are rebuilt last, with
						// IPsec and BGP in the middle on both sides.
						noVxlanTunnelGroupWhenMigrate(uuid);
						noVxlanBfdWhenMigrate(uuid);
						noVxlanTunnelCarWhenMigrate(uuid);
						noIpsecWhenMigrate(uuid);
						noBgpWhenMigrate(uuid);
						// The new address is stored between the removal and configuration steps.
						// Builders that look the address up from the uuid therefore produce
						// removal commands against the old address and configuration commands
						// against the new one; the private-net branch keeps the same ordering.
						db.updateCpeUplinkIpaddr(uuid, newUplinkIpaddr);
						cfgNveWhenMigrate(uuid);
						cfgBgpWhenMigrate(uuid);
						cfgIpsecWhenMigrate(uuid);
						cfgVxlanTunnelCarWhenMigrate(uuid);
						cfgVxlanBfdWhenMigrate(uuid);
						cfgVxlanTunnelGroupWhenMigrate(uuid);
					} else {
						noIpsecWhenMigrateForPrivateNetCpe(uuid);
						db.updateCpeUplinkIpaddr(uuid, newUplinkIpaddr);
						cfgIpsecWhenMigrateForPrivateNetCpe(uuid);
					}
					log.info("uplinkIpaddr Migrate end");
				}
				// Checked independently of the address branch, so both may run in one call, with
				// the address migration first.
				if(!oldUplinkNexthop.equals(newUplinkNexthop)){
					/*** nexthop changed ***/
					log.info("uplinkNextHop changed: "+oldUplinkNexthop+" -> "+newUplinkNexthop);
					db.deleteTcpState(uuid);
					// Same pattern as the address branch: remove internet routes, store the new
					// next hop, then configure them again so they are built from the updated
					// record.
					noVrfInternetRoutesWhenMigrate(uuid);
					db.updateCpeUplinkNexthop(uuid, newUplinkNexthop);
					cfgVrfInternetRoutesWhenMigrate(uuid);
					log.info("uplinkNextHop Migrate end");
				}
			}
			// Reached for every existing device not in "Reset", whether or not anything changed.
			cfgSnmpAgent(uuid);
			cfgTrafficMonitor(uuid);
		}
		// Any exception above propagates before this line, leaving the device in "Migrating" if
		// that state was set.
		db.updateCpeState(uuid, "Up");
	}
	
	/**
	 * Only an existing device is reset; an unknown uuid returns silently.
	 */
	public void cpeReset(String uuid) throws Exception{
		CpeBase cpe;
		try {
			cpe = db.getCpe(uuid);
		} catch (MongoException e) {
			log.warn("Fail to connect to Mongo!");
			throw new Exception("Try Again");
		}	
		if(cpe != null) {
			// A device that is "Down", "Reset" or "Migrating" is refused with an exception, so a
			// second reset request while the first is pending fails.
			if(!db.getCpeState(uuid).equals("Up")) {
				log.warn("CPE "+uuid+" cannot be reset when it is not up!");
				throw new Exception("CPE "+uuid+" cannot be reset when it is not up!");
			}
			// The state is changed before the commands are sent, so the restarted device's next up
			// report takes the replay path in cpeUp. If a send throws, the state remains "Reset".
			db.updateCpeState(uuid, "Reset");
			// The configuration-file removal is sent before the restart command.
			initRunningConfiguration(uuid);
			cpeRestart(uuid);
		}
	}
	
	/**
	 * Replays stored configuration onto this device only; none of the reCfg methods send to
	 * neighbors. The order is: monitoring, interface addresses and ACLs, NVE, interface rate
	 * limits, then VRFs, their DSCP and bindings, then DHCP, BGP, static routes and
	 * redistribution. After those come BFD, tunnel rate limits, internet routes, NAT, IPsec and
	 * VRRP, with tunnel groups last. An exception stops the remaining steps.
	 */
	public void cpeReConfig(String uuid) throws Exception{
			cfgSnmpAgent(uuid);
			cfgTrafficMonitor(uuid);
			reCfgInterfacesIp(uuid);
			reCfgInterfacesAcl(uuid);
			reCfgNve(uuid);
			reCfgInterfaceCar(uuid);
			reCfgVrf(uuid);
			reCfgVrfDscp(uuid);
			reCfgInterfacesVrf(uuid);
			// Interface addresses are sent a second time, after reCfgInterfacesVrf has bound
			// interfaces to their VRFs.
			reCfgInterfacesIp(uuid);
			reCfgInterfacesVrfDhcp(uuid);
			reCfgBgp(uuid);
			reCfgVrfStaticRoutes(uuid);
			reCfgVrfRedistributeToBgp(uuid);
			reCfgVxlanBfd(uuid);
			reCfgVxlanTunnelCar(uuid);
			reCfgVrfInternetRoutes(uuid);
			reCfgInterfaceVrfNat(uuid);
			reCfgIpsec(uuid);
			reCfgInterfaceVrfVrrp(uuid);
			reCfgVxlanTunnelGroup(uuid);
	}
	
	/**
	 * One command built from the uuid alone; it is sent after every non-reset up report and also
	 * at the start of each replay.
	 */
	public void cfgSnmpAgent(String uuid) throws Exception {
		String cmd = cli.getCfgSnmpAgentCmd(uuid).makeCmd();
		UdpClientUtil.sendType5ToCpe(uuid, cmd);
		db.addCommandLog(uuid, cmd);
	}
	
	public void cfgTrafficMonitor(String uuid) throws Exception {
		String cmd = cli.getCfgTrafficMonitorCmd(uuid).makeCmd();
		UdpClientUtil.sendType5ToCpe(uuid, cmd);
		db.addCommandLog(uuid, cmd);
	}
	
	/**
	 * Builds the same command as reCfgNve; this copy is used after an address migration, once the
	 * new address has been stored.
	 */
	public void cfgNveWhenMigrate(String uuid) throws Exception{
			String cmd = cli.getCfgNveIpCmd(uuid).makeCmd();
			UdpClientUtil.sendType5ToCpe(uuid, cmd);
			db.addCommandLog(uuid, cmd);
	}
	
	public void reCfgNve(String uuid) throws Exception {
		String cmd = cli.getCfgNveIpCmd(uuid).makeCmd();
		UdpClientUtil.sendType5ToCpe(uuid, cmd);
		db.addCommandLog(uuid, cmd);
	}
	
	/**
	 * Sends one rate-limit command per interface that has an "inLimit" or an "outLimit" key.
	 * Example: interfaces {eth0: inLimit}, {eth1: none}, {eth2: outLimit} give commands for eth0
	 * and eth2 only. Key presence is what counts, not the value.
	 */
	public void reCfgInterfaceCar(String uuid) throws Exception{
			String cmd = "";
			List<Map<String, Object>> cpeAllInterfacesConf = db.getCpeAllInterfacesConf(uuid);
			for(Map<String, Object> cpeInterfaceConf : cpeAllInterfacesConf) {
				String interfaceName = (String) cpeInterfaceConf.get("interfaceName");
				if(!cpeInterfaceConf.containsKey("inLimit") 
						&& !cpeInterfaceConf.containsKey("outLimit")) {
					continue;
				}
				cmd = cli.getCfgInterfaceCarCmd(uuid, interfaceName).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
			}
	}
	
	/**
	 * Delete pre-migration BGP configuration
	 * @param uuid
	 * @throws Exception
	 */
	public void noBgpWhenMigrate(String uuid) throws Exception {
			// For each neighbor in any tenant, two commands are built with swapped arguments. The
			// one addressed to this device names the neighbor, and the one addressed to the
			// neighbor names this device, so both ends drop the session.
			String cmd = "";
			List<String> neighborsInAllTenants = db.getCpeNeighborsInAllTenants(uuid);
			for(String neighbor : neighborsInAllTenants) {
				cmd = cli.getNoBgpNeighborCmd(uuid, neighbor).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
				cmd = cli.getNoBgpNeighborCmd(neighbor, uuid).makeCmd();
				UdpClientUtil.sendType5ToCpe(neighbor, cmd);
				db.addCommandLog(neighbor, cmd);
			}
	}
	
	/**
	 * Configurate BGP if CPE migration changes IP, BGP neighbor
	 * @param uuid
	 * @throws Exception
	 */
	public void cfgBgpWhenMigrate(String uuid) throws Exception {
			// Mirror of noBgpWhenMigrate with configure commands; it runs after the new uplink
			// address is stored.
			String cmd = "";
			List<String> neighborsInAllTenants = db.getCpeNeighborsInAllTenants(uuid);
			for(String neighbor : neighborsInAllTenants) {
				cmd = cli.getCfgBgpNeighborCmd(uuid, neighbor).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
				cmd = cli.getCfgBgpNeighborCmd(neighbor, uuid).makeCmd();
				UdpClientUtil.sendType5ToCpe(neighbor, cmd);
				db.addCommandLog(neighbor, cmd);
			}
	}
	
	/**
	 * Configurate BGP neighbors if CPE is reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgBgp(String uuid) throws Exception {
			// Only this device's side of each session is configured; neighbors receive nothing,
			// unlike cfgBgpWhenMigrate.
			String cmd = "";
			List<String> neighborsInAllTenants = db.getCpeNeighborsInAllTenants(uuid);
			for(String neighbor : neighborsInAllTenants) {
				cmd = cli.getCfgBgpNeighborCmd(uuid, neighbor).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
			}
	}
	
	/**
	 * Deconfig IPSec connection for two Cpe of l3vpn
	 * @param uuid
	 * @throws Exception
	 */
	public void noIpsecWhenMigrate(String uuid) throws Exception {
			// Scans every IPsec pair in the system; a pair matches when this uuid is either end,
			// and the other end is taken as the peer. Example: pair (A, B) with uuid B sends a
			// removal naming A to B and a removal naming B to A. Because of the else-if, a pair
			// whose two ends both equal this uuid is handled once.
			String cmd = "";
			List<IpsecCpePeer> ipsecCpePeers = db.getAllIpsecCpePeers();
			for(IpsecCpePeer ipsecCpePeer : ipsecCpePeers) {
				if(ipsecCpePeer.getUuid1().equals(uuid)){
					cmd = cli.getNoIpsecCmd(uuid, ipsecCpePeer.getUuid2()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
					cmd = cli.getNoIpsecCmd(ipsecCpePeer.getUuid2(), uuid).makeCmd();
					UdpClientUtil.sendType5ToCpe(ipsecCpePeer.getUuid2(), cmd);
					db.addCommandLog(ipsecCpePeer.getUuid2(), cmd);
				} else if(ipsecCpePeer.getUuid2().equals(uuid)) {
					cmd = cli.getNoIpsecCmd(uuid, ipsecCpePeer.getUuid1()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
					cmd = cli.getNoIpsecCmd(ipsecCpePeer.getUuid1(), uuid).makeCmd();
					UdpClientUtil.sendType5ToCpe(ipsecCpePeer.getUuid1(), cmd);
					db.addCommandLog(ipsecCpePeer.getUuid1(), cmd);
				}
			}
	}
	
	/**
	 * Deconfig IPSec connection for two Cpe of l3vpn, only on this CPE
	 * @param uuid
	 * @throws Exception
	 */
	public void noIpsecWhenMigrateForPrivateNetCpe(String uuid) throws Exception {
			// Same pair matching as noIpsecWhenMigrate, but only this device receives commands;
			// peers keep their side.
			String cmd = "";
			List<IpsecCpePeer> ipsecCpePeers = db.getAllIpsecCpePeers();
			for(IpsecCpePeer ipsecCpePeer : ipsecCpePeers) {
				if(ipsecCpePeer.getUuid1().equals(uuid)){
					cmd = cli.getNoIpsecCmd(uuid, ipsecCpePeer.getUuid2()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				} else if(ipsecCpePeer.getUuid2().equals(uuid)) {
					cmd = cli.getNoIpsecCmd(uuid, ipsecCpePeer.getUuid1()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
	}
	
	/**
	 * Configurate IPSec connection for two Cpe of l3vpn
	 * @param uuid
	 * @throws Exception
	 */
	public void cfgIpsecWhenMigrate(String uuid) throws Exception {
			// Mirror of noIpsecWhenMigrate with configure commands, sent to both ends of each
			// matching pair.
			String cmd = "";
			List<IpsecCpePeer> ipsecCpePeers = db.getAllIpsecCpePeers();
			for(IpsecCpePeer ipsecCpePeer : ipsecCpePeers) {
				if(ipsecCpePeer.getUuid1().equals(uuid)){
					cmd = cli.getCfgIpsecCmd(uuid, ipsecCpePeer.getUuid2()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
					cmd = cli.getCfgIpsecCmd(ipsecCpePeer.getUuid2(), uuid).makeCmd();
					UdpClientUtil.sendType5ToCpe(ipsecCpePeer.getUuid2(), cmd);
					db.addCommandLog(ipsecCpePeer.getUuid2(), cmd);
				} else if(ipsecCpePeer.getUuid2().equals(uuid)) {
					cmd = cli.getCfgIpsecCmd(uuid, ipsecCpePeer.getUuid1()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
					cmd = cli.getCfgIpsecCmd(ipsecCpePeer.getUuid1(), uuid).makeCmd();
					UdpClientUtil.sendType5ToCpe(ipsecCpePeer.getUuid1(), cmd);
					db.addCommandLog(ipsecCpePeer.getUuid1(), cmd);
				}
			}
	}
	
	/**
	 * Configurate IPSec connection for two Cpe of l3vpn, only on this CPE
	 * @param uuid
	 * @throws Exception
	 */
	public void cfgIpsecWhenMigrateForPrivateNetCpe(String uuid) throws Exception {
			// Configures only this device's side; used on the types 17 and 33 migration path after
			// the new address is stored.
			String cmd = "";
			List<IpsecCpePeer> ipsecCpePeers = db.getAllIpsecCpePeers();
			for(IpsecCpePeer ipsecCpePeer : ipsecCpePeers) {
				if(ipsecCpePeer.getUuid1().equals(uuid)){
					cmd = cli.getCfgIpsecCmd(uuid, ipsecCpePeer.getUuid2()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				} else if(ipsecCpePeer.getUuid2().equals(uuid)) {
					cmd = cli.getCfgIpsecCmd(uuid, ipsecCpePeer.getUuid1()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
	}
	
	/**
	 * Configurate IPSec connection for two Cpe of l3vpn
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgIpsec(String uuid) throws Exception {
			// Sends the same commands as cfgIpsecWhenMigrateForPrivateNetCpe, used here during a
			// replay.
			String cmd = "";
			List<IpsecCpePeer> ipsecCpePeers = db.getAllIpsecCpePeers();
			for(IpsecCpePeer ipsecCpePeer : ipsecCpePeers) {
				if(ipsecCpePeer.getUuid1().equals(uuid)){
					cmd = cli.getCfgIpsecCmd(uuid, ipsecCpePeer.getUuid2()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				} else if(ipsecCpePeer.getUuid2().equals(uuid)) {
					cmd = cli.getCfgIpsecCmd(uuid, ipsecCpePeer.getUuid1()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
	}
	
	/**
	 * Deconfig VxlanTunnelCar of Cpe in all l2vpns/l3vpns 
	 * @param uuid
	 * @throws Exception
	 */
	public void noVxlanTunnelCarWhenMigrate(String uuid) throws Exception {
			// For each VPN, the code loops over this device's neighbors within that VPN's tenant
			// and reads the peer record linking the two. The code pairs cir1 with uuid1 and cir2
			// with uuid2. A command pair is sent only when the side held by this device has a
			// non-null cir, and both uuid keys must be present for toString to succeed.
			String cmd = "";
			List<L2vpnBase> l2vpns = db.getAllL2vpn();
			/*** down cars ***/
			for(L2vpnBase l2vpn : l2vpns) {
				String tenant = l2vpn.getTenant();
				List<String> cpeL2vpnNeighbors = db.getCpeL2vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL2vpnNeighbor : cpeL2vpnNeighbors) {
					Map<String, Object> cpePeer = l2vpn.getCpePeer(uuid, cpeL2vpnNeighbor);
					// Example: peer {uuid1: B, uuid2: A, cir1: null, cir2: set} with uuid A fails
					// this test on the uuid and passes the next, so A and B each get one removal.
					if(uuid.equals(cpePeer.get("uuid1").toString()) && (cpePeer.get("cir1") != null)) {
						cmd = cli.getNoVxlanTunnelCarCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
						cmd = cli.getNoVxlanTunnelCarCmd(tenant, cpeL2vpnNeighbor, uuid).makeCmd();
						UdpClientUtil.sendType5ToCpe(cpeL2vpnNeighbor, cmd);
						db.addCommandLog(cpeL2vpnNeighbor, cmd);
					}
					if(uuid.equals(cpePeer.get("uuid2").toString()) && (cpePeer.get("cir2") != null)) {
						cmd = cli.getNoVxlanTunnelCarCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
						cmd = cli.getNoVxlanTunnelCarCmd(tenant, cpeL2vpnNeighbor, uuid).makeCmd();
						UdpClientUtil.sendType5ToCpe(cpeL2vpnNeighbor, cmd);
						db.addCommandLog(cpeL2vpnNeighbor, cmd);
					}
				}
			}
			// Same pass over L3 VPNs; a device in both kinds of VPN gets commands from each loop.
			List<L3vpnBase> l3vpns = db.getAllL3vpn();
			/*** down cars ***/
			for(L3vpnBase l3vpn : l3vpns) {
				String tenant = l3vpn.getTenant();
				List<String> cpeL3vpnNeighbors = db.getCpeL3vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL3vpnNeighbor : cpeL3vpnNeighbors) {
					Map<String, Object> cpePeer = l3vpn.getCpePeer(uuid, cpeL3vpnNeighbor);
					if(uuid.equals(cpePeer.get("uuid1").toString()) && (cpePeer.get("cir1") != null)) {
						cmd = cli.getNoVxlanTunnelCarCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
						cmd = cli.getNoVxlanTunnelCarCmd(tenant, cpeL3vpnNeighbor, uuid).makeCmd();
						UdpClientUtil.sendType5ToCpe(cpeL3vpnNeighbor, cmd);
						db.addCommandLog(cpeL3vpnNeighbor, cmd);
					}
					if(uuid.equals(cpePeer.get("uuid2").toString()) && (cpePeer.get("cir2") != null)) {
						cmd = cli.getNoVxlanTunnelCarCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
						cmd = cli.getNoVxlanTunnelCarCmd(tenant, cpeL3vpnNeighbor, uuid).makeCmd();
						UdpClientUtil.sendType5ToCpe(cpeL3vpnNeighbor, cmd);
						db.addCommandLog(cpeL3vpnNeighbor, cmd);
					}
				}
			}
	}
	
	/**
	 * Configurate VxlanTunnelCar of Cpe in all l2vpns/l3vpns 
	 * @param uuid
	 * @throws Exception
	 */
	public void cfgVxlanTunnelCarWhenMigrate(String uuid) throws Exception {
			// Mirror of noVxlanTunnelCarWhenMigrate with configure commands, using the same cir
			// filter on this device's side.
			String cmd = "";
			List<L2vpnBase> l2vpns = db.getAllL2vpn();
			/*** up cars ***/
			for(L2vpnBase l2vpn : l2vpns) {
				String tenant = l2vpn.getTenant();
				List<String> cpeL2vpnNeighbors = db.getCpeL2vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL2vpnNeighbor : cpeL2vpnNeighbors) {
					Map<String, Object> cpePeer = l2vpn.getCpePeer(uuid, cpeL2vpnNeighbor);
					if(uuid.equals(cpePeer.get("uuid1").toString()) && (cpePeer.get("cir1") != null)) {
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, cpeL2vpnNeighbor, uuid).makeCmd();
						UdpClientUtil.sendType5ToCpe(cpeL2vpnNeighbor, cmd);
						db.addCommandLog(cpeL2vpnNeighbor, cmd);
					}
					if(uuid.equals(cpePeer.get("uuid2").toString()) && (cpePeer.get("cir2") != null)) {
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, cpeL2vpnNeighbor, uuid).makeCmd();
						UdpClientUtil.sendType5ToCpe(cpeL2vpnNeighbor, cmd);
						db.addCommandLog(cpeL2vpnNeighbor, cmd);
					}
				}
			}
			List<L3vpnBase> l3vpns = db.getAllL3vpn();
			/*** up cars ***/
			for(L3vpnBase l3vpn : l3vpns) {
				String tenant = l3vpn.getTenant();
				List<String> cpeL3vpnNeighbors = db.getCpeL3vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL3vpnNeighbor : cpeL3vpnNeighbors) {
					Map<String, Object> cpePeer = l3vpn.getCpePeer(uuid, cpeL3vpnNeighbor);
					if(uuid.equals(cpePeer.get("uuid1").toString()) && (cpePeer.get("cir1") != null)) {
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, cpeL3vpnNeighbor, uuid).makeCmd();
						UdpClientUtil.sendType5ToCpe(cpeL3vpnNeighbor, cmd);
						db.addCommandLog(cpeL3vpnNeighbor, cmd);
					}
					if(uuid.equals(cpePeer.get("uuid2").toString()) && (cpePeer.get("cir2") != null)) {
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, cpeL3vpnNeighbor, uuid).makeCmd();
						UdpClientUtil.sendType5ToCpe(cpeL3vpnNeighbor, cmd);
						db.addCommandLog(cpeL3vpnNeighbor, cmd);
					}
				}
			}
	}
	
	/**
	 * Configurate Vxlan Tunnel Car for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgVxlanTunnelCar(String uuid) throws Exception {
			// Same peer and cir filter as the migration version, but only this device receives
			// commands.
			String cmd = "";
			List<L2vpnBase> l2vpns = db.getAllL2vpn();
			/*** Vxlan Tunnel ***/
			for(L2vpnBase l2vpn : l2vpns) {
				String tenant = l2vpn.getTenant();
				List<String> cpeL2vpnNeighbors = db.getCpeL2vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL2vpnNeighbor : cpeL2vpnNeighbors) {
					Map<String, Object> cpePeer = l2vpn.getCpePeer(uuid, cpeL2vpnNeighbor);
					if(uuid.equals(cpePeer.get("uuid1").toString()) && (cpePeer.get("cir1") != null)) {
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
					}
					if(uuid.equals(cpePeer.get("uuid2").toString()) && (cpePeer.get("cir2") != null)) {
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
					}
				}
			}
			List<L3vpnBase> l3vpns = db.getAllL3vpn();
			/*** up cars ***/
			for(L3vpnBase l3vpn : l3vpns) {
				String tenant = l3vpn.getTenant();
				List<String> cpeL3vpnNeighbors = db.getCpeL3vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL3vpnNeighbor : cpeL3vpnNeighbors) {
					Map<String, Object> cpePeer = l3vpn.getCpePeer(uuid, cpeL3vpnNeighbor);
					if(uuid.equals(cpePeer.get("uuid1").toString()) && (cpePeer.get("cir1") != null)) {
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
					}
					if(uuid.equals(cpePeer.get("uuid2").toString()) && (cpePeer.get("cir2") != null)) {
						cmd = cli.getCfgVxlanTunnelCarCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
					}
				}
			}
	}
	
	/**
	 * Deconfig vxlanBfd connection for two Cpe of l2vpn/l3vpn
	 * @param uuid
	 * @throws Exception
	 */
	public void noVxlanBfdWhenMigrate(String uuid) throws Exception {
			// Unlike the rate-limit methods there is no per-peer filter: every neighbor in each
			// VPN's tenant gets a removal on both ends. The peer lookup's result is not used.
			String cmd = "";
			List<L2vpnBase> l2vpns = db.getAllL2vpn();
			for(L2vpnBase l2vpn : l2vpns) {
				String tenant = l2vpn.getTenant();
				List<String> cpeL2vpnNeighbors = db.getCpeL2vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL2vpnNeighbor : cpeL2vpnNeighbors) {
					l2vpn.getCpePeer(uuid, cpeL2vpnNeighbor);
					cmd = cli.getNoVxlanBfdCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
					cmd = cli.getNoVxlanBfdCmd(tenant, cpeL2vpnNeighbor, uuid).makeCmd();
					UdpClientUtil.sendType5ToCpe(cpeL2vpnNeighbor, cmd);
					db.addCommandLog(cpeL2vpnNeighbor, cmd);
				}
			}
			List<L3vpnBase> l3vpns = db.getAllL3vpn();
			for(L3vpnBase l3vpn : l3vpns) {
				String tenant = l3vpn.getTenant();
				List<String> cpeL3vpnNeighbors = db.getCpeL3vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL3vpnNeighbor : cpeL3vpnNeighbors) {
					l3vpn.getCpePeer(uuid, cpeL3vpnNeighbor);
					cmd = cli.getNoVxlanBfdCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
					cmd = cli.getNoVxlanBfdCmd(tenant, cpeL3vpnNeighbor, uuid).makeCmd();
					UdpClientUtil.sendType5ToCpe(cpeL3vpnNeighbor, cmd);
					db.addCommandLog(cpeL3vpnNeighbor, cmd);
				}
			}
	}
	
	/**
	 * Configurate vxlanBfd connection for two Cpe of l2vpn/l3vpn
	 * @param uuid
	 * @throws Exception
	 */
	public void cfgVxlanBfdWhenMigrate(String uuid) throws Exception {
			// Mirror of noVxlanBfdWhenMigrate with configure commands, sent to both ends for every
			// neighbor.
			String cmd = "";
			List<L2vpnBase> l2vpns = db.getAllL2vpn();
			for(L2vpnBase l2vpn : l2vpns) {
				String tenant = l2vpn.getTenant();
				List<String> cpeL2vpnNeighbors = db.getCpeL2vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL2vpnNeighbor : cpeL2vpnNeighbors) {
					cmd = cli.getCfgVxlanBfdCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
					cmd = cli.getCfgVxlanBfdCmd(tenant, cpeL2vpnNeighbor, uuid).makeCmd();
					UdpClientUtil.sendType5ToCpe(cpeL2vpnNeighbor, cmd);
					db.addCommandLog(cpeL2vpnNeighbor, cmd);
				}
			}
			List<L3vpnBase> l3vpns = db.getAllL3vpn();
			for(L3vpnBase l3vpn : l3vpns) {
				String tenant = l3vpn.getTenant();
				List<String> cpeL3vpnNeighbors = db.getCpeL3vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL3vpnNeighbor : cpeL3vpnNeighbors) {
					cmd = cli.getCfgVxlanBfdCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
					cmd = cli.getCfgVxlanBfdCmd(tenant, cpeL3vpnNeighbor, uuid).makeCmd();
					UdpClientUtil.sendType5ToCpe(cpeL3vpnNeighbor, cmd);
					db.addCommandLog(cpeL3vpnNeighbor, cmd);
				}
			}
	}
	
	/**
	 * Configurate Interface Vxlan Bfd for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgVxlanBfd(String uuid) throws Exception {
			// Configures BFD toward every neighbor on this device only.
			String cmd = "";
			List<L2vpnBase> l2vpns = db.getAllL2vpn();
			/*** Vxlan Bfd ***/
			for(L2vpnBase l2vpn : l2vpns) {
				String tenant = l2vpn.getTenant();
				List<String> cpeL2vpnNeighbors = db.getCpeL2vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL2vpnNeighbor : cpeL2vpnNeighbors) {
					cmd = cli.getCfgVxlanBfdCmd(tenant, uuid, cpeL2vpnNeighbor).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
			List<L3vpnBase> l3vpns = db.getAllL3vpn();
			/*** Vxlan Bfd ***/
			for(L3vpnBase l3vpn : l3vpns) {
				String tenant = l3vpn.getTenant();
				List<String> cpeL3vpnNeighbors = db.getCpeL3vpnNeighborsInSingleTenant(uuid, tenant);
				for(String cpeL3vpnNeighbor : cpeL3vpnNeighbors) {
					cmd = cli.getCfgVxlanBfdCmd(tenant, uuid, cpeL3vpnNeighbor).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
	}
	
	/**
	 * Deconfig Vxlan Tunnel Groups of CPE and its neighbors when CPE migrates
	 * @param uuid
	 * @throws Exception
	 */
	public void noVxlanTunnelGroupWhenMigrate(String uuid) throws Exception {
			// All of this device's own tunnel groups are removed. On each L2 and L3 neighbor, only
			// groups that checkCpeInTunnelGroup reports as containing this device are removed. The
			// stored "tunnelGroupNum" must be an Integer for the cast to succeed. A neighbor
			// listed in both neighbor lists is visited in each loop.
			String cmd = "";
			List<Map<String, Object>> tunnelGroups = db.getTunnelGroups(uuid);
			/*** Vxlan Tunnel Group ***/
			for(Map<String, Object> tunnelGroup : tunnelGroups) {
				cmd = cli.getNoVxlanTunnelGroupCmd(uuid, (Integer) tunnelGroup.get("tunnelGroupNum")).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
			}
			List<String> l2vpnNeighbors = db.getCpeL2vpnNeighborsInAllTenants(uuid);
			for(String l2vpnNeighbor : l2vpnNeighbors) {
				tunnelGroups = db.getTunnelGroups(l2vpnNeighbor);
				for(Map<String, Object> tunnelGroup : tunnelGroups) {
					if(db.checkCpeInTunnelGroup(uuid, tunnelGroup)) {
						cmd = cli.getNoVxlanTunnelGroupCmd(l2vpnNeighbor, (Integer) tunnelGroup.get("tunnelGroupNum")).makeCmd();
						UdpClientUtil.sendType5ToCpe(l2vpnNeighbor, cmd);
						db.addCommandLog(l2vpnNeighbor, cmd);
					}
				}
			}
			List<String> l3vpnNeighbors = db.getCpeL3vpnNeighborsInAllTenants(uuid);
			for(String l3vpnNeighbor : l3vpnNeighbors) {
				tunnelGroups = db.getTunnelGroups(l3vpnNeighbor);
				for(Map<String, Object> tunnelGroup : tunnelGroups) {
					if(db.checkCpeInTunnelGroup(uuid, tunnelGroup)) {
						cmd = cli.getNoVxlanTunnelGroupCmd(l3vpnNeighbor, (Integer) tunnelGroup.get("tunnelGroupNum")).makeCmd();
						UdpClientUtil.sendType5ToCpe(l3vpnNeighbor, cmd);
						db.addCommandLog(l3vpnNeighbor, cmd);
					}
				}
			}
	}
	
	/**
	 * Configurate Vxlan Tunnel Groups of CPE and its neighbors when CPE migrates
	 * @param uuid
	 * @throws Exception
	 */
	public void cfgVxlanTunnelGroupWhenMigrate(String uuid) throws Exception {
			// Mirror of noVxlanTunnelGroupWhenMigrate with configure commands; it is the last step
			// of an address migration.
			String cmd = "";
			List<Map<String, Object>> tunnelGroups = db.getTunnelGroups(uuid);
			/*** Vxlan Tunnel Group ***/
			for(Map<String, Object> tunnelGroup : tunnelGroups) {
				cmd = cli.getCfgVxlanTunnelGroupCmd(uuid, (Integer) tunnelGroup.get("tunnelGroupNum")).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
			}
			List<String> l2vpnNeighbors = db.getCpeL2vpnNeighborsInAllTenants(uuid);
			for(String l2vpnNeighbor : l2vpnNeighbors) {
				tunnelGroups = db.getTunnelGroups(l2vpnNeighbor);
				for(Map<String, Object> tunnelGroup : tunnelGroups) {
					if(db.checkCpeInTunnelGroup(uuid, tunnelGroup)) {
						cmd = cli.getCfgVxlanTunnelGroupCmd(l2vpnNeighbor, (Integer) tunnelGroup.get("tunnelGroupNum")).makeCmd();
						UdpClientUtil.sendType5ToCpe(l2vpnNeighbor, cmd);
						db.addCommandLog(l2vpnNeighbor, cmd);
					}
				}
			}
			List<String> l3vpnNeighbors = db.getCpeL3vpnNeighborsInAllTenants(uuid);
			for(String l3vpnNeighbor : l3vpnNeighbors) {
				tunnelGroups = db.getTunnelGroups(l3vpnNeighbor);
				for(Map<String, Object> tunnelGroup : tunnelGroups) {
					if(db.checkCpeInTunnelGroup(uuid, tunnelGroup)) {
						cmd = cli.getCfgVxlanTunnelGroupCmd(l3vpnNeighbor, (Integer) tunnelGroup.get("tunnelGroupNum")).makeCmd();
						UdpClientUtil.sendType5ToCpe(l3vpnNeighbor, cmd);
						db.addCommandLog(l3vpnNeighbor, cmd);
					}
				}
			}
	}
	
	/**
	 * Configurate Interface Vxlan Tunnel Group for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgVxlanTunnelGroup(String uuid) throws Exception {
			// Rebuilds only this device's own groups; neighbors' groups are left as they are.
			String cmd = "";
			List<Map<String, Object>> tunnelGroups = db.getTunnelGroups(uuid);
			/*** Vxlan Tunnel Group ***/
			for(Map<String, Object> tunnelGroup : tunnelGroups) {
				cmd = cli.getCfgVxlanTunnelGroupCmd(uuid, (Integer) tunnelGroup.get("tunnelGroupNum")).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
			}
	}
	
	/**
	 * Configurate StaticRoutes of vrf for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgVrfStaticRoutes(String uuid) throws Exception {
			// Walks every tenant's per-device entries. Entries for other uuids are skipped with
			// continue. For a matching entry, an empty "staticRoutes" list breaks out of that
			// tenant's entries; otherwise one command covering the tenant is sent. Example: tenant
			// entries [A, B] with uuid B skip A and send one command for B if B has routes.
			String cmd = ""; 
			List<L3vpnCpeConf> l3vpnCpeConfs = db.getAllL3vpnCpeConf();
			for(L3vpnCpeConf l3vpnCpeConf : l3vpnCpeConfs){
				String tenant = l3vpnCpeConf.getTenantName();
				for(Map<String, Object> cpeConf : l3vpnCpeConf.getCpeConfs()) {
					String Uuid = (String)cpeConf.get("uuid");
					if(!Uuid.equals(uuid)) {
						continue;
					} else {
						// The list is read without a null check, so a matching entry must carry a
						// "staticRoutes" list.
						if(((List<Map<String, Object>>)cpeConf.get("staticRoutes")).isEmpty()) {
							break;
						}
							cmd = cli.getCfgVrfStaticRoutesCmd(tenant, uuid).makeCmd();
							UdpClientUtil.sendType5ToCpe(uuid, cmd);
							db.addCommandLog(uuid, cmd);
					}
				}
			}
	}
	
	/**
	 * Deconfigurate InternetRoutes of vrf when CPE migrate
	 * @param uuid
	 * @throws Exception
	 */
	public void noVrfInternetRoutesWhenMigrate(String uuid) throws Exception {
			// Same walk as reCfgVrfStaticRoutes keyed on "internetRoutes": one removal per tenant
			// whose matching entry has a non-empty list.
			String cmd = ""; 
			List<L3vpnCpeConf> l3vpnCpeConfs = db.getAllL3vpnCpeConf();
			for(L3vpnCpeConf l3vpnCpeConf : l3vpnCpeConfs){
				String tenant = l3vpnCpeConf.getTenantName();
				for(Map<String, Object> cpeConf : l3vpnCpeConf.getCpeConfs()) {
					String Uuid = (String)cpeConf.get("uuid");
					if(!Uuid.equals(uuid)) {
						continue;
					} else {
						if(((List<Map<String, Object>>)cpeConf.get("internetRoutes")).isEmpty()) {
							break;
						}
							cmd = cli.getNoVrfInternetRoutesCmd(tenant, uuid).makeCmd();
							UdpClientUtil.sendType5ToCpe(uuid, cmd);
							db.addCommandLog(uuid, cmd);
					}
				}
			}
	}
	
	/**
	 * Configurate InternetRoutes of vrf when CPE migrate
	 * @param uuid
	 * @throws Exception
	 */
	public void cfgVrfInternetRoutesWhenMigrate(String uuid) throws Exception {
			// Same walk with configure commands. It runs after the new next hop is stored, so
			// commands built from the record reflect it.
			String cmd = ""; 
			List<L3vpnCpeConf> l3vpnCpeConfs = db.getAllL3vpnCpeConf();
			for(L3vpnCpeConf l3vpnCpeConf : l3vpnCpeConfs){
				String tenant = l3vpnCpeConf.getTenantName();
				for(Map<String, Object> cpeConf : l3vpnCpeConf.getCpeConfs()) {
					String Uuid = (String)cpeConf.get("uuid");
					if(!Uuid.equals(uuid)) {
						continue;
					} else {
						if(((List<Map<String, Object>>)cpeConf.get("internetRoutes")).isEmpty()) {
							break;
						}
							cmd = cli.getCfgVrfInternetRoutesCmd(tenant, uuid).makeCmd();
							UdpClientUtil.sendType5ToCpe(uuid, cmd);
							db.addCommandLog(uuid, cmd);
					}
				}
			}
	}
	
	/**
	 * Configurate InternetRoutes of vrf for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgVrfInternetRoutes(String uuid) throws Exception {
			// Sends the same commands as cfgVrfInternetRoutesWhenMigrate, used here during a
			// replay.
			String cmd = ""; 
			List<L3vpnCpeConf> l3vpnCpeConfs = db.getAllL3vpnCpeConf();
			for(L3vpnCpeConf l3vpnCpeConf : l3vpnCpeConfs){
				String tenant = l3vpnCpeConf.getTenantName();
				for(Map<String, Object> cpeConf : l3vpnCpeConf.getCpeConfs()) {
					String Uuid = (String)cpeConf.get("uuid");
					if(!Uuid.equals(uuid)) {
						continue;
					} else {
						if(((List<Map<String, Object>>)cpeConf.get("internetRoutes")).isEmpty()) {
							break;
						}
							cmd = cli.getCfgVrfInternetRoutesCmd(tenant, uuid).makeCmd();
							UdpClientUtil.sendType5ToCpe(uuid, cmd);
							db.addCommandLog(uuid, cmd);
					}
				}
			}
	}
	
	/**
	 * Remove the configuration file of the CPE, used while CPE is reset
	 * @param uuid
	 * @throws Exception
	 */
	public void initRunningConfiguration(String uuid) throws Exception {
			// The command is built without the uuid, so every device receives the same text.
			String cmd = "";
			cmd = cli.getCfgConfFileRemoveCmd().makeCmd();
			UdpClientUtil.sendType5ToCpe(uuid, cmd);
			db.addCommandLog(uuid, cmd);
	}
	
	/**
	 * restart cpe if reset
	 * @param uuid
	 * @throws Exception
	 */
	public void cpeRestart(String uuid) throws Exception {
			// Also built without the uuid; cpeReset sends it after the configuration-file removal.
			String cmd = "";
			cmd = cli.getCfgRestartCmd().makeCmd();
			UdpClientUtil.sendType5ToCpe(uuid, cmd);
			db.addCommandLog(uuid, cmd);
	}
	
	/**
	 * Configurate Interface IP for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgInterfacesIp(String uuid) throws Exception {
			// Sends an address command for each interface whose stored configuration has an
			// "ipaddr" key, then one for the loopback. The loopback step is skipped when the
			// record's loopback address is an empty string. It requires a non-null loopback
			// address in the device record.
			String cmd = "";
			List<Map<String, Object>> cpeAllInterfacesConf = db.getCpeAllInterfacesConf(uuid);
			for(Map<String, Object> cpeInterfaceConf : cpeAllInterfacesConf) {
				String interfaceName = (String) cpeInterfaceConf.get("interfaceName");
				if(cpeInterfaceConf.containsKey("ipaddr")) {
					cmd = cli.getCfgInterfaceIpCmd(uuid, interfaceName).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
			CpeBase cpeBase = db.getCpe(uuid);
			if(!cpeBase.getLoopbackip().equals("")) {
				String interface_name = cpeBase.getLoopbackname();
				String ipv4 = cpeBase.getLoopbackip();
				cmd = cli.getAddIntfIpCommand(uuid, interface_name, ipv4).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
			}
	}
	
	/**
	 * Configurate ACL of interfaces for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgInterfacesAcl(String uuid) throws Exception {
			// One ACL command per interface with an "aclRules" key; interfaces without it are left
			// untouched.
			String cmd = "";
			List<Map<String, Object>> cpeAllInterfacesConf = db.getCpeAllInterfacesConf(uuid);
			for(Map<String, Object> cpeInterfaceConf : cpeAllInterfacesConf) {
				String interfaceName = (String) cpeInterfaceConf.get("interfaceName");
				if(cpeInterfaceConf.containsKey("aclRules")) {
					cmd = cli.getCfgInterfaceAclCmd(uuid, interfaceName).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid,cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
	}
	
	/**
	 * Configurate Vrf for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgVrf(String uuid) throws Exception {
			// One VRF command per L3 VPN tenant the device belongs to, built from both tenant and
			// uuid.
			String cmd = "";
			List<String> l3vpnTenants = db.getCpeAllL3vpn(uuid);
			for(String l3vpnTenant : l3vpnTenants) {
				cmd = cli.getCfgVrfCmd(l3vpnTenant, uuid).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid,cmd);
				db.addCommandLog(uuid, cmd);
			}
	}
	
	/**
	 * Configurate Vrf dscp for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgVrfDscp(String uuid) throws Exception {
			// A DSCP command is sent only for tenants whose L3 VPN has a non-zero DSCP value. The
			// command is built from the tenant alone, so every member device receives the same
			// text.
			String cmd = "";
			List<String> l3vpnTenants = db.getCpeAllL3vpn(uuid);
			for(String l3vpnTenant : l3vpnTenants) {
				if(db.getL3vpn(l3vpnTenant).getDscp() != 0) {
					cmd = cli.getCfgVrfDscpCmd(l3vpnTenant).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid,cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
	}
	
	/**
	 * Configurate Interface VRF for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgInterfacesVrf(String uuid) throws Exception {
			// Binds every interface listed in the device's entry for each tenant, with no filter.
			String cmd = "";
			List<String> l3vpnTenants = db.getCpeAllL3vpn(uuid);
			for(String l3vpnTenant : l3vpnTenants) {
				// Requires, for each tenant returned by getCpeAllL3vpn, a per-device entry with an
				// "interfaces" list; a missing one fails here.
				List<Map<String, Object>> interfaces = (List<Map<String, Object>>)db.getL3vpnCpeConf(l3vpnTenant).getCpeConfByUuid(uuid).get("interfaces");
				for(Map<String, Object> inf : interfaces) {
					cmd = cli.getCfgInterfaceVrfCmd(l3vpnTenant, inf.get("interfaceName").toString()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
	}
	
	/**
	 * Configurate VrfDhcp for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgInterfacesVrfDhcp(String uuid) throws Exception {
			// Of the interfaces listed for each tenant, only those whose device-level interface
			// configuration has an "ipv4Net" key get a DHCP command.
			String cmd = "";
			List<String> l3vpnTenants = db.getCpeAllL3vpn(uuid);
			for(String l3vpnTenant : l3vpnTenants) {
				List<Map<String, Object>> vrfInterfaces = 
						(List<Map<String, Object>>)db.getL3vpnCpeConf(l3vpnTenant).getCpeConfByUuid(uuid).get("interfaces");
				for(Map<String, Object> vrfInterface : vrfInterfaces) {
					if(db.getCpeInterfaceConf(uuid, vrfInterface.get("interfaceName").toString()).containsKey("ipv4Net")){
						cmd = cli.getCfgInterfaceVrfDhcpCmd(l3vpnTenant, uuid, vrfInterface.get("interfaceName").toString()).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
					}
				}
			}
	}
	
	/**
	 * Configurate Vrf toBgp for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgVrfRedistributeToBgp(String uuid) throws Exception {
			// One redistribution command per L3 VPN tenant of the device, sent after the BGP
			// neighbors and static routes in the replay order.
			String cmd = "";
			List<String> l3vpnTenants = db.getCpeAllL3vpn(uuid);
			for(String l3vpnTenant : l3vpnTenants) {
				cmd = cli.getCfgVrfRedistributeToBgpCmd(l3vpnTenant, uuid).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid,cmd);
				db.addCommandLog(uuid, cmd);
			}
	}
	
	/**
	 * Configurate InterfaceVrfVrrp for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgInterfaceVrfVrrp(String uuid) throws Exception {
			// One VRRP command per interface whose stored configuration has a "vrrpVip" key.
			String cmd = "";
			List<Map<String, Object>> interfacesConf = db.getCpeAllInterfacesConf(uuid);
			for(Map<String, Object> interfaceConf : interfacesConf ) {
				if(interfaceConf.containsKey("vrrpVip")) {
					cmd = cli.getCfgInterfaceVrrpCmd(uuid, interfaceConf.get("interfaceName").toString()).makeCmd();
					UdpClientUtil.sendType5ToCpe(uuid, cmd);
					db.addCommandLog(uuid, cmd);
				}
			}
	}
	
	/**
	 * Configurate InterfaceVrfNat for CPE reset
	 * @param uuid
	 * @throws Exception
	 */
	public void reCfgInterfaceVrfNat(String uuid) throws Exception {
			// NAT is replayed only when the WAN interface's configuration has a "natOutside" key.
			// In that case the outside command is sent first, followed by an inside command for
			// each other interface with a "natInside" key. Without natOutside, natInside keys are
			// ignored.
			String cmd = "";
			String wanInterfaceName = db.getCpeWanInterface(uuid);
			List<Map<String, Object>> interfacesConf = db.getCpeAllInterfacesConf(uuid);
			Map<String, Object> wanInterfaceConf = db.getCpeInterfaceConf(uuid,wanInterfaceName);
			if(wanInterfaceConf.containsKey("natOutside")) {
				cmd = cli.getCfgInterfaceNatOutsideCmd(uuid, wanInterfaceName).makeCmd();
				UdpClientUtil.sendType5ToCpe(uuid, cmd);
				db.addCommandLog(uuid, cmd);
				for(Map<String, Object> interfaceConf : interfacesConf) {
					String interfaceName = interfaceConf.get("interfaceName").toString();
					// the WAN interface is the NAT outside, skip it
					if(interfaceName.equals(wanInterfaceName)) {
						continue;
					}
					if(interfaceConf.containsKey("natInside")) {
						cmd = cli.getCfgInterfaceNatInsideCmd(uuid, interfaceName).makeCmd();
						UdpClientUtil.sendType5ToCpe(uuid, cmd);
						db.addCommandLog(uuid, cmd);
					}
				}
			}
	}
	
}

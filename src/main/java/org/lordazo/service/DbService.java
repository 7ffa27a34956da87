/*
 * Keeps the controller's persisted model of CPE devices and the VPNs between them, on top of
 * Spring Data repositories plus direct JDBC writes to the radcheck and radreply tables. A CPE uuid
 * keys four parallel records (CpeBase, CpeConf and the L2 and L3 neighbor lists), which addCpe
 * creates together and deleteCpe removes together. A VPN tenant name keys three records per VPN
 * kind (base with its CPE peers, access-circuit rules, and per-CPE conf). Most methods load one
 * record by key, throw a RestControllerException after a warning log if it is missing, let the
 * entity change itself, and then save the whole record back. Adding or removing a tenant peer also
 * updates both CPEs' neighbor lists, and deleteCpe refuses while either list is non-empty, so
 * peers must be removed before their CPEs.
 */
package org.lordazo.service;

import io.netty.channel.ChannelHandlerContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.lordazo.db.CommandLog;
import org.lordazo.db.CommandLogRepository;
import org.lordazo.db.CpeBase;
import org.lordazo.db.CpeBaseRepository;
import org.lordazo.db.CpeConf;
import org.lordazo.db.CpeConfRepository;
import org.lordazo.db.CpeL2vpnNeighbor;
import org.lordazo.db.CpeL2vpnNeighborRepository;
import org.lordazo.db.CpeL3vpnNeighbor;
import org.lordazo.db.CpeL3vpnNeighborRepository;
import org.lordazo.db.CpePeer;
import org.lordazo.db.CpePeerRepository;
import org.lordazo.db.IpsecCpePeer;
import org.lordazo.db.IpsecCpePeerRepository;
import org.lordazo.db.L2vpnAcRule;
import org.lordazo.db.L2vpnAcRuleRepository;
import org.lordazo.db.L2vpnBase;
import org.lordazo.db.L2vpnBaseRepository;
import org.lordazo.db.L2vpnCpeConf;
import org.lordazo.db.L2vpnCpeConfRepository;
import org.lordazo.db.L3vpnAcRule;
import org.lordazo.db.L3vpnAcRuleRepository;
import org.lordazo.db.L3vpnBase;
import org.lordazo.db.L3vpnBaseRepository;
import org.lordazo.db.L3vpnCpeConf;
import org.lordazo.db.L3vpnCpeConfRepository;
import org.lordazo.db.TcpStateBase;
import org.lordazo.db.TcpStateBaseRepository;
import org.lordazo.db.Tunnelid2Tenantid;
import org.lordazo.db.Tunnelid2TenantidRepository;
import org.lordazo.db.UdpStateBase;
import org.lordazo.db.UdpStateBaseRepository;
import org.lordazo.radiusregister.CheckFormat;
import org.lordazo.radiusregister.JDBCTools;
import org.lordazo.radiusregister.ReplyFormat;
import org.lordazo.util.RestControllerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no per-call state of its own: each method reloads what it needs from a repository, so two
 * calls see each other's changes only through what has been saved.
 */
@Service
public class DbService {

	/**
	 * All repositories are filled in by Spring field injection, so they stay null if this class is
	 * built with new instead of being taken from the Spring context.
	 */
	@Autowired
    private CommandLogRepository commandLogRepository;

	@Autowired
    private CpeBaseRepository cpeBaseRepository;

	@Autowired
    private CpeConfRepository cpeConfRepository;

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	@Autowired
    private L2vpnBaseRepository l2vpnBaseRepository;
	@Autowired
    private L2vpnAcRuleRepository l2vpnAcRuleRepository;
	@Autowired
    private L2vpnCpeConfRepository l2vpnCpeConfRepository;
	@Autowired
    private CpeL2vpnNeighborRepository cpeL2vpnNeighborRepository;

	@Autowired
    private L3vpnBaseRepository l3vpnBaseRepository;
	@Autowired
    private L3vpnAcRuleRepository l3vpnAcRuleRepository;
	@Autowired
    private L3vpnCpeConfRepository l3vpnCpeConfRepository;
	@Autowired
    private CpeL3vpnNeighborRepository cpeL3vpnNeighborRepository;

    @Autowired
    private IpsecCpePeerRepository ipsecCpePeerRepository;
    
    @Autowired
    private CpePeerRepository cpePeerRepository;

    @Autowired
    private Tunnelid2TenantidRepository tunnelid2TenantidRepository;

    @Autowired
    private UdpStateBaseRepository udpStateBaseRepository;

    @Autowired
    private TcpStateBaseRepository tcpStateBaseRepository;

    /**
     * Registers a new CPE by saving its base, conf and two empty neighbor records, then inserting
     * its credentials into radcheck and radreply; an existing uuid is only logged at info level,
     * and the call returns with nothing written and no exception.
     */
    public void addCpe(String uuid, String password, String vendor,int devType) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);

        if(cpe!=null) {
            log.info("cpe already exist: " + uuid);
        } else {
            // The CpeBase starts with state "Down" and blank text fields; the uplink fields are
            // filled in later through the update methods below.
            cpeBaseRepository.save(new CpeBase(uuid, password, vendor,devType,"","","","","","","Down","",""));
            cpeConfRepository.save(new CpeConf(uuid,devType));
            // The empty neighbor records must exist because deleteCpe, getCpeAllL2vpn,
            // getCpeAllL3vpn and the neighbor add and remove helpers call methods on the
            // findByUuid result without a null check.
            cpeL2vpnNeighborRepository.save(new CpeL2vpnNeighbor(uuid, new ArrayList<>()));
            cpeL3vpnNeighborRepository.save(new CpeL3vpnNeighbor(uuid, new ArrayList<>()));

            CheckFormat checkFormat=new CheckFormat();
            checkFormat.setUsername(uuid);
            checkFormat.setValue(password);
            ReplyFormat replyFormat=new ReplyFormat();
            replyFormat.setUsername(uuid);
            // The reply row holds the password with "Hello " in front, so password "abc" is stored
            // as "Hello abc"; the check row holds the password unchanged.
            replyFormat.setValue("Hello "+password);
            String sqlcheck="insert into radcheck(username,attribute,op,value) values(?,?,?,?)";
            // Attribute and op come from static getters, so they are the same for every CPE and
            // only username and value vary from row to row.
            JDBCTools.update(sqlcheck,checkFormat.getUsername(),CheckFormat.getAttribute(),CheckFormat.getOp(),checkFormat.getValue());
            String sqlreply="insert into radreply(username,attribute,op,value) values(?,?,?,?)";
            JDBCTools.update(sqlreply,replyFormat.getUsername(),ReplyFormat.getAttribute(),ReplyFormat.getOp(),replyFormat.getValue());
        }
    }
    /**
     * Gives an already saved CPE four fixed interfaces, GE0/1/1 to GE0/1/4, in both its CpeBase
     * name list and its CpeConf list, so the two lists agree by name; it reloads both records, so
     * they must already be saved.
     */
    void initCpeBaseAndCpeConfFake(String uuid){
        CpeBase cpeBase=getCpe(uuid);
        // Replaces the whole interface list rather than appending, so any names set before this
        // call are dropped.
        cpeBase.setInterfaces(new ArrayList<String>(){{add("GE0/1/1");add("GE0/1/2");add("GE0/1/3");add("GE0/1/4");}});
        cpeBaseRepository.save(cpeBase);
        CpeConf cpeConf=getCpeConf(uuid);
        // Each entry carries only the interfaceName key, which is the key the lookups and removals
        // in this class match on.
        cpeConf.setInterfacesConf(new ArrayList<Map<String,Object>>(){{add(new HashMap<String,Object>(){{put("interfaceName","GE0/1/1");}});add(new HashMap<String,Object>(){{put("interfaceName","GE0/1/2");}});add(new HashMap<String,Object>(){{put("interfaceName","GE0/1/3");}});add(new HashMap<String,Object>(){{put("interfaceName","GE0/1/4");}});}});
        cpeConfRepository.save(cpeConf);
    }
    // test: add a cpe with fake interfaces
    public void addCpeFake(String uuid, String password, String vendor,int devType,String wanip,String gw) throws Exception {
        // Same set of records and radius rows as addCpe, except that the WAN address and gateway
        // are stored at once and the fixed interfaces are filled in; an existing uuid is logged as
        // a warning and nothing is written.
        if(cpeBaseRepository.findByUuid(uuid)!=null) {
            log.warn("CPE "+uuid+" already exists!");
        } else {
            cpeBaseRepository.save(new CpeBase(uuid, password, vendor,devType,wanip,gw,"","","","","Down","",""));
            cpeConfRepository.save(new CpeConf(uuid,devType));
            // Runs after both the CpeBase and CpeConf saves, since initCpeBaseAndCpeConfFake
            // reloads those records by uuid and would fail on a null result.
            initCpeBaseAndCpeConfFake(uuid);
            cpeL2vpnNeighborRepository.save(new CpeL2vpnNeighbor(uuid, new ArrayList<>()));
            cpeL3vpnNeighborRepository.save(new CpeL3vpnNeighbor(uuid, new ArrayList<>()));

            CheckFormat checkFormat=new CheckFormat();
            checkFormat.setUsername(uuid);
            checkFormat.setValue(password);
            ReplyFormat replyFormat=new ReplyFormat();
            replyFormat.setUsername(uuid);
            replyFormat.setValue("Hello "+password);
            String sqlcheck="insert into radcheck(username,attribute,op,value) values(?,?,?,?)";
            JDBCTools.update(sqlcheck,checkFormat.getUsername(),CheckFormat.getAttribute(),CheckFormat.getOp(),checkFormat.getValue());
            String sqlreply="insert into radreply(username,attribute,op,value) values(?,?,?,?)";
            JDBCTools.update(sqlreply,replyFormat.getUsername(),ReplyFormat.getAttribute(),ReplyFormat.getOp(),replyFormat.getValue());
        }
    }

    /**
     * Returns null for an unknown uuid; the peer-adding methods and the WAN helpers depend on this
     * lookup.
     */
    public CpeBase getCpe(String uuid){
        return cpeBaseRepository.findByUuid(uuid);
    }

    public List<CpeBase> getAllCpe(){
        return cpeBaseRepository.findAll();
    }

    /**
     * Sets only the single uplink address; the two pairs of named uplink fields are set by
     * updateVcpeAddressAndGw.
     */
    public void updateCpeUplinkIpaddr(String uuid, String uplinkIpaddr) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            cpe.setUplinkIpaddr(uplinkIpaddr);
            cpeBaseRepository.save(cpe);
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    /**
     * Fills two address and next-hop pairs at once: the first address and next hop go to the
     * CN2-named fields, the second ones to the 163-named fields, which getWanAddress and
     * getWanGateway read when the local devType is 3.
     */
    public void updateVcpeAddressAndGw(String uuid,String uplinkIpaddr, String uplinkIpaddr2, String uplinkNexthop, String uplinkNexthop2) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            cpe.setUplinkIpaddrCN2(uplinkIpaddr);
            cpe.setUplinkIpaddr163(uplinkIpaddr2);
            cpe.setUplinkNexthopCN2(uplinkNexthop);
            cpe.setUplinkNexthop163(uplinkNexthop2);
            cpeBaseRepository.save(cpe);
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    /**
     * Unlike getCpe, a missing CPE here raises RestControllerException instead of returning null.
     */
    public String  getCpeUplinkIpaddr(String uuid) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            return cpe.getUplinkIpaddr();
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    public void updateCpeUplinkNexthop(String uuid, String uplinkNexthop) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            cpe.setUplinkNexthop(uplinkNexthop);
            cpeBaseRepository.save(cpe);
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    public String getCpeUplinkNexthop(String uuid) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            return cpe.getUplinkNexthop();
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    /**
     * State is free text; addCpe and addCpeFake start it as "Down", and nothing in this class
     * limits the values.
     */
    public void updateCpeState(String uuid, String state) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            cpe.setState(state);
            cpeBaseRepository.save(cpe);
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    public String getCpeState(String uuid) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            return cpe.getState();
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    /**
     * Has no null check, so the CPE must exist; an unknown uuid fails with a NullPointerException
     * instead of the usual RestControllerException.
     */
    public String getCpeWanInterface(String uuid) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        return cpe.getFirstWanIfName();
    }

    /**
     * Returns the list held by the loaded CpeBase record, not a new list.
     */
    public List<String> getCpeInterfaces(String uuid) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            return cpe.getInterfaces();
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    /**
     * Removes every record keyed by this uuid, but only when the CPE has no L2 or L3 neighbors
     * left; otherwise it throws and nothing is deleted.
     */
    public void deleteCpe(String uuid) throws Exception {
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);

        if(cpe != null) {
            // Both neighbor records are read without a null check, so this relies on addCpe having
            // created them.
            List<Map<String, Object>> l2vpnNeighbors = cpeL2vpnNeighborRepository.findByUuid(uuid).getL2vpnNeighbors();
            List<Map<String, Object>> l3vpnNeighbors = cpeL3vpnNeighborRepository.findByUuid(uuid).getL3vpnNeighbors();
            // Any remaining neighbor means some tenant still has a peer using this CPE, so the
            // peers must be removed first through deleteL2vpnCpePeer or deleteL3vpnCpePeer.
            if (l2vpnNeighbors.isEmpty() && l3vpnNeighbors.isEmpty()) {
                cpeL2vpnNeighborRepository.delete(uuid);
                cpeL3vpnNeighborRepository.delete(uuid);
                cpeConfRepository.delete(uuid);
                cpeBaseRepository.delete(uuid);
                // Neither state delete fails when its record is missing: deleteUdpState logs a
                // warning and returns, and deleteTcpState returns without a log.
                deleteUdpState(uuid);
                deleteTcpState(uuid);
                //delete the raduser
                String sqlcheck="delete from radcheck where username = ?";
                JDBCTools.update(sqlcheck,uuid);
                String sqlreply="delete from radreply where username = ?";
                JDBCTools.update(sqlreply,uuid);
            } else {
                log.warn("There are still neighbors of CPE " + uuid);
                throw new RestControllerException("There are still neighbors of CPE " + uuid);
            }
        } else {
            // A missing CPE is only logged at info level, so deleting twice in a row does not
            // raise an error.
            log.info("No CPE " + uuid);
        }
    }
    
    /**
     * Stores the loopback name and address as given; getWanAddress later cuts the address at its
     * first '/', so the address should be in address/prefix form.
     */
    public void configLoopback(String uuid,String loopif,String loopip) throws Exception{
    	//操作cpe
    	CpeBase cpe=cpeBaseRepository.findByUuid(uuid);
        if(cpe == null){
            log.warn("cpe not exit in cpebase");
            throw new RestControllerException("cpe not exit in cpebase");
        }
        cpe.setLoopbackname(loopif);
        cpe.setLoopbackip(loopip);
        cpeBaseRepository.save(cpe);
    }

    /**
     * Adds the interface to both the CpeBase name list and the CpeConf entries, each step skipped
     * if the name is already there, so calling it twice leaves one entry in each list.
     */
    public void addInterface(String uuid, String intf) throws Exception {
        // add link in cpebase
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if(cpe==null){
            log.warn("cpe not exit in cpebase");
            throw new RestControllerException("cpe not exit in cpebase");
        }
        if(!cpe.getInterfaces().contains(intf)){
            cpe.getInterfaces().add(intf);
        }
        // CpeBase is saved before the CpeConf lookup, so if CpeConf is missing the name stays in
        // CpeBase even though the call throws.
        cpeBaseRepository.save(cpe);

        // add link in cpeconf
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if(cpeConf==null){
            log.warn("cpe not exit in cpeconf");
            throw new RestControllerException("cpe not exit in cpeconf");
        }
        // A null result from getInterfaceConf means there is no entry with that name yet, so a new
        // map holding only interfaceName is added.
        if(cpeConf.getInterfaceConf(intf)==null){
            cpeConf.getInterfacesConf().add(new HashMap(){{put("interfaceName",intf);}});
        }
        cpeConfRepository.save(cpeConf);
    }

    /**
     * Undoes addInterface in both records; a name that is not present is not an error, and both
     * records are still saved.
     */
    public void delInterface(String uuid, String intf) throws Exception {
        // del link in cpebase
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if(cpe==null){
            log.warn("cpe not exit in cpebase");
            throw new RestControllerException("cpe not exit in cpebase");
        }
        if(cpe.getInterfaces().contains(intf)){
            cpe.getInterfaces().remove(intf);
        }
        cpeBaseRepository.save(cpe);

        // del link in cpeconf
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if(cpeConf==null){
            log.warn("cpe not exit in cpeconf");
            throw new RestControllerException("cpe not exit in cpeconf");
        }
        // Every entry must hold an interfaceName, since equals is called on it; the loop stops
        // right after the first match is removed, which is what keeps the for-each from running on
        // after the list was changed.
        for(Map<String,Object> map:cpeConf.getInterfacesConf()){
            if(map.get("interfaceName").equals(intf)){
                cpeConf.getInterfacesConf().remove(map);
                break;
            }
        }
        cpeConfRepository.save(cpeConf);
    }

    public CpeConf getCpeConf(String uuid){
        return cpeConfRepository.findByUuid(uuid);
    }
    
    /**
     * Expects a CpeConf for the uuid; an unknown uuid fails with a NullPointerException, not a
     * RestControllerException.
     */
    public List<Map<String,Object>> getCpeAllInterfacesConf(String uuid){
        return cpeConfRepository.findByUuid(uuid).getInterfacesConf();
    }
    
    /**
     * Returns the first entry whose interfaceName equals the name, or null if there is none; like
     * getCpeAllInterfacesConf, it expects the CpeConf to exist.
     */
    public Map<String,Object> getCpeInterfaceConf(String uuid,String interfaceName){
        List<Map<String,Object>> cpeAllInterfacesConf= cpeConfRepository.findByUuid(uuid).getInterfacesConf();
        Map<String,Object> result=null;
        for(Map<String,Object> cpeInterfaceConf :cpeAllInterfacesConf){
            if (((String)cpeInterfaceConf.get("interfaceName")).equals(interfaceName)){
                result=cpeInterfaceConf;
                break;
            }
        }
        return result;
    }

    /**
     * Load, change, save: CpeConf does the work on its matching interface entry, and this method
     * only adds the lookup of the record by uuid, the missing-CPE check and the save.
     */
    public void cfgInterfaceIp(String uuid, String interfaceName, String ipaddr) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.cfgInterfaceIp(interfaceName, ipaddr);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    /**
     * Passes the network, gateway and DNS server through unchanged; any check on their format is
     * left to CpeConf.cfgInterfaceDhcp.
     */
    public void cfgInterfaceDhcp(String uuid, String interfaceName, String ipv4Net, String defaultGateway, String dnsServer) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.cfgInterfaceDhcp(interfaceName, ipv4Net, defaultGateway, dnsServer);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    /**
     * Counterpart of cfgInterfaceIp; what happens when the interface has no address is decided
     * inside CpeConf.noInterfaceIp.
     */
    public void noInterfaceIp(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.noInterfaceIp(interfaceName);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public void noInterfaceDhcp(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.noInterfaceDhcp(interfaceName);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }
    
    /**
     * Resets one interface entry through CpeConf.cfgInterfaceInit; the "no such CPE" message here
     * differs from the "No CPE" wording used by the cfg methods.
     */
    public void initIntConf(String uuid, String interfaceName) throws Exception{
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf == null) {
            log.warn("no such CPE");
            throw new RestControllerException("no such CPE");
        } else {
            cpeConf.cfgInterfaceInit(interfaceName);
            cpeConfRepository.save(cpeConf);
        }
    }


    /**
     * Binds an interface to a tenant; while that tenant value is set, deleteIntConf refuses to
     * remove the interface.
     */
    public void cfgIntConfTenant(String uuid, String interfaceName, String tenant) throws Exception{
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf == null) {
            log.warn("no such CPE");
            throw new RestControllerException("no such CPE");
        } else {
            cpeConf.cfgInterfaceTenant(interfaceName, tenant);
            cpeConfRepository.save(cpeConf);
        }
    }

    /**
     * Clears the tenant binding, which has to happen before deleteIntConf can remove the
     * interface.
     */
    public void noIntConfTenant(String uuid, String interfaceName) throws Exception{
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf == null) {
            log.warn("no such CPE");
            throw new RestControllerException("no such CPE");
        } else {
            cpeConf.noInterfaceTenant(interfaceName);
            cpeConfRepository.save(cpeConf);
        }
    }

    /**
     * The NAT inside and outside flags each have their own cfg and no methods, all with the same
     * load, change and save steps.
     */
    public void cfgInterfaceNatInside(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.cfgInterfaceNatInside(interfaceName);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public void noInterfaceNatInside(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.noInterfaceNatInside(interfaceName);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public void cfgInterfaceNatOutside(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.cfgInterfaceNatOutside(interfaceName);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public void noInterfaceNatOutside(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.noInterfaceNatOutside(interfaceName);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    /**
     * trackTunnelid is stored alongside the virtual address and role; this method does not check
     * that the tunnel exists.
     */
    public void cfgInterfaceVrrp(String uuid, String interfaceName, String vrrpVip, String vrrpRole, String trackTunnelid) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.cfgInterfaceVrrp(interfaceName, vrrpVip, vrrpRole, trackTunnelid);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public void noInterfaceVrrp(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.noInterfaceVrrp(interfaceName);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    /**
     * Same search as getCpeInterfaceConf, but a missing CPE throws RestControllerException, and a
     * missing interface gives null.
     */
    public Map<String, Object> getIntfConf(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf == null){
            throw new RestControllerException("no such CPE");
        } else {
            List<Map<String, Object>> intfs = cpeConf.getInterfacesConf();
            for(Map<String, Object> intf : intfs){
                if(intf.get("interfaceName").equals(interfaceName)){
                    return intf;
                }
            }
            return null;
        }
    }
    
    /**
     * Removes one interface entry unless it is still bound to a tenant; both a bound interface and
     * an unknown name throw.
     */
    public void deleteIntConf(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf == null){
            throw new RestControllerException("no such CPE");
        } else {
            List<Map<String, Object>> intfs = cpeConf.getInterfacesConf();
            for(Map<String, Object> intf : intfs){
                if(intf.get("interfaceName").equals(interfaceName)){
                    // A non-null tenant value blocks the delete; noIntConfTenant clears it.
                    String tenant = (String)intf.get("tenant");
                    if(tenant != null){
                        log.warn("this interface is bound with VRF, unbind first " + tenant);
                        throw new RestControllerException("this interface is bound with VRF, unbind first " + tenant);
                    }
                    else{
                        // Returning at once after the removal keeps the for-each from stepping on
                        // after the list was changed.
                        intfs.remove(intf);
                        cpeConfRepository.save(cpeConf);
                        return;
                    }

                }
            }
            log.warn("Cpe conf not exist:" + uuid + " " + interfaceName);
            throw new RestControllerException("Cpe conf not exist:" + uuid + " " + interfaceName);
        }
    }

    /**
     * The rule list goes to CpeConf unchanged; how it replaces or merges with existing rules is
     * decided there.
     */
    public void cfgInterfaceAcl(String uuid, String interfaceName, List<Map<String, Object>> aclRules) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.cfgInterfaceAcl(interfaceName, aclRules);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public void noInterfaceAcl(String uuid, String interfaceName) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.noInterfaceAcl(interfaceName);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    /**
     * A tunnel group ties a number and tenant to a main and a backup tunnel id, which
     * checkCpeInTunnelGroup later resolves to CPE peers.
     */
    public void addTunnelGroup(String uuid,int tunnelGroupNum, String tenant, String mainVxlanTunnelId, String backupVxlanTunnelId) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.addTunnelGroup(tunnelGroupNum, tenant, mainVxlanTunnelId, backupVxlanTunnelId);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public void deleteTunnelGroup(String uuid,int tunnelGroupNum) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.deleteTunnelGroup(tunnelGroupNum);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    /**
     * Returns the tunnel group list as held by the loaded CpeConf; a missing CPE throws.
     */
    public List<Map<String, Object>> getTunnelGroups(String uuid) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            return cpeConf.getTunnelGroups();
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    /**
     * Linear search by number that returns the first match or null; a missing CPE throws through
     * getTunnelGroups.
     */
    public Map<String, Object> getTunnelGroupByNum(String uuid,int grp_num) throws Exception{

        List<Map<String, Object>> tgs = this.getTunnelGroups(uuid);
        for (Map<String, Object> tg:tgs
             ) {
            // The stored value is unboxed to int, so each group must hold an Integer under
            // tunnelGroupNum.
            if((int)tg.get("tunnelGroupNum")==grp_num){
                return tg;
            }
        }
        return null;

    }



    /**
     * Tells whether the CPE is an endpoint of the group's main or backup tunnel, reading the peers
     * from the group tenant's L2 or L3 VPN. The group must hold tenant and both tunnel ids, and
     * the tenant must have a peer with uuid1 and uuid2 for each tunnel id, or the toString calls
     * fail.
     */
    public boolean checkCpeInTunnelGroup(String uuid, Map<String, Object> tunnelGroup) {// check if this.uuid in tunnelgroup
        String tenant=tunnelGroup.get("tenant").toString();
        String mainVxlanTunnelId=tunnelGroup.get("mainVxlanTunnelId").toString();
        String backupVxlanTunnelId=tunnelGroup.get("backupVxlanTunnelId").toString();
        Map<String, Object> mainVxlanTunnelCpePeer=new HashMap<>();
        Map<String, Object> backupVxlanTunnelCpePeer=new HashMap<>();
        if(this.getL2vpn(tenant)!=null){
            mainVxlanTunnelCpePeer = this.getL2vpn(tenant).getCpePeerByVxLanTunnelid(mainVxlanTunnelId);
            backupVxlanTunnelCpePeer = this.getL2vpn(tenant).getCpePeerByVxLanTunnelid(backupVxlanTunnelId);
        }
        // Runs after the L2 lookup, so when the tenant exists as both an L2 and an L3 VPN, the L3
        // peers are the ones checked.
        if(this.getL3vpn(tenant)!=null){
            mainVxlanTunnelCpePeer = this.getL3vpn(tenant).getCpePeerByVxLanTunnelid(mainVxlanTunnelId);
            backupVxlanTunnelCpePeer = this.getL3vpn(tenant).getCpePeerByVxLanTunnelid(backupVxlanTunnelId);
        }
        // Matching any of the four endpoints is enough; for example, a CPE that is only uuid2 of
        // the backup tunnel still returns true.
        if(uuid.equals(mainVxlanTunnelCpePeer.get("uuid1").toString())||uuid.equals(mainVxlanTunnelCpePeer.get("uuid2").toString())||
        uuid.equals(backupVxlanTunnelCpePeer.get("uuid1").toString())||uuid.equals(backupVxlanTunnelCpePeer.get("uuid2").toString())){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * L2VPN
     */
    public void addL2vpn(String tenant, int l2vni) throws Exception {
        // Creates the tenant's base, access-rule and CPE-conf records, each with an empty list; a
        // name that already exists throws, unlike addL3vpn, which only logs.
        if (l2vpnBaseRepository.findByTenant(tenant) != null) {
            log.warn("Tenant " + tenant + " already exists!");
            throw new RestControllerException("Tenant " + tenant + " already exists!");
        } else {
            L2vpnBase l2vpnBase = new L2vpnBase(tenant, l2vni, 0, new ArrayList<>());
            L2vpnAcRule l2vpnAcRule = new L2vpnAcRule(tenant, new ArrayList<>());
            L2vpnCpeConf l2vpnCpeConf = new L2vpnCpeConf(tenant, new ArrayList<>());
            l2vpnBaseRepository.save(l2vpnBase);
            l2vpnAcRuleRepository.save(l2vpnAcRule);
            l2vpnCpeConfRepository.save(l2vpnCpeConf);
        }
    }

    public L2vpnBase getL2vpn(String tenant){
        return l2vpnBaseRepository.findByTenant(tenant);
    }

    public List<L2vpnBase> getAllL2vpn() {
        return l2vpnBaseRepository.findAll();
    }

    /**
     * Deletes the tenant's three L2 records only when it has no CPE peers left; otherwise, or for
     * an unknown tenant, it throws.
     */
    public void deleteL2vpn(String tenant) throws Exception{
        L2vpnBase _tenant = l2vpnBaseRepository.findByTenant(tenant);
        if (_tenant != null) {
            // In case there are stuff remained and not removed
            if (_tenant.getCpePeers().isEmpty()) {
                L2vpnCpeConf cpeConf = l2vpnCpeConfRepository.findByTenant(tenant);
                // The conf and rule records are deleted by the entity found for the tenant, and
                // the base record last, so the guard above is tested against the base before
                // anything is removed.
                l2vpnCpeConfRepository.delete(cpeConf);
                L2vpnAcRule acRule = l2vpnAcRuleRepository.findByTenant(tenant);
                l2vpnAcRuleRepository.delete(acRule);
                l2vpnBaseRepository.delete(_tenant);
            } else {
                log.warn("There are still peers in L2VPN " + tenant);
                throw new RestControllerException("There are still peers in L2VPN " + tenant);
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Adds a peer between two existing CPEs to the tenant and then records each CPE as the other's
     * L2 neighbor, so deleteCpe sees the link.
     */
    public void addL2vpnCpePeer(String tenant, String uuid1, String uuid2, String vxlanTunnelId) throws Exception {
        L2vpnBase t = l2vpnBaseRepository.findByTenant(tenant);

        if (t != null) {
            CpeBase cpe1 = getCpe(uuid1), cpe2 = getCpe(uuid2);
            // Names whichever CPEs are missing; for example, when only uuid2 is unknown, the
            // message is "Illegal CPE " followed by uuid2.
            if (cpe1 == null || cpe2 == null) {
                StringBuilder s;
                if (cpe1 == null && cpe2 == null)
                    s = new StringBuilder("Illegal CPE " + uuid1 + " and CPE " + uuid2);
                else if (cpe1 == null)
                    s = new StringBuilder("Illegal CPE " + uuid1);
                else
                    s = new StringBuilder("Illegal CPE " + uuid2);
                log.warn(s.toString());
                throw new RestControllerException(s.toString());
            }

            // The base is saved before the neighbor records are changed; addCpeL2vpnNeighbor needs
            // both neighbor records to exist.
            t.addCpePeer(uuid1, uuid2, vxlanTunnelId);
            l2vpnBaseRepository.save(t);
            this.addCpeL2vpnNeighbor(tenant, uuid1, uuid2);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Reverses addL2vpnCpePeer: the peer is removed from the tenant and the two neighbor entries
     * are dropped; errors are logged and thrown again unchanged.
     */
    public void deleteL2vpnCpePeer(String tenant, String uuid1, String uuid2) throws Exception{
        L2vpnBase t = l2vpnBaseRepository.findByTenant(tenant);
        if (t != null) {
            try{
                t.removeCpePeer(uuid1, uuid2);
                l2vpnBaseRepository.save(t);
                this.deleteCpeL2vpnNeighbor(tenant, uuid1, uuid2);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public Map<String, Object> getL2vpnCpePeer(String tenant, String uuid1, String uuid2) throws Exception {
        L2vpnBase t = l2vpnBaseRepository.findByTenant(tenant);
        if (t != null) {
            return t.getCpePeer(uuid1, uuid2);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * The tenant's conf record must exist, since its method is called without a null check.
     */
    public boolean checkL2vpnCpeConfInitialized(String tenant, String uuid) {
        L2vpnCpeConf conf = l2vpnCpeConfRepository.findByTenant(tenant);
        if(!conf.checkL2vpnCpeConfInitialized(uuid)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Does nothing when the CPE already has its entry in the tenant conf, so it can be called
     * before every conf change.
     */
    public void initL2vpnCpeConf(String tenant, String uuid) {
        L2vpnCpeConf conf = l2vpnCpeConfRepository.findByTenant(tenant);
        if(!conf.checkL2vpnCpeConfInitialized(uuid)) {
            conf.initL2vpnCpeConf(uuid);
            l2vpnCpeConfRepository.save(conf);
        }
    }

    /**
     * Does not call initL2vpnCpeConf first, unlike addL3vpnCpeConf, so any need for the CPE's
     * entry to exist is left to L2vpnCpeConf.
     */
    public void addL2vpnCpeInterface(String tenant, String uuid, String interfaceName, int vlan) throws Exception {
        L2vpnCpeConf t = l2vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            t.addL2vpnCpeInterface(uuid, interfaceName, vlan);
            l2vpnCpeConfRepository.save(t);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Missing tenants throw without the warning log that the other tenant methods write.
     */
    public void updateL2vpnCpeConf(String tenant,String uuid,String interfaceName,int vlan)throws Exception{
        L2vpnCpeConf t = l2vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            t.updateL2vpnCpeConf(uuid,interfaceName,vlan);
            l2vpnCpeConfRepository.save(t);
        } else {
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public L2vpnCpeConf getL2vpnCpeConf(String tenant) {
        return l2vpnCpeConfRepository.findByTenant(tenant);
    }

    public List<L2vpnCpeConf> getAllL2vpnCpeConf() {
        return l2vpnCpeConfRepository.findAll();
    }

    public void deleteL2vpnCpeInterface(String tenant, String uuid, String interfaceName, int vlan) throws Exception {
        L2vpnCpeConf t = l2vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            try{
                t.removeL2vpnCpeInterface(uuid, interfaceName, vlan);
                l2vpnCpeConfRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public void deleteL2vpnCpeAllInterfaces(String tenant, String uuid) throws Exception {
        L2vpnCpeConf t = l2vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            try{
                t.removeL2vpnCpeAllInterfaces(uuid);
                l2vpnCpeConfRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Passes the CPE uuid to L2vpnCpeConf.releaseL2vpnCpeConf and saves the result; failures are
     * logged and thrown again.
     */
    public void releaseL2vpnCpeConf (String tenant,String cpe) throws Exception{
        L2vpnCpeConf t = l2vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            try{
                t.releaseL2vpnCpeConf(cpe);
                l2vpnCpeConfRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Refuses a second rule for the same pair; the check uses getL2vpnAcRule, so whether the
     * reversed pair (uuid2, uuid1) counts as the same is decided there.
     */
    public void addL2vpnAcRule(String tenant, String uuid1, String nexthopIpaddr1, int acVni1,
                               String uuid2, String nexthopIpaddr2, int acVni2) throws Exception {
        L2vpnAcRule t = l2vpnAcRuleRepository.findByTenant(tenant);
        if (t != null) {
            if (t.getL2vpnAcRule(uuid1, uuid2) != null) {
                log.warn("AcRule for (" + uuid1 + ", " + uuid2 + ") in tenant " + tenant + " already exists!");
                throw new RestControllerException("AcRule for (" + uuid1 + ", " + uuid2 + ") in tenant " + tenant + " already exists!");
            }
            t.addL2vpnAcRule(uuid1, nexthopIpaddr1, acVni1, uuid2, nexthopIpaddr2, acVni2);
            l2vpnAcRuleRepository.save(t);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * No duplicate check here: whether a missing pair is created or rejected is up to
     * L2vpnAcRule.updateL2vpnAcRule.
     */
    public void updateL2vpnAcRule(String tenant, String uuid1, String nexthopIpaddr1, int acVni1,
                               String uuid2, String nexthopIpaddr2, int acVni2) throws Exception {
        L2vpnAcRule t = l2vpnAcRuleRepository.findByTenant(tenant);
        if (t != null) {
            t.updateL2vpnAcRule(uuid1, nexthopIpaddr1, acVni1, uuid2, nexthopIpaddr2, acVni2);
            l2vpnAcRuleRepository.save(t);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public void deleteL2vpnAcRule(String tenant, String uuid1, String uuid2) throws Exception {
        L2vpnAcRule t = l2vpnAcRuleRepository.findByTenant(tenant);
        if (t != null) {
            try {
                t.removeL2vpnAcRule(uuid1, uuid2);
                l2vpnAcRuleRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public Map<String, Object> getL2vpnAcRule(String tenant, String uuid1, String uuid2) throws Exception {
        L2vpnAcRule t = l2vpnAcRuleRepository.findByTenant(tenant);
        if (t != null) {
            return t.getL2vpnAcRule(uuid1, uuid2);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Writes the link in both directions, so each CPE lists the other under this tenant and
     * neighbor queries from either side agree.
     */
    private void addCpeL2vpnNeighbor(String tenant, String uuid1, String uuid2) {

        CpeL2vpnNeighbor cpe1L2vpnNeighbor = cpeL2vpnNeighborRepository.findByUuid(uuid1);
        cpe1L2vpnNeighbor.addL2vpnNeighbor(tenant, uuid2);
        cpeL2vpnNeighborRepository.save(cpe1L2vpnNeighbor);

        CpeL2vpnNeighbor cpe2L2vpnNeighbor = cpeL2vpnNeighborRepository.findByUuid(uuid2);
        cpe2L2vpnNeighbor.addL2vpnNeighbor(tenant, uuid1);
        cpeL2vpnNeighborRepository.save(cpe2L2vpnNeighbor);

    }

    /**
     * Removes both directions; both neighbor records must exist, as addCpe ensures.
     */
    private void deleteCpeL2vpnNeighbor(String tenant, String uuid1, String uuid2) {

        CpeL2vpnNeighbor cpe1L2vpnNeighbor = cpeL2vpnNeighborRepository.findByUuid(uuid1);
        cpe1L2vpnNeighbor.removeL2vpnNeighbor(tenant, uuid2);
        cpeL2vpnNeighborRepository.save(cpe1L2vpnNeighbor);

        CpeL2vpnNeighbor cpe2L2vpnNeighbor = cpeL2vpnNeighborRepository.findByUuid(uuid2);
        cpe2L2vpnNeighbor.removeL2vpnNeighbor(tenant, uuid1);
        cpeL2vpnNeighborRepository.save(cpe2L2vpnNeighbor);

    }

    public CpeL2vpnNeighbor getCpeL2vpnNeighbors(String uuid){
        return cpeL2vpnNeighborRepository.findByUuid(uuid);
    }
    //返回与该cpe组VPN相同的cpe
    public List<String> getCpeL2vpnNeighborsInSingleTenant(String uuid,String tenant) throws Exception {
        // Fails with RestControllerException when the CPE has no L2 neighbor record.
        CpeL2vpnNeighbor cpeL2vpnNeighbor = cpeL2vpnNeighborRepository.findByUuid(uuid);
        if(cpeL2vpnNeighbor!=null){
            return cpeL2vpnNeighbor.getL2vpnNeighborsInSingleTenant(uuid, tenant);
        }
        else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public List<String> getCpeL2vpnNeighborsInAllTenants(String uuid)throws Exception {
        CpeL2vpnNeighbor cpeL2vpnNeighbor = cpeL2vpnNeighborRepository.findByUuid(uuid);
        if(cpeL2vpnNeighbor!=null){
            return cpeL2vpnNeighbor.getL2vpnNeighborsInAllTenants(uuid);
        }
        else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    // 返回某个cpe的L2临界点的所有L2VPN组(tenant)
    public List<String> getCpeAllL2vpn(String uuid){
        // Gives one tenant name per map in the CPE's L2 neighbor list with no de-duplication, so a
        // tenant appears as many times as it has maps there; the neighbor record must exist.
        List<String> result=new ArrayList<>();
        for(Map<String,Object> l2vpnNeighbors:cpeL2vpnNeighborRepository.findByUuid(uuid).getL2vpnNeighbors()){
            result.add((String)l2vpnNeighbors.get("tenant"));
        }
        return result;
    }


    /**
     * L3VPN
     */
    public void addL3vpn(String tenant, int l3vni) throws Exception {
        // An existing tenant is only logged at info level and left unchanged, so calling this
        // again is harmless.
        if(l3vpnBaseRepository.findByTenant(tenant) != null) {
            log.info("Tenant " + tenant + " already exists!");
        } else {
            L3vpnBase l3vpnBase = new L3vpnBase(tenant,l3vni,0,new ArrayList<>());
            L3vpnAcRule l3vpnAcRule = new L3vpnAcRule(tenant, new ArrayList<>());
            L3vpnCpeConf l3vpnCpeConf = new L3vpnCpeConf(tenant, new ArrayList<>());
            l3vpnBaseRepository.save(l3vpnBase);
            l3vpnAcRuleRepository.save(l3vpnAcRule);
            l3vpnCpeConfRepository.save(l3vpnCpeConf);
        }
    }

    /**
     * Changes only the VNI; peers, rules and conf keep what they already hold.
     */
    public void updateL3vni(String tenant, int l3vni) throws Exception {
        L3vpnBase l3vpnBase = l3vpnBaseRepository.findByTenant(tenant);
        if (l3vpnBase == null) {
            log.warn("tenant not exist in updateL3vni");
            throw new RestControllerException("tenant not exist in updateL3vni");
        } else {
            l3vpnBase.setL3Vni(l3vni);
            l3vpnBaseRepository.save(l3vpnBase);
        }
    }

    public L3vpnBase getL3vpn(String tenant){
        return l3vpnBaseRepository.findByTenant(tenant);
    }

    public List<L3vpnBase> getAllL3vpn() {
        return l3vpnBaseRepository.findAll();
    }

    /**
     * Deletes the tenant's three L3 records only when the tenant has no CPE peers; otherwise, or
     * for an unknown tenant, it throws.
     */
    public void deleteL3vpn(String tenant) throws Exception{
        L3vpnBase _tenant = l3vpnBaseRepository.findByTenant(tenant);
        if(_tenant != null) {
            // In case there are stuff remained and not removed
            if (_tenant.getCpePeers().isEmpty()) {
                L3vpnCpeConf cpeConf = l3vpnCpeConfRepository.findByTenant(tenant);
                List<Map<String,Object>> cpeconfs=cpeConf.getCpeConfs();
                for(Map cpeconf:cpeconfs){
                }

                // Conf and rule records are looked up by tenant and deleted as entities before the
                // base record.
                l3vpnCpeConfRepository.delete(cpeConf);
                L3vpnAcRule acRule = l3vpnAcRuleRepository.findByTenant(tenant);
                l3vpnAcRuleRepository.delete(acRule);
                l3vpnBaseRepository.delete(_tenant);
            } else {
                log.warn("There are still peers in L3VPN " + tenant);
                throw new RestControllerException("There are still peers in L3VPN " + tenant);
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }
    
    /**
     * Checks the tenant and both CPEs, then lets L3vpnBase update the peer's tunnel id, CIR values
     * and encryption flag; neighbor lists and the tunnel-to-tenant map are left as they are.
     */
    public void updateL3vpnCpePeer(String tenant, String uuid1, String uuid2, String vxlanTunnelId,Integer cir1, Integer cir2,String isEncrypted) throws Exception {
        L3vpnBase t = l3vpnBaseRepository.findByTenant(tenant);
        if(t==null){
            log.warn("tenant not exist");
            throw new RestControllerException("tenant not exist");
        }
        CpeBase cpe1 = getCpe(uuid1), cpe2 = getCpe(uuid2);
        if (cpe1 == null || cpe2 == null) {
            log.warn("Cpe not exist");
            throw new RestControllerException("Cpe not exist");
        }
        t.updateCpePeer(uuid1, uuid2, vxlanTunnelId,cir1,cir2,isEncrypted);
        l3vpnBaseRepository.save(t);
    }

    /**
     * Adds a peer between two existing CPEs: the peer is saved on the tenant, the tunnel id is
     * mapped to the tenant, and each CPE is then recorded as the other's L3 neighbor.
     */
    public void addL3vpnCpePeer(String tenant, String uuid1, String uuid2, String vxlanTunnelId) throws Exception {
        L3vpnBase t = l3vpnBaseRepository.findByTenant(tenant);

        if(t != null) {
            CpeBase cpe1 = getCpe(uuid1), cpe2 = getCpe(uuid2);
            if(cpe1 == null || cpe2 == null) {
                StringBuilder s;
                if (cpe1 == null && cpe2 == null)
                    s = new StringBuilder("Illegal CPE " + uuid1 + " and CPE " + uuid2);
                else if (cpe1 == null)
                    s = new StringBuilder("Illegal CPE " + uuid1);
                else
                    s = new StringBuilder("Illegal CPE " + uuid2);
                log.warn(s.toString());
                throw new RestControllerException(s.toString());
            }

            try{
                t.addCpePeer(uuid1, uuid2, vxlanTunnelId);
                l3vpnBaseRepository.save(t);
                // Leaves things as they are when the tunnel id is already mapped to this tenant
                // and throws when it is mapped to another, in which case the neighbor step below
                // does not run.
                this.addTunnelid2Tenantid(vxlanTunnelId, tenant);
                this.addCpeL3vpnNeighbor(tenant, uuid1, uuid2);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }


        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Removes the peer and both neighbor entries; the tunnel-to-tenant entry made by
     * addL3vpnCpePeer stays until deleteTunnelid2Tenantid is called.
     */
    public void deleteL3vpnCpePeer(String tenant, String uuid1, String uuid2) throws Exception{
        L3vpnBase t = l3vpnBaseRepository.findByTenant(tenant);
        if(t != null) {
            try{
                t.removeCpePeer(uuid1, uuid2);
                l3vpnBaseRepository.save(t);
                this.deleteCpeL3vpnNeighbor(tenant, uuid1, uuid2);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public Map<String, Object> getL3vpnCpePeer(String tenant, String uuid1, String uuid2) throws Exception {
        L3vpnBase t = l3vpnBaseRepository.findByTenant(tenant);
        if(t != null) {
            return t.getCpePeer(uuid1,uuid2);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * The tenant's conf record must exist, since it is used without a null check.
     */
    public boolean checkL3vpnCpeConfInitialized(String tenant, String uuid) {
        L3vpnCpeConf conf = l3vpnCpeConfRepository.findByTenant(tenant);
        if(!conf.checkL3vpnCpeConfInitialized(uuid)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Only creates the CPE's entry when it is missing, so it can be called before every L3 conf
     * change.
     */
    public void initL3vpnCpeConf(String tenant, String uuid) {
        L3vpnCpeConf conf = l3vpnCpeConfRepository.findByTenant(tenant);
        if(!conf.checkL3vpnCpeConfInitialized(uuid)) {
            conf.initL3vpnCpeConf(uuid);
            l3vpnCpeConfRepository.save(conf);
        }
    }

    /**
     * Makes sure the CPE has its entry in the tenant conf, then adds the interface to it.
     */
    public void addL3vpnCpeConf(String tenant,String uuid,String interfaceName) throws Exception {
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if(t!=null){
            this.initL3vpnCpeConf(tenant,uuid);
            // initL3vpnCpeConf may have saved its own copy of this record, so it is read again;
            // adding to the earlier copy and saving it would write over the new entry.
            t=l3vpnCpeConfRepository.findByTenant(tenant);
            t.addL3vpnCpeInterface(uuid,interfaceName);
            l3vpnCpeConfRepository.save(t);
        }
        else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant " + tenant);
        }
    }

    public void deleteL3vpnCpeConf(String tenant,String uuid,String interfaceName)throws Exception{
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            try{
                t.removeL3vpnCpeInterface(uuid, interfaceName);
                l3vpnCpeConfRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Replaces the CPE's interface list in the tenant with the given vlans, creating the CPE entry
     * first if needed.
     */
    public void updateL3vpnCpeConfs(String tenant,String uuid,List<Map<String,String>> vlans)throws Exception{
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            this.initL3vpnCpeConf(tenant,uuid);
            // Reloaded after initL3vpnCpeConf saved its own copy, as in addL3vpnCpeConf.
            t=l3vpnCpeConfRepository.findByTenant(tenant);
            // Removing everything before adding makes the result equal to the vlans argument; for
            // example, existing interfaces A and B with argument [C] leave only C.
            t.removeL3vpnCpeAllInterfaces(uuid);
            t.addL3vpnCpeAllInterfaces(uuid,vlans);
            l3vpnCpeConfRepository.save(t);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Adds the interface straight to the existing conf without calling initL3vpnCpeConf, unlike
     * addL3vpnCpeConf.
     */
    public void addL3vpnCpeInterface(String tenant, String uuid, String interfaceName,int     vlan) throws Exception {
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            t.addL3vpnCpeInterface(uuid, interfaceName);
            l3vpnCpeConfRepository.save(t);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant " + tenant);
        }
    }
	
	///将某tenant的dscp设为dscp
	public void updateL3vpnDscp(String tenant,int dscp)throws Exception{
        // Stores the tenant-wide DSCP value; errors from the setter or the save are logged and
        // thrown again.
        L3vpnBase t = l3vpnBaseRepository.findByTenant(tenant);
        if (t != null){
            try {
                t.setDscp(dscp);
                l3vpnBaseRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        }else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }

    }
    /**
     * Returns the Integer as stored, which may be null if it was never set.
     */
    public Integer getL3vpnDscp(String tenant)throws Exception{
        L3vpnBase t = l3vpnBaseRepository.findByTenant(tenant);
        if (t != null){
            return t.getDscp();
        }else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public L3vpnCpeConf getL3vpnCpeConf(String tenant){
        return l3vpnCpeConfRepository.findByTenant(tenant);
    }

    public List<L3vpnCpeConf> getAllL3vpnCpeConf() {
        return l3vpnCpeConfRepository.findAll();
    }

    public void deleteL3vpnCpeInterface(String tenant, String uuid, String interfaceName) throws Exception {
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            try{
                t.removeL3vpnCpeInterface(uuid, interfaceName);
                l3vpnCpeConfRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Drops all of the CPE's interfaces in this tenant; unlike deleteL3vpnCpeInterface, errors are
     * not logged before they pass up.
     */
    public void deleteL3vpnCpeAllInterfaces(String tenant, String uuid) throws Exception {
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            t.removeL3vpnCpeAllInterfaces(uuid);
            l3vpnCpeConfRepository.save(t);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Passes the CPE uuid to L3vpnCpeConf.releaseL3vpnCpeConf and saves the result.
     */
    public void releaseL3vpnCpeConf (String tenant,String cpe) throws Exception{
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if (t != null) {
            try{
                t.releaseL3vpnCpeConf(cpe);
                l3vpnCpeConfRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Same duplicate-pair guard as addL2vpnAcRule, applied to the tenant's L3 rule record.
     */
    public void addL3vpnAcRule(String tenant, String uuid1, String nexthopIpaddr1, int acVni1,
                               String uuid2, String nexthopIpaddr2, int acVni2) throws Exception {
        L3vpnAcRule t = l3vpnAcRuleRepository.findByTenant(tenant);
        if (t != null) {
            if (t.getL3vpnAcRule(uuid1, uuid2) != null) {
                log.warn("AcRule for (" + uuid1 + ", " + uuid2 + ") in tenant " + tenant + " already exists!");
                throw new RestControllerException("AcRule for (" + uuid1 + ", " + uuid2 + ") in tenant " + tenant + " already exists!");
            }
            t.addL3vpnAcRule(uuid1, nexthopIpaddr1, acVni1, uuid2, nexthopIpaddr2, acVni2);
            l3vpnAcRuleRepository.save(t);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public void updateL3vpnAcRule(String tenant, String uuid1, String nexthopIpaddr1, int acVni1,
                                  String uuid2, String nexthopIpaddr2, int acVni2) throws Exception {
        L3vpnAcRule t = l3vpnAcRuleRepository.findByTenant(tenant);
        if (t != null) {
            t.updateL3vpnAcRule(uuid1, nexthopIpaddr1, acVni1, uuid2, nexthopIpaddr2, acVni2);
            l3vpnAcRuleRepository.save(t);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public void deleteL3vpnAcRule(String tenant, String uuid1, String uuid2) throws Exception {
        L3vpnAcRule t = l3vpnAcRuleRepository.findByTenant(tenant);
        if (t != null) {
            try {
                t.removeL3vpnAcRule(uuid1, uuid2);
                l3vpnAcRuleRepository.save(t);
            } catch (Exception e) {
                log.warn(e.toString());
                throw e;
            }
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    public Map<String, Object> getL3vpnAcRule(String tenant, String uuid1, String uuid2) throws Exception {
        L3vpnAcRule t = l3vpnAcRuleRepository.findByTenant(tenant);
        if (t != null) {
            return t.getL3vpnAcRule(uuid1, uuid2);
        } else {
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant named " + tenant);
        }
    }

    /**
     * Records the link in both directions under the tenant, as the L2 helper does, so either CPE's
     * neighbor queries show the other.
     */
    private void addCpeL3vpnNeighbor(String tenant, String uuid1, String uuid2) {

        CpeL3vpnNeighbor cpe1L3vpnNeighbor = cpeL3vpnNeighborRepository.findByUuid(uuid1);
        cpe1L3vpnNeighbor.addL3vpnNeighbor(tenant, uuid2);
        cpeL3vpnNeighborRepository.save(cpe1L3vpnNeighbor);

        CpeL3vpnNeighbor cpe2L3vpnNeighbor = cpeL3vpnNeighborRepository.findByUuid(uuid2);
        cpe2L3vpnNeighbor.addL3vpnNeighbor(tenant, uuid1);
        cpeL3vpnNeighborRepository.save(cpe2L3vpnNeighbor);

    }

    /**
     * Both CPEs' L3 neighbor records must exist; addCpe creates them empty.
     */
    private void deleteCpeL3vpnNeighbor(String tenant, String uuid1, String uuid2) {

        CpeL3vpnNeighbor cpe1L3vpnNeighbor = cpeL3vpnNeighborRepository.findByUuid(uuid1);
        cpe1L3vpnNeighbor.removeL3vpnNeighbor(tenant, uuid2);
        cpeL3vpnNeighborRepository.save(cpe1L3vpnNeighbor);

        CpeL3vpnNeighbor cpe2L3vpnNeighbor = cpeL3vpnNeighborRepository.findByUuid(uuid2);
        cpe2L3vpnNeighbor.removeL3vpnNeighbor(tenant, uuid1);
        cpeL3vpnNeighborRepository.save(cpe2L3vpnNeighbor);

    }

    /**
     * Fails with RestControllerException when the CPE has no L3 neighbor record.
     */
    public List<String> getCpeL3vpnNeighborsInSingleTenant(String uuid,String tenant) throws Exception {
        CpeL3vpnNeighbor cpeL3vpnNeighbor = cpeL3vpnNeighborRepository.findByUuid(uuid);
        if(cpeL3vpnNeighbor!=null){
            return cpeL3vpnNeighbor.getL3vpnNeighborsInSingleTenant(uuid,tenant);
        }
        else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public List<String> getCpeL3vpnNeighborsInAllTenants(String uuid) throws Exception {
        CpeL3vpnNeighbor cpeL3vpnNeighbor = cpeL3vpnNeighborRepository.findByUuid(uuid);
        if(cpeL3vpnNeighbor!=null){
            return cpeL3vpnNeighbor.getL3vpnNeighborsInAllTenants(uuid);
        }
        else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }

    public CpeL3vpnNeighbor getCpeL3vpnNeighbors(String uuid){
        return cpeL3vpnNeighborRepository.findByUuid(uuid);
    }

    /**
     * Unites the CPE's L3 and L2 neighbors over all tenants and removes duplicates; either lookup
     * throws if that neighbor record is missing.
     */
    public List<String> getCpeNeighborsInAllTenants(String uuid) throws Exception {
        List<String> cpeNeighborsInAllTenants = new ArrayList<>();
        List<String> cpeL3vpnNeighborsInAllTenants = getCpeL3vpnNeighborsInAllTenants(uuid);
        List<String> cpeL2vpnNeighborsInAllTenants = getCpeL2vpnNeighborsInAllTenants(uuid);
        cpeNeighborsInAllTenants.addAll(cpeL3vpnNeighborsInAllTenants);
        cpeNeighborsInAllTenants.addAll(cpeL2vpnNeighborsInAllTenants);
        // Going through a HashSet drops repeats and does not keep order: L3 [a, b] with L2 [b, c]
        // gives a, b and c once each, in hash order.
        return new ArrayList<String>(new HashSet<String>(cpeNeighborsInAllTenants));
    }

    //返回某个cpe作为L3临界点的所有L3VPN组
    public List<String> getCpeAllL3vpn(String uuid){

        // One tenant name per map in the L3 neighbor list, with repeats kept; the neighbor record
        // must exist.
        List<String> result=new ArrayList<>();
        List<Map<String,Object>> r=cpeL3vpnNeighborRepository.findByUuid(uuid).getL3vpnNeighbors();
        for(Map<String,Object> l3vpnNeighbors:r){
            String t=(String)l3vpnNeighbors.get("tenant");
            result.add(t);
        }
        return result;

    }

    /**
     * Command log
     */

    public void addCommandLog(String uuid, String command) {
        // The time is saved as Date.toString text in the default time zone of the JVM, not as a
        // Date value.
        String date = new Date().toString();
        commandLogRepository.save(new CommandLog(date, uuid, command));
    }

    /**
     * Static route & Internet route
     */
    public void addL3vpnStaticRoutes(String tenant,String cpeid,List<Map<String,String>> routes)throws Exception{
        // A null route list makes the call return early without checking the tenant.
        if(routes==null){
            return;
        }
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if(t!=null){
            t.addStaticRoutes(cpeid, routes);
            l3vpnCpeConfRepository.save(t);
        }
        else{
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant " + tenant);
        }
    }

    public void deleteL3vpnStaticRoutes(String tenant,String cpeid,List<Map<String,String>> routes)throws Exception{
        if(routes==null){
            return;
        }
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if(t!=null){
            t.delStaticRoutes(cpeid, routes);
            l3vpnCpeConfRepository.save(t);
        }
        else{
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant " + tenant);
        }
    }

    /**
     * Same steps as the static-route methods, but on the internet-route list of the CPE's entry in
     * the tenant conf.
     */
    public void addL3vpnInternetRoutes(String tenant,String cpeid,List<Map<String,String>> routes)throws Exception{
        if(routes==null){
            return;
        }
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if(t!=null){
            t.addInternetRoutes(cpeid, routes);
            l3vpnCpeConfRepository.save(t);
        }
        else{
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant " + tenant);
        }
    }
    
    public void deleteL3vpnInternetRoutes(String tenant,String cpeid,List<Map<String,String>> routes)throws Exception{
        if(routes==null){
            return;
        }
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if(t!=null){
            t.delInternetRoutes(cpeid, routes);
            l3vpnCpeConfRepository.save(t);
        }
        else{
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant " + tenant);
        }
    }

    /**
     * Unlike the add and delete calls, there is no null shortcut; an unknown tenant throws.
     */
    public List<Map<String,String>> getL3vpnInternetRoutes(String tenant,String cpeid)throws Exception{
        L3vpnCpeConf t = l3vpnCpeConfRepository.findByTenant(tenant);
        if(t!=null){
            return t.getInternetRoutes(cpeid);
        }
        else{
            log.warn("No tenant named " + tenant);
            throw new RestControllerException("No tenant " + tenant);
        }
    }

    //speed
    public void addSpeedLimit(String tenant,String vxlanTunnelId,int cir,String uuid) throws Exception {
        // Sets a CIR on one of the tenant's peers, found by tunnel id and CPE uuid; only L3
        // tenants are covered.
        L3vpnBase l3vpnBase=getL3vpn(tenant);
        if(l3vpnBase==null){
            throw new RestControllerException("tenant not exist");
        }else{
            l3vpnBase.cfgCpePeerCar(vxlanTunnelId,cir,uuid);
            l3vpnBaseRepository.save(l3vpnBase);
        }
    }
    public void deleteSpeedLimit(String tenant,String vxlanTunnelId, String uuid) throws Exception {
        L3vpnBase l3vpnBase=getL3vpn(tenant);
        if(l3vpnBase==null){
            throw new RestControllerException("tenant not exist");
        }else{
            l3vpnBase.noCpePeerCar(vxlanTunnelId,uuid);
            l3vpnBaseRepository.save(l3vpnBase);
        }
    }

    //cpe
    public void setCpeUplinkIp(String uuid, String uplinkIpaddr) throws Exception {
        // Does the same as updateCpeUplinkIpaddr.
        CpeBase cpe = cpeBaseRepository.findByUuid(uuid);
        if (cpe != null) {
            cpe.setUplinkIpaddr(uplinkIpaddr);
            cpeBaseRepository.save(cpe);
        } else {
            log.warn("No Cpe " + uuid);
            throw new RestControllerException("No Cpe " + uuid);
        }
    }

    //ipsec
    public List<IpsecCpePeer> getAllIpsecCpePeers() {
        return ipsecCpePeerRepository.findAll();
    }

    /**
     * Creates an IPSec peer only when the tunnel id is new, the CPE pair has no tunnel in either
     * order, and the two uuids differ; the checks run in that order.
     */
    public void addIpsecCpePeer(String ipsecTunnelId,String uuid1,String uuid2,int role1,int role2, String isEncrypted) throws Exception {
        if (ipsecCpePeerRepository.findByIpsecTunnelId(ipsecTunnelId) != null) {
            log.warn("IPSec tunnel with tunnel id " + ipsecTunnelId + " already exists!");
            throw new RestControllerException("IPSec tunnel with tunnel id " + ipsecTunnelId + " already exists!");
        }
        // The pair check is order-insensitive, so (A, B) is refused when (B, A) exists.
        if (getIpsecCpePeerByUuid(uuid1,uuid2) != null) {
            log.warn("IPSec tunnel between " + uuid1 + " and " + uuid2 + "already exists!");
            throw new RestControllerException("IPSec tunnel between " + uuid1 + " and " + uuid2 + "already exists!");
        }
        if (uuid1.equals(uuid2)) {
            log.warn("Illegal IPSec tunnel with the same CPE uuid " + uuid1 + " !");
            throw new RestControllerException("Illegal IPSec tunnel with the same CPE uuid " + uuid1 + " !");
        }
        // Failures from requestPeerId or save are logged and rethrown, so the caller stops.
        try{
            IpsecCpePeer ipsecCpePeer = new IpsecCpePeer(ipsecTunnelId, uuid1, uuid2, role1, role2, isEncrypted);
            // The peer id is requested before the save, so the saved record already holds it.
            ipsecCpePeer.requestPeerId();
            ipsecCpePeerRepository.save(ipsecCpePeer);
        }catch (Exception e){
            log.warn("addIpsecCpePeer exception");
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Throws for an unknown tunnel id, then reloads the peer and saves it with the new flag.
     */
    public void updateIpsecCpePeerEncryption(String ipsecTunnelId,String isEncrypted) throws Exception{
        if (ipsecCpePeerRepository.findByIpsecTunnelId(ipsecTunnelId) == null) {
            log.warn("IPSec tunnel with tunnel id " + ipsecTunnelId + " not exists!");
            throw new RestControllerException("IPSec tunnel with tunnel id " + ipsecTunnelId + " not exists!");
        }
        IpsecCpePeer ipsecCpePeer = ipsecCpePeerRepository.findByIpsecTunnelId(ipsecTunnelId);
        ipsecCpePeer.cfgIsEncrypted(isEncrypted);
        ipsecCpePeerRepository.save(ipsecCpePeer);
    }

    /**
     * The peer id is released before the record is deleted, which frees it for later requestPeerId
     * calls.
     */
    public void deleteIpsecCpePeer(String ipsecTunnelId) throws Exception {
        if (ipsecCpePeerRepository.findByIpsecTunnelId(ipsecTunnelId) == null) {
            log.warn("IPSec tunnel with tunnel id " + ipsecTunnelId + " not exists!");
            throw new RestControllerException("IPSec tunnel with tunnel id " + ipsecTunnelId + " not exists!");
        }
        IpsecCpePeer ipsecCpePeer = ipsecCpePeerRepository.findByIpsecTunnelId(ipsecTunnelId);
        ipsecCpePeer.releasePeerId();
        ipsecCpePeerRepository.delete(ipsecCpePeer);
    }

    /**
     * Scans every IPSec peer and returns the first whose two uuids match the given pair in either
     * order, or null if none does.
     */
    public IpsecCpePeer getIpsecCpePeerByUuid(String uuid1, String uuid2) {
        List<IpsecCpePeer> ipsecCpePeers =  ipsecCpePeerRepository.findAll();
        if (ipsecCpePeers == null) {
            return null;
        }
        for (IpsecCpePeer ipsecCpePeer : ipsecCpePeers) {
            if((ipsecCpePeer.getUuid1().equals(uuid1)&&ipsecCpePeer.getUuid2().equals(uuid2))||(ipsecCpePeer.getUuid1().equals(uuid2)&&ipsecCpePeer.getUuid2().equals(uuid1))){
                return ipsecCpePeer;
            }
        }
        return null;
    }

    public IpsecCpePeer getIpsecCpePeerByTunnelId(String ipsecTunnelId) {
        return ipsecCpePeerRepository.findByIpsecTunnelId(ipsecTunnelId);
    }
    
    //cpe peer
    public List<CpePeer> getAllCpePeers() {
        return cpePeerRepository.findAll();
    }
    /**
     * Same order-insensitive scan as getIpsecCpePeerByUuid, over the general peer records.
     */
    public CpePeer getCpePeerByUuid1Uuid2(String uuid1, String uuid2) {
        List<CpePeer> cpePeers =  cpePeerRepository.findAll();
        if (cpePeers == null) {
            return null;
        }
        for (CpePeer cpePeer : cpePeers) {
            if((cpePeer.getUuid1().equals(uuid1)&&cpePeer.getUuid2().equals(uuid2))||(cpePeer.getUuid1().equals(uuid2)&&cpePeer.getUuid2().equals(uuid1))){
                return cpePeer;
            }
        }
        return null;
    }

    /**
     * Returns quietly when the pair already exists in either order, so no second peer id is
     * requested.
     */
    public void addCpePeer(String uuid1, String uuid2) {
        if (getCpePeerByUuid1Uuid2(uuid1, uuid2) != null) {
            return;
        }
        CpePeer cpePeer = new CpePeer(uuid1, uuid2);
        cpePeer.requestPeerId();
        cpePeerRepository.save(cpePeer);
    }

    public void deleteCpePeerByUuid1Uuid2(String uuid1, String uuid2) throws Exception {
        CpePeer cpePeer =  getCpePeerByUuid1Uuid2(uuid1,uuid2);
        if(cpePeer==null) { throw new RestControllerException("Cpepeer not exists");}
        // Hands the record's own id back before the delete, as deleteIpsecCpePeer does for IPSec
        // peers.
        cpePeer.releasePeerId(cpePeer.getPeerId());
        cpePeerRepository.delete(cpePeer);
    }
    
    /**
     * Both counters are set as given, including null, and the record is saved; the pair may be
     * named in either order.
     */
    public void updateCpePeer(String uuid1, String uuid2, Integer evpnPeerNum, Integer ipsecPeerNum) throws Exception {
        CpePeer cpePeer =  getCpePeerByUuid1Uuid2(uuid1,uuid2);
        if(cpePeer==null) { throw new RestControllerException("Cpepeer not exists");}
        cpePeer.setEvpnPeerNum(evpnPeerNum);
        cpePeer.setIpsecPeerNum(ipsecPeerNum);
        cpePeerRepository.save(cpePeer);
    }
    
    /**
     * Chooses which WAN interface the local CPE uses toward a peer. Only a local devType of 3
     * looks at the peer: peer 32 or 33 gives the first WAN interface, 16 or 17 the second, and any
     * other value, or any other local type, gives the first. Both CPEs must exist.
     */
    public String getWanInterface(String localuuid, String peeruuid) throws Exception{
        int peertype=getCpe(peeruuid).getDevType();
        int localtype=getCpe(localuuid).getDevType();
        if(localtype==3){
            if(peertype==32 || peertype==33 ){
                return getCpe(localuuid).getFirstWanIfName();   //CN2
            }else if(peertype==16 || peertype==17){
                return getCpe(localuuid).getSecondWanIfName();  //163
            }
        }
        return getCpe(localuuid).getFirstWanIfName();
    }
    /**
     * Chooses the local address for a tunnel toward the peer. A local devType of 3 picks the CN2
     * or 163 address by the same peer-type rule as getWanInterface; otherwise devTypes 17 and 33
     * use the loopback address and other types the plain uplink address.
     */
    public String getWanAddress(String localuuid,String peeruuid) throws Exception{
        int peertype=getCpe(peeruuid).getDevType();
        int localtype=getCpe(localuuid).getDevType();
        if(localtype==3){
            if(peertype==32 || peertype==33 ){
                return getCpe(localuuid).getUplinkIpaddrCN2();//CN2
            }else if(peertype==16 || peertype==17){
                return getCpe(localuuid).getUplinkIpaddr163();//163
            }}
        // The loopback must be non-null, since equals is called on it.
        String loopback=getCpe(localuuid).getLoopbackip();
        if(!loopback.equals("")&&(localtype==17 || localtype==33)){//loopback存在且是私网
            int i=loopback.indexOf('/');
            return loopback.substring(0,i);
        }else {
            // devType 17 or 33 with an empty loopback has no address to offer, so the call throws
            // instead of falling back to the uplink address.
            if(localtype==17 || localtype==33){
                throw new Exception("cpe in private net has no loopback");
            }
            else {
                return getCpe(localuuid).getUplinkIpaddr();//公网返回uplinkip
            }
        }
    }

    /**
     * Same choice as getWanAddress but for the next hop, and with no loopback case: outside the
     * devType 3 branches it returns the plain uplink next hop.
     */
    public String getWanGateway(String localuuid,String peeruuid) throws Exception{
        int peertype=getCpe(peeruuid).getDevType();
        int localtype=getCpe(localuuid).getDevType();
        if(localtype==3){
            if(peertype==32 || peertype==33 ){
                return getCpe(localuuid).getUplinkNexthopCN2();//CN2
            }else if(peertype==16 || peertype==17){
                return getCpe(localuuid).getUplinkNexthop163();//163
            }}
        return getCpe(localuuid).getUplinkNexthop();
    }


    public Tunnelid2Tenantid getTunnelid2Tenantid(String tunnelid){
        return tunnelid2TenantidRepository.findByTunnelid(tunnelid);
    }

    /**
     * Returns null, not an exception, for an unmapped tunnel id; addTunnelid2Tenantid relies on
     * that.
     */
    public String getTenantid(String tunnelid){
        Tunnelid2Tenantid tunnelid2Tenantid=tunnelid2TenantidRepository.findByTunnelid(tunnelid);
        if(tunnelid2Tenantid==null){
            return null;
        }
        return tunnelid2Tenantid.getTenantid();
    }

    /**
     * Three cases: unmapped tunnel ids are saved with the tenant, an id already mapped to the same
     * tenant is left alone, and an id mapped to another tenant throws.
     */
    public void addTunnelid2Tenantid(String tunnelid, String tenantid)throws Exception{
        if(this.getTenantid(tunnelid)!=null&&!this.getTenantid(tunnelid).equals(tenantid)){
            throw new RestControllerException(tunnelid+" this tunnelid already bound to tenant "+tenantid);
        }
        if(this.getTenantid(tunnelid)!=null&&this.getTenantid(tunnelid).equals(tenantid)){
            return ;
        }
        Tunnelid2Tenantid tunnelid2Tenantid=new Tunnelid2Tenantid(tunnelid,tenantid);
        tunnelid2TenantidRepository.save(tunnelid2Tenantid);
    }

    /**
     * Throws for an unknown tunnel id, then deletes by the tunnel id.
     */
    public void deleteTunnelid2Tenantid(String tunnelid) throws Exception{

        Tunnelid2Tenantid tunnelid2Tenantid=this.getTunnelid2Tenantid(tunnelid);
        if(tunnelid2Tenantid==null){
            throw new RestControllerException("tunnelid2Tenantid not exists");
        }
        tunnelid2TenantidRepository.delete(tunnelid);
    }
    /**
     * Deletes every entry mapped to the tenant, one at a time; a null list means there is nothing
     * to do.
     */
    public void deleteAllTunnelid2TenantidByTenant(String tenant) throws Exception{

        List<Tunnelid2Tenantid> tunnelid2Tenantids=tunnelid2TenantidRepository.findByTenantid(tenant);
        if(tunnelid2Tenantids==null){
            return;
        }
        for (Tunnelid2Tenantid tunnelid2Tenantid:tunnelid2Tenantids
             ) {
            tunnelid2TenantidRepository.delete(tunnelid2Tenantid);
        }

    }

    //UdpState
    public UdpStateBase getUdpState(String uuid){
        return udpStateBaseRepository.findByUuid(uuid);
    }

    /**
     * A missing record is only logged, which lets deleteCpe call this for CPEs that never had UDP
     * state.
     */
    public void deleteUdpState(String uuid){
        UdpStateBase udpStateBase=this.getUdpState(uuid);
        if(udpStateBase==null){
            log.warn("UdpState not exists");
            return;
        }
        log.info(uuid+" delete udpStateBase");
        udpStateBaseRepository.delete(udpStateBase);

    }

    /**
     * Creates the UDP state record or overwrites every field of the existing one, and in both
     * cases stamps it with getCurrentTime.
     */
    public void updateUdpState(String uuid,Integer state,String ip,Integer port,String originIp,String nexthopIp,String originIp2,String nexthopIp2){
        UdpStateBase udpStateBase=this.getUdpState(uuid);
        if(udpStateBase==null){
            UdpStateBase usb=new UdpStateBase(uuid,state,getCurrentTime(),ip,port,originIp,nexthopIp,originIp2,nexthopIp2);
            udpStateBaseRepository.save(usb);
        }else {
            udpStateBase.setState(state);
            udpStateBase.setTimestamp(getCurrentTime());
            udpStateBase.setIp(ip);
            udpStateBase.setPort(port);
            udpStateBase.setOriginIp(originIp);
            udpStateBase.setNexthopIp(nexthopIp);
            udpStateBase.setOriginIp2(originIp2);
            udpStateBase.setNexthopIp2(nexthopIp2);
            udpStateBaseRepository.save(udpStateBase);
        }

    }
    /**
     * Returns the current time cut to whole seconds, by formatting it with the pattern and parsing
     * it back.
     */
    public static Date getCurrentTime() {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date updateTime = null;
        try {
            // The pattern has no milliseconds, so a time of 10:15:30.789 comes back as
            // 10:15:30.000.
            updateTime = dfs.parse(dfs.format(new Date()));
        }
        catch (Exception ex) {
            // If parsing fails, the stack trace is printed and null is returned.
            ex.printStackTrace();
        }
        return updateTime;
    }
    /**
     * Only refreshes the timestamp and throws when there is no record, unlike updateUdpState,
     * which creates one.
     */
    public void updateUdpStateTimestamp(String uuid) throws Exception{
        UdpStateBase udpStateBase=getUdpState(uuid);
        if(udpStateBase==null){
            throw new RestControllerException("uuid not exist");
        }else {
            udpStateBase.setTimestamp(getCurrentTime());
            udpStateBaseRepository.save(udpStateBase);
        }

    }
    public List<UdpStateBase> getAllUdpState(){
        return udpStateBaseRepository.findAll();
    }

    /**
     * This and the single-field updaters below share the same rule: they change one field, keep
     * the timestamp as it is, and throw when the CPE has no UDP state record.
     */
    public void updateUdpStateState(String uuid,int state)throws Exception{
        UdpStateBase udpStateBase=getUdpState(uuid);
        if(udpStateBase==null){
            throw new RestControllerException("uuid not exist");
        }else {
            udpStateBase.setState(state);
            udpStateBaseRepository.save(udpStateBase);
        }
    }
    public void updateUdpStateIp(String uuid,String ip)throws Exception{
        UdpStateBase udpStateBase=getUdpState(uuid);
        if(udpStateBase==null){
            throw new RestControllerException("uuid not exist");
        }else {
            udpStateBase.setIp(ip);
            udpStateBaseRepository.save(udpStateBase);
        }
    }
    public void updateUdpStatePort(String uuid,int port)throws Exception{
        UdpStateBase udpStateBase=getUdpState(uuid);
        if(udpStateBase==null){
            throw new RestControllerException("uuid not exist");
        }else {
            udpStateBase.setPort(port);
            udpStateBaseRepository.save(udpStateBase);
        }
    }
    public void updateUdpNextHopIP(String uuid,String gw)throws Exception{
        UdpStateBase udpStateBase=getUdpState(uuid);
        if(udpStateBase==null){
            throw new RestControllerException("uuid not exist");
        }else {
            udpStateBase.setNexthopIp(gw);
            udpStateBaseRepository.save(udpStateBase);
        }
    }
    public void updateUdpNextHopIP2(String uuid,String gw)throws Exception{
        UdpStateBase udpStateBase=getUdpState(uuid);
        if(udpStateBase==null){
            throw new RestControllerException("uuid not exist");
        }else {
            udpStateBase.setNexthopIp2(gw);
            udpStateBaseRepository.save(udpStateBase);
        }
    }
    public void updateUdpOriginIP(String uuid,String oip)throws Exception{
        UdpStateBase udpStateBase=getUdpState(uuid);
        if(udpStateBase==null){
            throw new RestControllerException("uuid not exist");
        }else {
            udpStateBase.setOriginIp(oip);
            udpStateBaseRepository.save(udpStateBase);
        }
    }
    public void updateUdpOriginIP2(String uuid,String oip)throws Exception{
        UdpStateBase udpStateBase=getUdpState(uuid);
        if(udpStateBase==null){
            throw new RestControllerException("uuid not exist");
        }else {
            udpStateBase.setOriginIp2(oip);
            udpStateBaseRepository.save(udpStateBase);
        }
    }


    //TcpState
    public TcpStateBase getTcpState(String uuid){
        return tcpStateBaseRepository.findByUuid(uuid);
    }

    /**
     * Returns a list because more than one record may share the same ipport value.
     */
    public List<TcpStateBase> getTcpStateByIpport(String ipport){
        return tcpStateBaseRepository.findByIpport(ipport);
    }

    /**
     * Never overwrites: an existing record for the uuid makes this return without saving anything.
     */
    public void addTcpState(String uuid,Integer tcpisOn,String ipport,StringBuffer cachedCommand,ChannelHandlerContext ctx,Date timestamp)throws Exception{
        TcpStateBase tcpStateBase=this.getTcpState(uuid);
        if(tcpStateBase!=null){
            return;
        }
        // The record keeps the Netty channel context and the command buffer objects as they were
        // passed in.
        TcpStateBase tcb=new TcpStateBase(uuid,tcpisOn,ipport,cachedCommand,ctx,timestamp);
        tcpStateBaseRepository.save(tcb);
    }

    /**
     * If no record exists yet, one is created with only this field set and all others null; the
     * other TCP updaters below work the same way.
     */
    public void updateTcpStateTcpisOn(String uuid,Integer tcpison)throws Exception{
        TcpStateBase tcpStateBase=this.getTcpState(uuid);
        if(tcpStateBase==null){
            this.addTcpState(uuid,tcpison,null,null,null,null);
        }else {
            tcpStateBase.setTcpisOn(tcpison);
            tcpStateBaseRepository.save(tcpStateBase);
        }
    }
    public void updateTcpStateIpport(String uuid,String ipport)throws Exception{
        TcpStateBase tcpStateBase=this.getTcpState(uuid);
        if(tcpStateBase==null){
            this.addTcpState(uuid,null,ipport,null,null,null);
        }else {
            tcpStateBase.setIpport(ipport);
            tcpStateBaseRepository.save(tcpStateBase);
        }
    }
    public void updateTcpStateCachedCommand(String uuid,StringBuffer cachedCommand)throws Exception{
        TcpStateBase tcpStateBase=this.getTcpState(uuid);
        if(tcpStateBase==null){
            this.addTcpState(uuid,null,null,cachedCommand,null,null);
        }else {
            tcpStateBase.setCachedCommand(cachedCommand);
            tcpStateBaseRepository.save(tcpStateBase);
        }
    }

    /**
     * Appends to the saved buffer rather than replacing it: a stored "a" plus an argument "b"
     * gives "ab"; with no record, the argument becomes the whole buffer.
     */
    public void appendTcpStateCachedCommand(String uuid,StringBuffer cachedCommand)throws Exception{
        TcpStateBase tcpStateBase=this.getTcpState(uuid);
        if(tcpStateBase==null){
            this.addTcpState(uuid,null,null,cachedCommand,null,null);
        }else {
            // StringBuffer.append changes the stored buffer itself and returns it, so the buffer
            // must be non-null, which is not the case when the record was created without one.
            StringBuffer sb = tcpStateBase.getCachedCommand();
            tcpStateBase.setCachedCommand(sb.append(cachedCommand));
            tcpStateBaseRepository.save(tcpStateBase);
        }
    }
    public void updateTcpStateCtx(String uuid,ChannelHandlerContext ctx)throws Exception{
        TcpStateBase tcpStateBase=this.getTcpState(uuid);
        if(tcpStateBase==null){
            this.addTcpState(uuid,null,null,null,ctx,null);
        }else {
            tcpStateBase.setCtx(ctx);
            tcpStateBaseRepository.save(tcpStateBase);
        }
    }
    public void updateTcpStateTimestamp(String uuid,Date timestamp)throws Exception{
        TcpStateBase tcpStateBase=this.getTcpState(uuid);
        if(tcpStateBase==null){
            this.addTcpState(uuid,null,null,null,null,timestamp);
        }else {
            tcpStateBase.setTimestamp(timestamp);
            tcpStateBaseRepository.save(tcpStateBase);
        }
    }

    /**
     * A missing record returns quietly, which lets deleteCpe call this for any CPE.
     */
    public void deleteTcpState(String uuid)throws Exception{
        TcpStateBase tcpStateBase=this.getTcpState(uuid);
        if(tcpStateBase==null){
            return;
        }
        tcpStateBaseRepository.delete(tcpStateBase);
    }

    public List<TcpStateBase> getAllTcpState(){
        return tcpStateBaseRepository.findAll();
    }



    //interface limit
    public void cfgInterfaceLimit(String uuid, String if_name,Integer inlimit,Integer outlimit) throws Exception {
        // Stores inbound and outbound limits on one interface through CpeConf.cfgInterfaceCar;
        // either Integer may be null when passed through.
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.cfgInterfaceCar(if_name,inlimit,outlimit);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }
    /**
     * Removes the interface limits through CpeConf.noInterfaceCar; the CPE must exist.
     */
    public void noInterfaceLimit(String uuid, String if_name) throws Exception {
        CpeConf cpeConf = cpeConfRepository.findByUuid(uuid);
        if (cpeConf != null) {
            cpeConf.noInterfaceCar(if_name);
            cpeConfRepository.save(cpeConf);
        } else {
            log.warn("No CPE " + uuid);
            throw new RestControllerException("No CPE " + uuid);
        }
    }
}

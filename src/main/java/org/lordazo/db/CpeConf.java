/*
 * Holds one CPE's configuration as a MongoDB document in the cpeConf collection, keyed by the CPE
 * uuid: a list of per-interface maps and a list of tunnel-group maps. Each interface map is found
 * by its "interfaceName" entry; cfg methods add or overwrite keys in the matching map and the no
 * methods remove them again. A sub-interface named like "GE0/1/1.100" is added by cfgInterfaceInit
 * only once the physical "GE0/1/1" map is present, and VRRP needs the interface's ipaddr set
 * beforehand by cfgInterfaceIp. Errors are logged and raised as RestControllerException; nothing
 * here writes to the database, so changes live only in this object until it is saved.
 */
package org.lordazo.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lordazo.util.NetworkUtil;
import org.lordazo.util.RestControllerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "cpeConf")
public class CpeConf {
	@Id
	private String uuid;
	/**
	 * Stored as given; nothing in this class reads it.
	 */
	private Integer devType;
	/**
	 * Each map has an "interfaceName" key plus any of ipaddr, ipv4Net, defaultGateway, dnsServer,
	 * aclRules, tenant, vrrpVip, vrrpRole, vrrpTrackTunnelid, natOutside, natInside, inLimit and
	 * outLimit, set by the cfg methods below.
	 */
	private List<Map<String,Object>> interfacesConf;
	/**
	 * Each map holds tunnelGroupNum (an Integer kept unique by addTunnelGroup), tenant,
	 * mainVxlanTunnelId and backupVxlanTunnelId.
	 */
	private List<Map<String,Object>> tunnelGroups;
	@Transient
	private final Logger log = LoggerFactory.getLogger(CpeConf.class);
	public CpeConf(String uuid, Integer devType) {
		super();
		this.uuid = uuid;
		this.devType = devType;
		interfacesConf=new ArrayList<Map<String,Object>>();
		tunnelGroups=new ArrayList<Map<String,Object>>();
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Scans the whole list and returns the last map whose name matches, or null when none does;
	 * the result is the live map, so changing it changes this config.
	 */
	public Map<String, Object> getInterfaceConf( String interfaceName){
		Map<String, Object> result=null;
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(((String) interfaceConf.get("interfaceName")).equals(interfaceName))
				result= interfaceConf;
		}
		return result;
	}
	/**
	 * Returns the live list, so edits by the caller change this config directly.
	 */
	public List<Map<String,Object>> getInterfacesConf(){
		return this.interfacesConf;
	}
	/**
	 * Registers a VLAN sub-interface: the name must contain a dot, the part before it must already
	 * be listed as an interface, and the part after it must be a VLAN id.
	 */
	public void cfgInterfaceInit(String interfaceName) throws Exception{
		int index=interfaceName.indexOf('.');
		if(index==-1){
			log.warn("cant init a physical interface");
			throw new RestControllerException("cant init a physical interface");
		}
		String phyinterface=interfaceName.substring(0,index);
		// Everything after the first dot must parse as an int: "GE0/1/1.100" gives "GE0/1/1" and
		// 100, while "GE0/1/1." or "a.b.c" makes parseInt throw NumberFormatException.
		int vlanid=Integer.parseInt(interfaceName.substring(index+1,interfaceName.length()));
		// Accepts 1 through 4095 inclusive, what the 12-bit tag carries.
		if(vlanid>4095||vlanid<1){
			log.warn(vlanid+" vlanid not illegal");
			throw new RestControllerException(vlanid+" vlanid not illegal");
		}
		boolean phyinterfaceExits=false;
		// One pass checks both names; if the sub-interface is already listed the call returns
		// without error, even before the physical entry is reached, so repeating an init changes
		// nothing.
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(phyinterface))
				phyinterfaceExits=true;
			if(interfaceConf.get("interfaceName").equals(interfaceName))
				return ;
		}
		if(phyinterfaceExits==false){
			log.warn(uuid+" cant find a physical interface: "+phyinterface);
			throw new RestControllerException(uuid+" cant find a physical interface: "+phyinterface);
		}
		Map<String, Object> newInterfaceConf=new HashMap<String, Object>();
		newInterfaceConf.put("interfaceName", interfaceName);
		// The new map carries only the name; later cfg calls add the other keys to it.
		interfacesConf.add(newInterfaceConf);
	}
	/**
	 * Updates ipaddr on the matching map or, when no map has that name, appends a new one; unlike
	 * cfgInterfaceInit this does not require a physical parent.
	 */
	public void cfgInterfaceIp(String interfaceName, String ipaddr){  
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.put("ipaddr", ipaddr);
				return ;
			}
		}
		Map<String, Object> newInterfaceConf=new HashMap<String, Object>();
		newInterfaceConf.put("interfaceName", interfaceName);
		newInterfaceConf.put("ipaddr", ipaddr);
		interfacesConf.add(newInterfaceConf);
	}
	/**
	 * Does nothing when the interface is not listed; the same holds for every no method in this
	 * class.
	 */
	public void noInterfaceIp(String interfaceName){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.remove("ipaddr");
				return ;
			}
		}
	}
	/**
	 * Sets the three DHCP keys together, creating the map if absent, so noInterfaceDhcp can clear
	 * them as a set.
	 */
	public void cfgInterfaceDhcp(String interfaceName, String ipv4Net,
			String defaultGateway, String dnsServer){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.put("ipv4Net", ipv4Net);
				interfaceConf.put("defaultGateway", defaultGateway);
				interfaceConf.put("dnsServer", dnsServer);
				return ;
			}
		}
		Map<String, Object> newInterfaceConf=new HashMap<String, Object>();
		newInterfaceConf.put("interfaceName", interfaceName);
		newInterfaceConf.put("ipv4Net", ipv4Net);
		newInterfaceConf.put("defaultGateway", defaultGateway);
		newInterfaceConf.put("dnsServer", dnsServer);
		interfacesConf.add(newInterfaceConf);
	}
	public void noInterfaceDhcp(String interfaceName){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.remove("ipv4Net");
				interfaceConf.remove("defaultGateway");
				interfaceConf.remove("dnsServer");
				return ;
			}
		}
	}
	/**
	 * The rule list is stored by reference under aclRules, replacing any earlier list; a missing
	 * interface gets a new map.
	 */
	public void cfgInterfaceAcl(String interfaceName, List<Map<String,Object>> aclRules){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.put("aclRules", aclRules);
				return ;
			}
		}
		Map<String, Object> newInterfaceConf=new HashMap<String, Object>();
		newInterfaceConf.put("interfaceName", interfaceName);
		newInterfaceConf.put("aclRules", aclRules);
		interfacesConf.add(newInterfaceConf);
	}
	public void noInterfaceAcl(String interfaceName){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.remove("aclRules");
				return ;
			}
		}
	}
	/**
	 * Same pattern as cfgInterfaceIp: overwrite tenant on the matching map or append a new map
	 * carrying only name and tenant.
	 */
	public void cfgInterfaceTenant(String interfaceName, String tenant){  
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.put("tenant", tenant);
				return ;
			}
		}
		Map<String, Object> newInterfaceConf=new HashMap<String, Object>();
		newInterfaceConf.put("interfaceName", interfaceName);
		newInterfaceConf.put("tenant", tenant);
		interfacesConf.add(newInterfaceConf);
	}
	public void noInterfaceTenant(String interfaceName){  
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.remove("tenant");
				return ;
			}
		}
	}
	/**
	 * Unlike the other cfg methods, this throws when the interface is missing or has no ipaddr, so
	 * cfgInterfaceIp must run first. The VIP must also pass NetworkUtil.inSameNetwork against that
	 * ipaddr before any of the three VRRP keys is written.
	 */
	public void cfgInterfaceVrrp(String interfaceName, String vrrpVip, String vrrpRole, String trackTunnelid ) throws Exception{  
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				String ifip=(String)interfaceConf.get("ipaddr");
				if(ifip==null){
					log.warn("vrrpconfig: interface with no ip "+interfaceName);
					throw new RestControllerException("vrrpconfig: interface with no ip "+interfaceName);
				}
				if(!NetworkUtil.inSameNetwork(ifip, vrrpVip)){
					log.warn("vrrpconfig: ifip and vip not in a network"+ifip+vrrpVip);
					throw new RestControllerException("vrrpconfig: ifip and vip not in a network"+ifip+vrrpVip);
				}
				interfaceConf.put("vrrpVip", vrrpVip);
				interfaceConf.put("vrrpRole", vrrpRole);
				interfaceConf.put("vrrpTrackTunnelid", trackTunnelid);
				return ;
			}
		}
		log.warn("vrrpconfig: interface not exit: "+interfaceName);
		throw new RestControllerException("vrrpconfig: interface not exit: "+interfaceName);
	}
	public void noInterfaceVrrp(String interfaceName){  
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.remove("vrrpVip");
				interfaceConf.remove("vrrpRole");
				interfaceConf.remove("vrrpTrackTunnelid");
				return ;
			}
		}
	}
	/**
	 * Only marks an existing map; if no map has the name, nothing is created and no error is
	 * raised, as in cfgInterfaceCar and cfgInterfaceNatInside.
	 */
	public void cfgInterfaceNatOutside(String interfaceName){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.put("natOutside", "Enabled");
				return ;
			}
		}
	}
	/**
	 * A null limit leaves any stored value in place, so one direction can change alone; for
	 * example (name, 100, null) sets inLimit to 100 and keeps outLimit.
	 */
	public void cfgInterfaceCar(String interfaceName, Integer inLimit, Integer outLimit){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				if(inLimit!=null)
					interfaceConf.put("inLimit", inLimit);
				if(outLimit!=null)
					interfaceConf.put("outLimit", outLimit);
				return ;
			}
		}
	}
	public void noInterfaceCar(String interfaceName){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.remove("inLimit");
				interfaceConf.remove("outLimit");
				return ;
			}
		}
	}
	public void noInterfaceNatOutside(String interfaceName){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.remove("natOutside");
				return ;
			}
		}
	}
	public void cfgInterfaceNatInside(String interfaceName){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.put("natInside", "Enabled");
				return ;
			}
		}
	}
	public void noInterfaceNatInside(String interfaceName){
		for(Map<String, Object> interfaceConf : interfacesConf){
			if(interfaceConf.get("interfaceName").equals(interfaceName)){
				interfaceConf.remove("natInside");
				return ;
			}
		}
	}

	/**
	 * Refuses a number already present; the (Integer) cast unboxes the stored value for the int
	 * compare.
	 */
	public void addTunnelGroup(int tunnelGroupNum, String tenant, String mainVxlanTunnelId, String backupVxlanTunnelId) throws Exception {
		for (Map<String, Object> tunnelGroup: tunnelGroups){
			if(tunnelGroupNum==(Integer) tunnelGroup.get("tunnelGroupNum")){
				log.warn("Tunnel Group "+tunnelGroupNum+" is already in use on CPE "+uuid);
				throw new RestControllerException("Tunnel Group "+tunnelGroupNum+" is already in use on CPE "+uuid);
			}
		}
		Map<String, Object> newTunnelGroup=new HashMap<String, Object>();
		newTunnelGroup.put("tunnelGroupNum", tunnelGroupNum);
		newTunnelGroup.put("tenant", tenant);
		newTunnelGroup.put("mainVxlanTunnelId", mainVxlanTunnelId);
		newTunnelGroup.put("backupVxlanTunnelId", backupVxlanTunnelId);
		tunnelGroups.add(newTunnelGroup);
	}
	public void deleteTunnelGroup(int tunnelGroupNum) throws Exception {
		Iterator<Map<String, Object>> iter=tunnelGroups.iterator();
		while(iter.hasNext()){
			Map<String, Object> tunnelGroup=iter.next();
			if(tunnelGroupNum==(Integer) tunnelGroup.get("tunnelGroupNum")){
				// Removing through the list and returning at once means the iterator is never
				// advanced after the list has changed.
				tunnelGroups.remove(tunnelGroup);
				return ;
			}
		}
		// Reaching here means no group matched, which is an error here, unlike the silent no
		// methods for interfaces.
		log.warn("No tunnel group "+tunnelGroupNum+" on CPE "+uuid);
		throw new RestControllerException("No tunnel group "+tunnelGroupNum+" on CPE "+uuid);
	}

	public List<Map<String,Object>> getTunnelGroups() {
		return tunnelGroups;
	}
	/**
	 * Returns the live map for that number, or null when none matches.
	 */
	public Map<String, Object> getTunnelGroup(int tunnelGroupNum) {
		for (Map<String, Object> tunnelGroup: tunnelGroups){
			if((int)tunnelGroup.get("tunnelGroupNum")==tunnelGroupNum){
				return tunnelGroup;
			}
		}
		return null;
	}
	/**
	 * Replaces the list wholesale; later cfg calls work on the new list.
	 */
	public void setInterfacesConf(List<Map<String, Object>> interfacesConf) {
		this.interfacesConf = interfacesConf;
	}

}

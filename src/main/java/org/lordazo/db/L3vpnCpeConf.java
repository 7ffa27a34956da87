/*
 * Keeps one tenant's per-CPE L3VPN settings for MongoDB as a list of maps, one per CPE uuid, each
 * holding interface names, an OSPF process id and two route lists. initL3vpnCpeConf must create a
 * CPE's entry before the other methods can act on it. The add methods and removeL3vpnCpeInterface
 * throw when the uuid has no entry, though addL3vpnCpeAllInterfaces returns first if vlans is
 * null; removeL3vpnCpeAllInterfaces, releaseL3vpnCpeConf and the route delete methods return
 * silently. releaseL3vpnCpeConf hands the entry's OSPF id back to OspfPidGenerator, where
 * initL3vpnCpeConf took it from. Static and internet routes follow the same rules: adding keys on
 * dst_ip and overwrites next_hop, while deleting needs both to match.
 */
package org.lordazo.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lordazo.util.RestControllerException;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "l3vpnCpeConf")
public class L3vpnCpeConf {
	
	/**
	 * The tenant name is the document id, giving one settings record per tenant.
	 */
	@Id
    private String tenant;
	/**
	 * Each entry has uuid, interfaces (maps holding interfaceName), ospfPid, staticRoutes and
	 * internetRoutes (maps holding dst_ip and next_hop).
	 */
	private List<Map<String, Object>> cpeConfs;
	
	public L3vpnCpeConf(String tenant, List<Map<String, Object>> cpeConfs) {
		this.tenant = tenant;
		this.cpeConfs = cpeConfs;
	}
	
	public String getTenantName() {
		return this.tenant;
	}
	
	public List<Map<String, Object>> getCpeConfs() {
		return this.cpeConfs;
	}
	
	/**
	 * Appends without looking for an existing entry for uuid, so calling it twice leaves two
	 * entries and takes two OSPF ids; checkL3vpnCpeConfInitialized tells whether one is already
	 * there. The id comes from OspfPidGenerator, which picks a random value below 65535 that is
	 * not yet recorded for this uuid.
	 */
	public void initL3vpnCpeConf(String uuid) {
		Map<String,Object> cpeConf = new HashMap<String, Object>();
		List<Map<String,Object>> interfaces = new ArrayList<Map<String,Object>>();
		Map<String,Object> intf = new HashMap<String,Object>();
		List<Map<String, String>> staticRoutes = new ArrayList<Map<String, String>>();
		List<Map<String, String>> internetRoutes = new ArrayList<Map<String, String>>();
		
		cpeConf.put("uuid", uuid);
		cpeConf.put("interfaces", interfaces);
		cpeConf.put("ospfPid", OspfPidGenerator.getInstance().getAvailableOspfPid(uuid));
		cpeConf.put("staticRoutes", staticRoutes);
		cpeConf.put("internetRoutes", internetRoutes);
		this.cpeConfs.add(cpeConf);
	}
	
	/**
	 * Empty maps are skipped, so an entry with no keys never causes a lookup on a missing uuid;
	 * the first match is returned live, or null.
	 */
	public Map<String, Object> getCpeConfByUuid(String uuid) {
		for(Map<String,Object> cpeConf : this.cpeConfs) {
			if (cpeConf.isEmpty()) {
				continue;
			}
			if (cpeConf.get("uuid").toString().equals(uuid)) {
				return cpeConf;
			}
		}
		return null;
	}
	
	public boolean checkL3vpnCpeConfInitialized(String uuid) {
		for(Map<String,Object> cpeConf : this.cpeConfs) {
			if (((String)cpeConf.get("uuid")).equals(uuid)){
				return true;
			}
		}
		return false;
	}
	
	public void addL3vpnCpeInterface(String uuid, String interfaceName) throws Exception {
		for(Map<String,Object> cpeConf : this.cpeConfs) {
			if(((String)cpeConf.get("uuid")).equals(uuid)) {
				List<Map<String,Object>> interfaces = (List<Map<String,Object>>)cpeConf.get("interfaces");
				Map<String, Object> intf = new HashMap<String, Object>();
				intf.put("interfaceName", interfaceName);
				interfaces.add(intf);
				return;
			}
		}
		throw new RestControllerException("this cpe has not been initialized.");
	}
	
	/**
	 * Only the if_name value of each vlan map is used, and names are appended without checking for
	 * duplicates.
	 */
	public void addL3vpnCpeAllInterfaces(String uuid,List<Map<String,String>> vlans) throws Exception {
		if(vlans == null) {
			return;
		}
 		for(Map<String,Object> cpeConf : this.cpeConfs) {
			if(cpeConf.get("uuid").equals(uuid)) {
				List<Map<String,Object>> interfaces = (List<Map<String,Object>>)cpeConf.get("interfaces");
				for(Map<String,String> vlan : vlans) {
					Map<String, Object> intf = new HashMap<String, Object>();
					String interfaceName = vlan.get("if_name");
					intf.put("interfaceName", interfaceName);
					interfaces.add(intf);
                 }
                 return;
            }
     	}
     	throw new RestControllerException("this cpe has not been initialized.");
	}
	
	public void removeL3vpnCpeInterface(String uuid, String interfaceName) throws Exception {
		Iterator<Map<String, Object>> iter = this.cpeConfs.iterator();
		while(iter.hasNext()) {
			Map<String, Object> cpeConf = iter.next();
			if(((String)cpeConf.get("uuid")).equals(uuid)) {
				List<Map<String, Object>> interfaces = (List<Map<String, Object>>)cpeConf.get("interfaces");
				Map<String, Object> _intf = new HashMap<String, Object>();
				// Only the first interface with this name is removed; the method returns straight
				// after, so the for-each loop never steps past the removal.
				for(Map<String, Object> intf : interfaces) {
					if(((String)intf.get("interfaceName")).equals(interfaceName)) {
						 
						_intf = intf;
						interfaces.remove(_intf);
						return;
					}
				}
			}
		}
		// Thrown both when uuid has no entry and when its entry has no such interface.
		throw new RestControllerException("Invalide CPE l3vpn configurations with tenant = "
				+ tenant + ", uuid = " + uuid + ", interface name = " + interfaceName);
	}
	
	public void removeL3vpnCpeAllInterfaces(String uuid) throws Exception {
		Iterator<Map<String, Object>> iter = this.cpeConfs.iterator();
		while(iter.hasNext()) {
			Map<String, Object> cpeConf = iter.next();
			if(((String)cpeConf.get("uuid")).equals(uuid)) {
				// Replaces the list with a new empty one instead of clearing it, so a list
				// obtained earlier from this entry keeps its old contents.
				cpeConf.put("interfaces", new ArrayList<Map<String, Object>>());
				return;
			}
		}
	}
	
	public void releaseL3vpnCpeConf(String uuid) throws Exception {
		Iterator<Map<String, Object>> iter = this.cpeConfs.iterator();
		while(iter.hasNext()) {
			Map<String, Object> cpeConf = iter.next();
			if(((String)cpeConf.get("uuid")).equals(uuid)) {
				// Removing from the list inside the loop is followed by an immediate return, so
				// the iterator is never advanced again.
				this.cpeConfs.remove(cpeConf);
				// The stored ospfPid goes back to this uuid's pool so OspfPidGenerator can pick it
				// again; OspfPidGenerator expects the uuid to be in that pool.
				OspfPidGenerator.getInstance().invalidateOspfPid(uuid, (Integer)cpeConf.get("ospfPid"));
				return;
			}
		}
	}
	
	/**
	 * Each new route is matched on dst_ip alone: a match gets its next_hop overwritten and is not
	 * appended. Example: stored (X, N1) plus new (X, N2) leaves one route (X, N2), while new (Y,
	 * N3) is appended as is.
	 */
	public void addStaticRoutes(String cpeId,List<Map<String,String>> routes ) throws Exception{
		for(Map<String,Object> cpeConf : this.cpeConfs) {	
			if(((String)cpeConf.get("uuid")).equals(cpeId)) {
				List<Map<String,String>> oldRoutes = (List<Map<String,String>>)cpeConf.get("staticRoutes");
				for(Map<String,String> route : routes) {
					boolean routeExist = false;
					for(Map<String,String> oldRoute : oldRoutes) {
						if(oldRoute.get("dst_ip").equals(route.get("dst_ip"))) {
							oldRoute.put("next_hop",route.get("next_hop"));
							routeExist = true;
						}
					}
					if(routeExist == false) //not repeated
					   oldRoutes.add(route);
				}
				return;
			}
		}
		throw new RestControllerException("cpeconf not exist, this cpe has not been initialized");
	}
	
	/**
	 * A route is removed only where both dst_ip and next_hop match, and every such copy goes. A
	 * requested route with no match throws after earlier routes in the same request have already
	 * been removed. If cpeId has no entry, nothing happens.
	 */
	public void delStaticRoutes(String cpeId,List<Map<String,String>> routes ) throws Exception{
		for(Map<String,Object> cpeConf : this.cpeConfs) {
			if(((String)cpeConf.get("uuid")).equals(cpeId)) {
				List<Map<String,String>> oldRoutes = (List<Map<String,String>>)cpeConf.get("staticRoutes");
				for(Map<String,String> route : routes) {
					boolean routeExist = false;
					for(int i = 0,l = oldRoutes.size();i < l;i++) {
						if(oldRoutes.get(i).get("dst_ip").equals(route.get("dst_ip")) && oldRoutes.get(i).get("next_hop").equals(route.get("next_hop"))) {
							oldRoutes.remove(i);
							// Stepping l and i back keeps the scan on the element that slid into
							// slot i. Example: with [r0, r1, r2] where r0 and r1 match, r0 is
							// removed and i returns to 0, r1 is then found at 0 and removed, and
							// r2 is checked at 0 before the loop ends with l at 1.
							l--;
							i--;
							routeExist = true;
						}
					}
					if(routeExist == false)
						throw new RestControllerException("static route not exist:"+route.get("dst_ip")+" "+route.get("next_hop"));
				}
			}
		}
	}
	
	/**
	 * Returns the stored list itself, so changes to it change the record; the last matching entry
	 * wins, and an unknown uuid gives a new empty list tied to no entry.
	 */
	public List<Map<String,String>> getStaticRoutes(String uuid){
		List<Map<String,String>> staticRoutes = new ArrayList<Map<String,String>>();
		for(Map<String,Object> cpeConf : this.cpeConfs) {
			if(((String)cpeConf.get("uuid")).equals(uuid)) {
				staticRoutes = (List<Map<String,String>>)cpeConf.get("staticRoutes");
			}
		}
		return staticRoutes;
	}
	
	/**
	 * Same dst_ip rule as addStaticRoutes, applied to internetRoutes.
	 */
	public void addInternetRoutes(String cpeId,List<Map<String,String>> routes ) throws Exception{
		for(Map<String,Object> cpeConf : this.cpeConfs) {	
			if(((String)cpeConf.get("uuid")).equals(cpeId)) {
				List<Map<String,String>> oldRoutes = (List<Map<String,String>>)cpeConf.get("internetRoutes");
				for(Map<String,String> route : routes) {
					boolean routeExist = false;
					for(Map<String,String> oldRoute : oldRoutes) {
						if(oldRoute.get("dst_ip").equals(route.get("dst_ip"))) {
							oldRoute.put("next_hop",route.get("next_hop"));
							routeExist = true;
						}
					}
					if(routeExist == false) //not repeated
					   oldRoutes.add(route);
				}
				return;
			}
		}
		throw new RestControllerException("cpe conf not exist, this cpe has not been initialized");
	}
	
	/**
	 * Same matching and failure rules as delStaticRoutes, applied to internetRoutes.
	 */
	public void delInternetRoutes(String cpeId,List<Map<String,String>> routes ) throws Exception{
		for(Map<String,Object> cpeConf : this.cpeConfs) {
			if(((String)cpeConf.get("uuid")).equals(cpeId)) {
				List<Map<String,String>> oldRoutes = (List<Map<String,String>>)cpeConf.get("internetRoutes");
				for(Map<String,String> route : routes) {
					boolean routeExist = false;
					for(int i = 0,l = oldRoutes.size();i < l;i++) {
						if(oldRoutes.get(i).get("dst_ip").equals(route.get("dst_ip")) && oldRoutes.get(i).get("next_hop").equals(route.get("next_hop"))) {
							oldRoutes.remove(i);
							l--;
							i--;
							routeExist = true;
						}
					}
					if(routeExist == false)
						throw new RestControllerException("internet route not exist:"+route.get("dst_ip")+" "+route.get("next_hop"));
				}
			}
		}
	}
	
	/**
	 * Returns the first matching entry's stored list, or a new empty list for an unknown uuid.
	 */
	public List<Map<String,String>> getInternetRoutes(String uuid){
		List<Map<String,String>> internetRoutes = new ArrayList<Map<String,String>>();
		for(Map<String,Object> cpeConf : this.cpeConfs) {
			if(((String)cpeConf.get("uuid")).equals(uuid)) {
				internetRoutes = (List<Map<String,String>>)cpeConf.get("internetRoutes");
				return internetRoutes;
			}
		}
		return internetRoutes;
	}
}

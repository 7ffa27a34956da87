/*
 * Keeps one tenant's L3VPN record for MongoDB: a VNI, a DSCP value and a list of CPE peer links,
 * each a map keyed by two CPE uuids. The lookups and changes walk cpePeers in order. The
 * pair-based methods match in either order, so (A, B) and (B, A) name the same link, while the
 * tunnel-based methods act on the first entry with a given vxlanTunnelId. addCpePeer takes a BFD
 * discriminator per side from BfdDiscGenerator and removeCpePeer hands both back, so those two
 * calls must stay paired. Nothing here writes to the database; changes reach MongoDB only when the
 * object is saved through a repository.
 */
package org.lordazo.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lordazo.util.RestControllerException;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "l3vpnBase")
public class L3vpnBase {

	/**
	 * The tenant name is the document id, so the collection holds at most one record per tenant.
	 */
	@Id
	private String tenant;
	private int l3vni;
	private int dscp;
	/**
	 * Each entry holds uuid1, uuid2, vxlanTunnelId, bfdDisc1 and bfdDisc2 from addCpePeer, plus
	 * optional cir1, cir2 and isEncrypted; the list is changed in place, so it must be mutable.
	 */
	private List<Map<String, Object>> cpePeers;
	
	/**
	 * Keeps the given list itself, not a copy, so later adds and removes show through any other
	 * reference to it.
	 */
	public L3vpnBase(String tenant, int l3vni, int dscp, List<Map<String, Object>> cpePeers) {
		this.tenant = tenant;
		this.l3vni = l3vni;
		this.dscp = dscp;
		this.cpePeers = cpePeers;
	}
	
	public String getTenant() {
		return this.tenant;
	}
	
	public int getL3Vni() {
		return this.l3vni;
	}
	
	public void setL3Vni(int l3vni) {
		this.l3vni = l3vni;
	}
	
	public void setDscp(int dscp) {
		this.dscp = dscp;
	}
	
	public int getDscp() {
		return this.dscp;
	}
	
	public List<Map<String, Object>> getCpePeers() {
		return this.cpePeers;
	}
	
	/**
	 * Returns the live map of the first peer whose uuids match the pair in either order, or null
	 * when none does; edits to the returned map change this record.
	 */
	public Map<String, Object> getCpePeer(String uuid1, String uuid2) {
		for (Map<String, Object> _cpePeer : getCpePeers()) {
			if ((((String)_cpePeer.get("uuid1")).equals(uuid1) &&
				((String)_cpePeer.get("uuid2")).equals(uuid2))
			||  (((String)_cpePeer.get("uuid2")).equals(uuid1) &&
				((String)_cpePeer.get("uuid1")).equals(uuid2)))	{
				return _cpePeer;
			}
      	}
      	return null;
	}
	
	/**
	 * Example: with a stored peer (A, B, t1), addCpePeer(B, A, t1) returns with no change, while
	 * addCpePeer(A, B, t2) throws; only a pair not yet present gets a new entry.
	 */
	public void addCpePeer(String uuid1, String uuid2, String vxlanTunnelId) throws Exception {

		boolean cpePeerExists = false;
		boolean vxlanTunnelIdExists = false;
	 	Iterator<Map<String, Object>> iter = cpePeers.iterator();
	 	while (iter.hasNext()) {
	 		Map<String, Object> _cpePeer = iter.next();
	 		if ((((String)_cpePeer.get("uuid1")).equals(uuid1) &&
	 			((String)_cpePeer.get("uuid2")).equals(uuid2))
	 		||  (((String)_cpePeer.get("uuid2")).equals(uuid1) &&
	 			((String)_cpePeer.get("uuid1")).equals(uuid2)))	{	
	 			cpePeerExists = true;
	 			// Only the first matching pair is checked, because the loop breaks right after it.
	 			if (_cpePeer.get("vxlanTunnelId").equals(vxlanTunnelId))
	 				vxlanTunnelIdExists = true;
	 			break;
	 		} 					
	 	}
	 	if (cpePeerExists && vxlanTunnelIdExists)
			return;
	 	else if (cpePeerExists)
	 		throw new RestControllerException("CPE peer (" + uuid1 + ", " + uuid2 + ") in tenant " + tenant + "already exists!");
	 	
	 	Map<String, Object> cpePeer = new HashMap<String, Object>();
	 	cpePeer.put("uuid1", uuid1);
	 	cpePeer.put("uuid2", uuid2);
	 	cpePeer.put("vxlanTunnelId", vxlanTunnelId);
	 	// bfdDisc1 is taken for uuid1 and bfdDisc2 for uuid2, which is the pairing removeCpePeer
	 	// relies on when handing them back.
	 	cpePeer.put("bfdDisc1", BfdDiscGenerator.getInstance().getAvailableBfdDisc(uuid1));
	 	cpePeer.put("bfdDisc2", BfdDiscGenerator.getInstance().getAvailableBfdDisc(uuid2));
	 	cpePeers.add(cpePeer);
	}
	
	public void removeCpePeer(String uuid1, String uuid2) throws Exception {
	 	Iterator<Map<String, Object>> iter = cpePeers.iterator();
	 	while (iter.hasNext()) {
	 		Map<String, Object> _cpePeer = iter.next();
	 		if (((String)_cpePeer.get("uuid1")).equals(uuid1) &&
	 			((String)_cpePeer.get("uuid2")).equals(uuid2) 
	 		||  ((String)_cpePeer.get("uuid2")).equals(uuid1) &&
	 			((String)_cpePeer.get("uuid1")).equals(uuid2))	{
	 			// Both values are read before the entry is removed, since this map is the only
	 			// place they are kept here.
	 			int bfdDisc1 = ((Integer)_cpePeer.get("bfdDisc1")).intValue();
	 			int bfdDisc2 = ((Integer)_cpePeer.get("bfdDisc2")).intValue();
	 			// Each value goes back to the side it was taken for, whatever order the caller gives.
	 			BfdDiscGenerator.getInstance().invalidateBfdDisc((String)_cpePeer.get("uuid1"), bfdDisc1);
	 			BfdDiscGenerator.getInstance().invalidateBfdDisc((String)_cpePeer.get("uuid2"), bfdDisc2);
	 			iter.remove();
	 			return;
	 		}
	 	}
	 	// Reached only when no peer matches in either order; no discriminator has been handed
	 	// back.
	 	throw new RestControllerException("Invalid cpe peer (" + uuid1 + ", " + uuid2 + ") in tenant " + tenant);
	}
	
	/**
	 * Each null argument leaves its key unchanged. cir1 and cir2 are stored under those keys as
	 * given, even when the pair matched in reversed order, and isEncrypted is stored as the
	 * caller's string rather than the fixed True or False used by the two encryption methods.
	 */
	public void updateCpePeer(String uuid1, String uuid2,String vxlanTunnelId,Integer cir1, Integer cir2,String isEncrypted) throws Exception {
		Iterator<Map<String, Object>> iter = cpePeers.iterator();
		while (iter.hasNext()) {
			Map<String, Object> _cpePeer = iter.next();
			if ( (_cpePeer.get("uuid1").equals(uuid1) &&
				_cpePeer.get("uuid2").equals(uuid2))
			|| (_cpePeer.get("uuid2").equals(uuid1) &&
				_cpePeer.get("uuid1").equals(uuid2)) ) {
				if(vxlanTunnelId != null)
					_cpePeer.put("vxlanTunnelId", vxlanTunnelId);
				if (cir1 != null)
					_cpePeer.put("cir1", cir1);
				if (cir2 != null)
					_cpePeer.put("cir2", cir2);
				if(isEncrypted != null) {
					_cpePeer.put("isEncrypted",isEncrypted);
				}
				return;
			}
		}
		throw new RestControllerException("Invalid cpe peer (" + uuid1 + ", " + uuid2 + ") in tenant " + tenant);
	}

	/**
	 * Only the first peer with this tunnel id is looked at, and uuid picks the side. Example: for
	 * peer (A, B, t1), cfgCpePeerCar(t1, 100, B) sets cir2 to 100, while a uuid that is neither A
	 * nor B throws even if a later peer shares t1.
	 */
	public void cfgCpePeerCar(String vxlanTunnelId, int cir, String uuid) throws Exception {
		Iterator<Map<String, Object>> iter = cpePeers.iterator();
		while(iter.hasNext()) {
			Map<String, Object> _cpePeer = iter.next();
			if(_cpePeer.get("vxlanTunnelId").equals(vxlanTunnelId)) {
				if(_cpePeer.get("uuid1").equals(uuid))
					_cpePeer.put("cir1", cir);
				else if(_cpePeer.get("uuid2").equals(uuid))
					_cpePeer.put("cir2", cir);
				else
					throw new RestControllerException("Error: uuid not exist in this vxlan tunnel");
				return;
			}
		}
		throw new RestControllerException("Invalid vxlan tunnel id " + vxlanTunnelId);
	}

	/**
	 * Removes the side's cir key rather than zeroing it, so that side looks the same as before any
	 * cfgCpePeerCar call.
	 */
	public void noCpePeerCar(String vxlanTunnelId, String uuid) throws Exception {
		Iterator<Map<String, Object>> iter = cpePeers.iterator();
		while(iter.hasNext()) {
			Map<String, Object> _cpePeer = iter.next();
			if(_cpePeer.get("vxlanTunnelId").equals(vxlanTunnelId)) {
				if(_cpePeer.get("uuid1").equals(uuid))
					_cpePeer.remove("cir1");
				else if(_cpePeer.get("uuid2").equals(uuid))
					_cpePeer.remove("cir2");
				else
					throw new RestControllerException("Error: uuid not exist in this vxlan tunnel");
				return;
			}
		}
		throw new RestControllerException("Invalid vxlan tunnel id " + vxlanTunnelId);
	}
	
    /**
     * Returns the live map of the first peer with this tunnel id, or null.
     */
    public Map<String, Object>getCpePeerByVxLanTunnelid(String vxlanTunnelId){
    	Iterator<Map<String, Object>> iter = cpePeers.iterator();
		while(iter.hasNext()) {
			Map<String, Object> _cpePeer = iter.next();
			if(_cpePeer.get("vxlanTunnelId").equals(vxlanTunnelId)) {
				return _cpePeer;
			}
		}
	return null;	
    }
    
	/**
	 * Stores the string True, not a boolean; noCpePeerEncrypted stores False the same way.
	 */
	public void cfgCpePeerEncrypted(String vxlanTunnelId) throws Exception {
		Iterator<Map<String, Object>> iter = cpePeers.iterator();
		while(iter.hasNext()) {
			Map<String, Object> _cpePeer = iter.next();
			if(_cpePeer.get("vxlanTunnelId").equals(vxlanTunnelId)) {
				_cpePeer.put("isEncrypted", "True");
				return;
			}
		}
		throw new RestControllerException("Invalid vxlan tunnel id " + vxlanTunnelId);
	}
	public void noCpePeerEncrypted(String vxlanTunnelId) throws Exception {
		Iterator<Map<String, Object>> iter = cpePeers.iterator();
		while(iter.hasNext()) {
			Map<String, Object> _cpePeer = iter.next();
			if(_cpePeer.get("vxlanTunnelId").equals(vxlanTunnelId)) {
				_cpePeer.put("isEncrypted", "False");
				return;
			}
		}
		throw new RestControllerException("Invalid vxlan tunnel id " + vxlanTunnelId);
	}
}

/*
 * Stores one MongoDB document per tenant that holds an l2vni number, a dscp value and a list of
 * CPE peer maps. Pair-based methods find a peer by its two uuids in either order and add, remove
 * or update it. Tunnel-based methods find the first peer whose "vxlanTunnelId" string equals the
 * argument, then set or clear its "cir" and "isEncrypted" entries. Failed lookups throw
 * RestControllerException, except the two getters, which return null. Every change is made to the
 * in-memory list only, and nothing here writes to the database.
 */
package org.lordazo.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lordazo.util.RestControllerException;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "l2vpnBase")
public class L2vpnBase {

    /**
     * The tenant is the document id, so each tenant has at most one document.
     */
    @Id
    private String tenant;

    private int l2vni;
    
    private int dscp;

    /**
     * Each peer map holds String "uuid1" and "uuid2", and may hold a String "vxlanTunnelId", an
     * Integer "cir" and "isEncrypted" as "True" or "False". The list order decides which peer a
     * tunnel-id lookup finds first.
     */
    private List<Map<String, Object>> cpePeers;

    /**
     * The list is stored as given, so it must accept add and remove, and later changes made here
     * show up in the caller's list.
     */
    public L2vpnBase(String tenant, int l2vni, int dscp, List<Map<String, Object>> cpePeers) {
        this.tenant = tenant;
        this.l2vni = l2vni;
        this.dscp = dscp;
        this.cpePeers = cpePeers;
    }

    public String getTenant() {
    	return this.tenant;
    }

    public int getL2Vni() {
    	return this.l2vni;
    }
    
    public void setL2Vni(int l2vni) {
    	this.l2vni = l2vni;
    }
    
    public void setDscp(int dscp) {
    	this.dscp = dscp;
    }
    
    public int getDscp() {
    	return this.dscp;
    }

    public List<Map<String, Object>> getCpePeers() {
    	return cpePeers;
    }

    /**
     * The pair matches in either order, so getCpePeer("a", "b") also finds a peer stored with
     * uuid1 "b" and uuid2 "a". Returns null when no peer matches.
     */
    public Map<String, Object> getCpePeer(String uuid1, String uuid2) {
        for (Map<String, Object> _cpePeer : getCpePeers()) {
            if ((((String)_cpePeer.get("uuid1")).equals(uuid1) && ((String)_cpePeer.get("uuid2")).equals(uuid2)) ||
                (((String)_cpePeer.get("uuid2")).equals(uuid1) && ((String)_cpePeer.get("uuid1")).equals(uuid2))) {
                return _cpePeer;
            }
        }
        return null;
    }
    
    /**
     * Three outcomes. An unknown pair appends a new peer. A known pair with the same tunnel id
     * changes nothing. A known pair with any other tunnel id throws. For example, with peer ("a",
     * "b", "7") stored, addCpePeer("b", "a", "7") returns quietly and addCpePeer("a", "b", "8")
     * throws.
     */
    public void addCpePeer(String uuid1, String uuid2, String vxlanTunnelId)
        throws Exception {
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        boolean cpePeerExists = false;
        boolean vxlanTunnelIdExists = false;
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if ((((String)_cpePeer.get("uuid1")).equals(uuid1) && ((String)_cpePeer.get("uuid2")).equals(uuid2)) ||
                (((String)_cpePeer.get("uuid2")).equals(uuid1) && ((String)_cpePeer.get("uuid1")).equals(uuid2))) {
                cpePeerExists = true;
                // A peer whose tunnel id was removed by noCpePeerVxlan matches no tunnel id.
                if (vxlanTunnelId.equals(_cpePeer.get("vxlanTunnelId"))) {
                    vxlanTunnelIdExists = true;
                }
                // Only the first peer that matches the pair is checked for its tunnel id.
                break;
            }
        }
        // The same peer with the same tunnel is accepted silently
        if (cpePeerExists && vxlanTunnelIdExists) {
            return;
        } else if (cpePeerExists) {
            throw new RestControllerException("CPE peer (" + uuid1 + ", " + uuid2 + ") in tenant " + this.tenant + "already exists!");
        }
        // The new peer gets no "cir" or "isEncrypted" entries. Those are set later through the
        // tunnel-id methods or updateCpePeer.
        Map<String, Object> cpePeer = new HashMap<>();
        cpePeer.put("uuid1", uuid1);
        cpePeer.put("uuid2", uuid2);
        cpePeer.put("vxlanTunnelId", vxlanTunnelId);
        this.cpePeers.add(cpePeer);
    }

    /**
     * Removes only the first peer matching the pair in either order, and throws if no peer
     * matches.
     */
    public void removeCpePeer(String uuid1, String uuid2)
        throws Exception {
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if ((((String)_cpePeer.get("uuid1")).equals(uuid1) && ((String)_cpePeer.get("uuid2")).equals(uuid2)) ||
                (((String)_cpePeer.get("uuid2")).equals(uuid1) && ((String)_cpePeer.get("uuid1")).equals(uuid2))) {
                iter.remove();
                return;
            }
        }
        throw new RestControllerException("Invalid cpe peer (" + uuid1 + ", " + uuid2 + ") in tenant " + this.tenant);
    }

    /**
     * A null argument leaves that entry unchanged. For example, updateCpePeer("a", "b", null, 100,
     * null) sets only "cir" to 100 on the matched peer.
     */
    public void updateCpePeer(String uuid1, String uuid2, String vxlanTunnelId, Integer cir, String isEncrypted)
        throws Exception {
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if ((_cpePeer.get("uuid1").equals(uuid1) && _cpePeer.get("uuid2").equals(uuid2)) ||
                (_cpePeer.get("uuid2").equals(uuid1) && _cpePeer.get("uuid1").equals(uuid2))) {
                if (vxlanTunnelId != null) _cpePeer.put("vxlanTunnelId", vxlanTunnelId);
                if (cir != null) _cpePeer.put("cir", cir);
                if (isEncrypted != null) _cpePeer.put("isEncrypted", isEncrypted);
                return;
            }
        }
        throw new RestControllerException("Invalid cpe peer (" + uuid1 + ", " + uuid2 + ") in tenant " + this.tenant);
    }

    /**
     * The tunnel id is stored as a String, the form the other methods put and compare.
     */
    public void cfgCpePeerVxlan(String uuid1, String uuid2, int vxlanTunnelId)
        throws Exception {
        // Overwrites any earlier tunnel id on the matched peer. For example, 42 is stored as "42",
        // so a later cfgCpePeerCar("42", ...) finds this peer.
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        boolean cpePeerExists = false;
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if ((((String)_cpePeer.get("uuid1")).equals(uuid1) && ((String)_cpePeer.get("uuid2")).equals(uuid2)) ||
                (((String)_cpePeer.get("uuid2")).equals(uuid1) && ((String)_cpePeer.get("uuid1")).equals(uuid2))) {
                _cpePeer.put("vxlanTunnelId", String.valueOf(vxlanTunnelId));
                return;
            }
        }
        throw new RestControllerException("Invalid cpe peer (" + uuid1 + ", " + uuid2 + ") in tenant " + this.tenant);
    }

    /**
     * After the key is removed, the tunnel-id methods skip this peer, but its "cir" and
     * "isEncrypted" entries stay. A following addCpePeer for the same pair throws, because the
     * pair matches but no tunnel id does.
     */
    public void noCpePeerVxlan(String uuid1, String uuid2)
        throws Exception {
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        boolean cpePeerExists = false;
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if ((((String)_cpePeer.get("uuid1")).equals(uuid1) && ((String)_cpePeer.get("uuid2")).equals(uuid2)) ||
                (((String)_cpePeer.get("uuid2")).equals(uuid1) && ((String)_cpePeer.get("uuid1")).equals(uuid2))) {
                _cpePeer.remove("vxlanTunnelId");
                return;
            }
        }
        throw new RestControllerException("Invalid cpe peer (" + uuid1 + ", " + uuid2 + ") in tenant " + this.tenant);
    }
    
    /**
     * Tunnel-id lookups act on the first peer whose id matches; a peer without a "vxlanTunnelId"
     * matches none.
     */
    public void cfgCpePeerCar(String vxlanTunnelId, int cir)
        throws Exception {
        // The cir is boxed and stored as an Integer, replacing any earlier value.
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if (vxlanTunnelId.equals(_cpePeer.get("vxlanTunnelId"))) {
                _cpePeer.put("cir", cir);
                return;
            }
        }
        throw new RestControllerException("Invalid vxlan tunnel id " + vxlanTunnelId);
    }
    
    /**
     * Removes "cir" only from the first peer carrying the tunnel id, and throws if no peer carries
     * it.
     */
    public void noCpePeerCar(String vxlanTunnelId)
        throws Exception {
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if (vxlanTunnelId.equals(_cpePeer.get("vxlanTunnelId"))) {
                _cpePeer.remove("cir");
                return;
            }
        }
        throw new RestControllerException("Invalid vxlan tunnel id " + vxlanTunnelId);
    }

    /**
     * Unlike the cfg and no methods, this returns null instead of throwing when no peer carries
     * the id.
     */
    public Map<String, Object> getCpePeerByVxLanTunnelid(String vxlanTunnelId) {
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if (vxlanTunnelId.equals(_cpePeer.get("vxlanTunnelId"))) {
                return _cpePeer;
            }
        }
        return null;
    }

    /**
     * The flag is stored as the string "True", not as a boolean.
     */
    public void cfgCpePeerEncrypted(String vxlanTunnelId)
        throws Exception{
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if (vxlanTunnelId.equals(_cpePeer.get("vxlanTunnelId"))) {
                _cpePeer.put("isEncrypted", "True");
                return;
            }
        }
        throw new RestControllerException("Invalid vxlan tunnelid " + vxlanTunnelId);
    }
    /**
     * Sets the string "False" instead of removing the key, so a peer that has once been configured
     * keeps an "isEncrypted" entry. This differs from noCpePeerCar, which removes its key.
     */
    public void noCpePeerEncrypted(String vxlanTunnelId)
        throws Exception {
        Iterator<Map<String, Object>> iter = cpePeers.iterator();
        while (iter.hasNext()) {
            Map<String, Object> _cpePeer = iter.next();
            if (vxlanTunnelId.equals(_cpePeer.get("vxlanTunnelId"))) {
                _cpePeer.put("isEncrypted", "False");
                return;
            }
        }
        throw new RestControllerException("Invalid vxlan tunnel id " + vxlanTunnelId);
    }
}

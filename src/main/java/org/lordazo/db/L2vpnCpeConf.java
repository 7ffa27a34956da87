/*
 * Stores one MongoDB document per tenant holding per-CPE configuration maps. Each map has a
 * "uuid", an "interfaces" list of {interfaceName, vlan} maps, and a "bdNumber". initL2vpnCpeConf
 * must create a CPE's entry first; it takes a number from BdNumberGenerator. The interface methods
 * then find the entry by uuid and add or remove interfaces, and releaseL2vpnCpeConf drops the
 * entry and hands its number back. Lookups act on the first entry whose uuid matches, and failures
 * throw RestControllerException.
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

@Document(collection = "l2vpnCpeConf")
public class L2vpnCpeConf {
    @Id
    private String tenant;

    private List<Map<String, Object>> cpeConfs;

    public L2vpnCpeConf(String tenant, List<Map<String, Object>> cpeConfs) {
        this.tenant = tenant;
        this.cpeConfs = cpeConfs;
    }

    public String getTenantName() {
    	return this.tenant;
    }

    public List<Map<String, Object>> getCpeConfs() {
    	return cpeConfs;
    }

    /**
     * Empty maps are skipped. The uuid is compared through toString, so an id stored as a
     * non-String still matches by its text. Returns null when nothing matches.
     */
    public Map<String, Object> getL2ConfMapByUuid(String uuid) {
    	for (Map<String, Object> cpeConf : cpeConfs) {
    		if (!cpeConf.isEmpty() && cpeConf.get("uuid").toString().equals(uuid)) {
    			return cpeConf;
    		}
    	}
    	return null;
    }

    /**
     * Same matching as getL2ConfMapByUuid: empty maps are skipped, uuids are compared as text, and
     * the result is null when nothing matches.
     */
    public Map<String, Object> getCpeConfByUuid(String uuid) {
        for (Map<String, Object> cpeConf : cpeConfs) {
            if (!cpeConf.isEmpty() && cpeConf.get("uuid").toString().equals(uuid)) {
                return cpeConf;
            }
        }
        return null;
    }

    /**
     * Appends without checking for an existing entry. A second call for the same uuid adds another
     * entry and takes another number, and the uuid lookups here only reach the first entry.
     */
    public void initL2vpnCpeConf(String uuid) {
        Map<String, Object> cpeConf = new HashMap<String, Object>();
        List<Map<String, Object>> interfaces = new ArrayList<Map<String, Object>>();
        new HashMap<String, Object>();
        cpeConf.put("uuid", uuid);
        cpeConf.put("interfaces", interfaces);
        // The number is requested for this uuid, and releaseL2vpnCpeConf returns it to the
        // generator.
        int bdNumber = BdNumberGenerator.getInstance().getAvailableBdNumber(uuid);
        cpeConf.put("bdNumber", bdNumber);
        cpeConfs.add(cpeConf);
    }
    
    public boolean checkL2vpnCpeConfInitialized(String uuid) {
        for (Map<String, Object> cpeConf : cpeConfs) {
            if (((String)cpeConf.get("uuid")).equals(uuid))
                return true;
        }
        return false;
    }

    /**
     * Only the exact (interfaceName, vlan) pair counts as a duplicate. With ("eth0", 10) stored,
     * ("eth0", 20) is added but ("eth0", 10) throws. A uuid with no entry throws the "not been
     * initialized" error.
     */
    public void addL2vpnCpeInterface (String uuid, String interfaceName, int vlan)
        throws Exception{
        for (Map<String, Object> cpeConf : cpeConfs) {
            if (((String)cpeConf.get("uuid")).equals(uuid)) {
                List<Map<String, Object>> interfaces = (List<Map<String, Object>>) cpeConf.get("interfaces");
                for (Map<String, Object> intf : interfaces) {
                    if (((String)intf.get("interfaceName")).equals(interfaceName)
                        && ((Integer)intf.get("vlan")).intValue() == vlan) {
                        throw new RestControllerException("Cpe configuration with interface_name" + " = "
                        + interfaceName + " , vlan_id" + " = " + vlan + " already exists!");
                    }
                }
                Map<String, Object> intf = new HashMap<String, Object> ();
                intf.put("interfaceName", interfaceName);
                intf.put("vlan", vlan);
                interfaces.add(intf);
                return;
            }
        }
        throw new RestControllerException("this cpe has not been initialized. Please add peer before add conf.");
    }

    public void updateL2vpnCpeConf(String uuid, String interface_name, int vlan_id) {

    }

    /**
     * Returning right after interfaces.remove stops the for-each before it steps again over the
     * list it just changed. If the uuid matches but no interface does, the search moves on through
     * the other entries and then throws.
     */
    public void removeL2vpnCpeInterface(String uuid, String interfaceName, int vlan)
        throws Exception {
        Iterator<Map<String, Object>> iter = cpeConfs.iterator();
        while (iter.hasNext()) {
            Map<String, Object> cpeConf = iter.next();
            if(((String)cpeConf.get("uuid")).equals(uuid)) {
                List<Map<String, Object>> interfaces = (List<Map<String, Object>>) cpeConf.get("interfaces");
                Map<String, Object> _intf = new HashMap<String, Object>();
                for (Map<String, Object> intf : interfaces) {
                    if (((String)intf.get("interfaceName")).equals(interfaceName) && ((Integer)intf.get("vlan")).intValue() == vlan) {
                        _intf = intf;
                        interfaces.remove(_intf);
                        return;
                    }
                }
            }
        }
        throw new RestControllerException("Invalide CPE l2vpn configurations with tenant = "
            + this.tenant + ", uuid = " + uuid + ", interface name = " + interfaceName + ", vlan = " + vlan);
    }

    public void removeL2vpnCpeAllInterfaces(String uuid)
        throws Exception {
        Iterator<Map<String, Object>> iter = cpeConfs.iterator();
        while (iter.hasNext()) {
            Map<String, Object> cpeConf = iter.next();
            if(((String)cpeConf.get("uuid")).equals(uuid)) {
                // Swaps in a new empty list, so the entry and its bdNumber stay reserved.
                cpeConf.put("interfaces", new ArrayList<Map<String, Object>>());
                return;
            }
        }
        throw new RestControllerException("There is no conf for CPE " + uuid);
    }

    public void releaseL2vpnCpeConf(String uuid)
        throws Exception{
        Iterator<Map<String, Object>> iter = cpeConfs.iterator();
        while (iter.hasNext()) {
            Map<String, Object> cpeConf = iter.next();
            if(((String)cpeConf.get("uuid")).equals(uuid)) {
                // Removing through the list is safe here only because the method returns before
                // the iterator advances again.
                cpeConfs.remove(cpeConf);
                // Give the bridge domain number back to the generator
                BdNumberGenerator.getInstance().invalidateBdNumber(uuid, (Integer)cpeConf.get("bdNumber"));
                return;
            }
        }
        throw new RestControllerException("There is no conf for CPE " + uuid);
    }
}

/*
 * Keeps, for one cpe, per-tenant lists of l3vpn neighbor uuids, stored as maps with a "tenant"
 * string and a "neighbors" list. The maps are edited in place and persisted by saving through
 * CpeL3vpnNeighborRepository. Beyond the per-tenant and all-tenant neighbor lists, a lookup
 * returns a tenant's whole entry map.
 */
package org.lordazo.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "cpeL3vpnNeighbor")
public class CpeL3vpnNeighbor {

    /**
     * The cpe's uuid is the document id, so each cpe has at most one such document.
     */
    @Id
    private String uuid;
    private List<Map<String, Object>> l3vpnNeighbors;

    public CpeL3vpnNeighbor(String uuid, List<Map<String, Object>> l3vpnNeighbors) {
        this.uuid = uuid;
        this.l3vpnNeighbors = l3vpnNeighbors;
    }

    public String getUuid() {
        return uuid;
    }

    public List<Map<String, Object>> getL3vpnNeighbors() {
        return l3vpnNeighbors;
    }

    /**
     * Returns the stored neighbors list of the last entry whose tenant matches, or a fresh empty
     * list when none matches.
     */
    public List<String> getL3vpnNeighborsInSingleTenant(String uuid, String tenant) {
        List<String> _l3vpnNeighborsInSingleTenant = new ArrayList<>();
        for (Map<String, Object> l3vpnNeighbors : this.l3vpnNeighbors) {
            if (((String)l3vpnNeighbors.get("tenant")).equals(tenant))
                _l3vpnNeighborsInSingleTenant = (List<String>)l3vpnNeighbors.get("neighbors");
        }

        return _l3vpnNeighborsInSingleTenant;
    }

    /**
     * Merges every tenant's neighbor list in entry order, keeping duplicates, e.g. t1 [a] and t2
     * [a, c] give [a, a, c].
     */
    public List<String> getL3vpnNeighborsInAllTenants(String uuid) {
        List<String> _l3vpnNeighborsInAllTenants = new ArrayList<>();

        for (Map<String, Object> l3vpnNeighbors : this.l3vpnNeighbors) {
            List<String> _l3vpnNeighborsInSingleTenant = (List<String>)l3vpnNeighbors.get("neighbors");
            _l3vpnNeighborsInAllTenants.addAll( _l3vpnNeighborsInSingleTenant );
        }

        return _l3vpnNeighborsInAllTenants;
    }

    /**
     * Returns the first entry map for the tenant, which is the stored object itself, or a new
     * empty map when no entry matches, so callers never get null.
     */
    public Map<String, Object> getL3vpnNeighbors(String tenant) {
        Map<String, Object> l3vpnNeighbor = new HashMap<>();

        for (Map<String, Object> _l3vpnNeighbor : l3vpnNeighbors) {
            if (((String)_l3vpnNeighbor.get("tenant")).equals(tenant)) {
                l3vpnNeighbor = _l3vpnNeighbor;
                break;
            }
        }

        return l3vpnNeighbor;
    }

    /**
     * Appends the uuid to the tenant's list unless it is already there. A tenant not yet listed,
     * or an empty list of entries, gets a new entry holding just this uuid.
     */
    public void addL3vpnNeighbor(String tenant, String l3vpnNeighborUuid) {

        if (l3vpnNeighbors.isEmpty()) {
            Map<String, Object> l3vpnNeighbor = new HashMap<>();
            l3vpnNeighbor.put("tenant", tenant);
            List<String> s = new ArrayList<>();
            s.add(l3vpnNeighborUuid);
            l3vpnNeighbor.put("neighbors", s);
            l3vpnNeighbors.add(l3vpnNeighbor);
        }
        else {
            for (Map<String, Object> l3vpnNeighbor : l3vpnNeighbors) {
                if (l3vpnNeighbor.get("tenant").equals(tenant)) {
                    List<String> s = (ArrayList<String>)l3vpnNeighbor.get("neighbors");
                    if (!s.contains(l3vpnNeighborUuid))
                        s.add(l3vpnNeighborUuid);
                    return;
                }
            }

            Map<String, Object> l3vpnNeighbor = new HashMap<>();
            List<String> s = new ArrayList<>();
            s.add(l3vpnNeighborUuid);
            l3vpnNeighbor.put("neighbors", s);

            l3vpnNeighbor.put("tenant", tenant);
            l3vpnNeighbor.put("neighbors", s);
            l3vpnNeighbors.add(l3vpnNeighbor);
        }
    }

    /**
     * Removes the uuid from the first entry of the tenant only, then drops that entry through the
     * iterator if its list became empty, e.g. t2 [x, y] minus x leaves t2 [y].
     */
    public void removeL3vpnNeighbor(String tenant, String l3vpnNeighborUuid) {
        Iterator<Map<String, Object>> iter = l3vpnNeighbors.iterator();
        while (iter.hasNext()) {
            Map<String, Object> l3vpnNeighbor = iter.next();
            String _tenant = (String)l3vpnNeighbor.get("tenant");
            if (!_tenant.equals(tenant))
                continue;
            List<String> neighbors = (ArrayList<String>)l3vpnNeighbor.get("neighbors");
            neighbors.remove(l3vpnNeighborUuid);
            if (neighbors.isEmpty()) {
                iter.remove();
            }
            break;
        }
    }
}

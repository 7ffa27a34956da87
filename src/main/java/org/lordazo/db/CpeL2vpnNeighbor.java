/*
 * Keeps, for one cpe, a list of tenant entries. Each entry is a map with a "tenant" string and a
 * "neighbors" list of neighbor uuids. The add and remove methods edit these maps in place, so a
 * change lasts only once the object is saved through CpeL2vpnNeighborRepository. The getters read
 * the structure back, either for one tenant or merged across all tenants.
 */
package org.lordazo.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * L2vpn neighbor info of a tenant inside a cpe.
 */
@Document(collection = "cpeL2vpnNeighbor")
public class CpeL2vpnNeighbor {

    /**
     * The cpe's uuid is also the document id, so each cpe has at most one such document.
     */
    @Id
    private String uuid;
    private List<Map<String, Object>> l2vpnNeighbors;

    public CpeL2vpnNeighbor(String uuid, List<Map<String, Object>> l2vpnNeighbors) {
        this.uuid = uuid;
        this.l2vpnNeighbors = l2vpnNeighbors;
    }

    public String getUuid() {
        return uuid;
    }

    public List<Map<String, Object>> getL2vpnNeighbors() {
        return l2vpnNeighbors;
    }

    /**
     * Scans every entry and keeps the neighbors list of the last one whose tenant matches; with no
     * match it returns a new empty list. A match returns the stored list itself, so edits to it
     * change this document.
     */
    public List<String> getL2vpnNeighborsInSingleTenant(String uuid, String tenant) {
        List<String> _l2vpnNeighborsInSingleTenant = new ArrayList<>();
        for (Map<String, Object> l2vpnNeighbors : this.l2vpnNeighbors) {
            if (((String)l2vpnNeighbors.get("tenant")).equals(tenant))
                _l2vpnNeighborsInSingleTenant = (List<String>)l2vpnNeighbors.get("neighbors");
        }

        return _l2vpnNeighborsInSingleTenant;
    }

    /**
     * Concatenates the neighbor lists of all tenants in entry order and keeps duplicates, e.g. t1
     * [a, b] and t2 [b] give [a, b, b].
     */
    public List<String> getL2vpnNeighborsInAllTenants(String uuid) {
        List<String> _l2vpnNeighborsInAllTenants = new ArrayList<>();

        for (Map<String, Object> l2vpnNeighbors : this.l2vpnNeighbors) {
            List<String> _l2vpnNeighborsInSingleTenant = (List<String>)l2vpnNeighbors.get("neighbors");
            _l2vpnNeighborsInAllTenants.addAll( _l2vpnNeighborsInSingleTenant );
        }

        return _l2vpnNeighborsInAllTenants;
    }

    /**
     * For a tenant already present, the uuid is appended only if its list lacks it, so repeats are
     * ignored. An unknown tenant, including when the list is empty, gets a new entry whose
     * neighbors list holds just that uuid.
     */
    public void addL2vpnNeighbor(String tenant, String l2vpnNeighborUuid) {

        if (l2vpnNeighbors.isEmpty()) {
            Map<String, Object> l2vpnNeighbor = new HashMap<>();
            l2vpnNeighbor.put("tenant", tenant);
            List<String> s = new ArrayList<>();
            s.add(l2vpnNeighborUuid);
            l2vpnNeighbor.put("neighbors", s);
            l2vpnNeighbors.add(l2vpnNeighbor);
        }
        else {
            for (Map<String, Object> l2vpnNeighbor : l2vpnNeighbors) {
                if (l2vpnNeighbor.get("tenant").equals(tenant)) {
                    List<String> s = (ArrayList<String>)l2vpnNeighbor.get("neighbors");
                    if (!s.contains(l2vpnNeighborUuid))
                        s.add(l2vpnNeighborUuid);
                    return;
                }
            }

            Map<String, Object> l2vpnNeighbor = new HashMap<>();
            List<String> s = new ArrayList<>();
            s.add(l2vpnNeighborUuid);
            l2vpnNeighbor.put("neighbors", s);

            l2vpnNeighbor.put("tenant", tenant);
            l2vpnNeighbor.put("neighbors", s);
            l2vpnNeighbors.add(l2vpnNeighbor);
        }
    }

    /**
     * Edits only the first entry for the tenant, and drops the whole entry once its list is empty,
     * e.g. t1 [a] minus a leaves no t1 entry. Removal goes through the iterator because removing
     * from the list directly while looping would throw ConcurrentModificationException.
     */
    public void removeL2vpnNeighbor(String tenant, String l2vpnNeighborUuid) {
        Iterator<Map<String, Object>> iter = l2vpnNeighbors.iterator();
        while (iter.hasNext()) {
            Map<String, Object> l2vpnNeighbor = iter.next();
            String _tenant = (String)l2vpnNeighbor.get("tenant");
            if (!_tenant.equals(tenant))
                continue;
            List<String> neighbors = (ArrayList<String>)l2vpnNeighbor.get("neighbors");
            neighbors.remove(l2vpnNeighborUuid);
            if (neighbors.isEmpty()) {
                iter.remove();
            }
            break;
        }
    }
}

/*
 * Spring Data MongoDB repository for tunnel-to-tenant mappings, with queries derived from the
 * method names.
 */
package org.lordazo.db;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * Tunnel id to tenant id repository.
 */
public interface Tunnelid2TenantidRepository extends MongoRepository<Tunnelid2Tenantid, String> {
    Tunnelid2Tenantid findByTunnelid(String tunnelid);
    /**
     * Returns every tunnel mapped to the tenant, or an empty list when there are none.
     */
    List<Tunnelid2Tenantid> findByTenantid(String tenantid);
}

/*
 * Spring Data MongoDB repository for L2vpnBase documents, with a lookup by tenant id.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface L2vpnBaseRepository extends MongoRepository<L2vpnBase, String> {
    public L2vpnBase findByTenant(String tenant);
}

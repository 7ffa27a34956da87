/*
 * Spring Data MongoDB repository for L2vpnAcRule, loading a tenant's rules by its tenant id.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface L2vpnAcRuleRepository extends MongoRepository<L2vpnAcRule, String> {

    public L2vpnAcRule findByTenant(String tenant);
}

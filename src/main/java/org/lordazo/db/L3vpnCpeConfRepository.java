/*
 * Loads and saves per-tenant L3vpnCpeConf documents, keyed by the tenant name.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface L3vpnCpeConfRepository extends MongoRepository<L3vpnCpeConf, String> {
	public L3vpnCpeConf findByTenant(String tenant);
	
}

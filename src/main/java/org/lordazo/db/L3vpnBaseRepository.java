/*
 * Loads and saves L3vpnBase documents, keyed by tenant name.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface L3vpnBaseRepository extends MongoRepository<L3vpnBase, String> {
	public L3vpnBase findByTenant(String tenant);

}

/*
 * Spring Data MongoDB repository loading a CPE's CpeConf by uuid.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface CpeConfRepository extends MongoRepository<CpeConf, String> {
	CpeConf findByUuid(String uuid);
	
}

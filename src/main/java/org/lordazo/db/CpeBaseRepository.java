/*
 * Spring Data MongoDB repository for CpeBase, queried by uuid or by primary uplink address.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface CpeBaseRepository extends MongoRepository<CpeBase, String> {
	CpeBase findByUuid(String uuid);
	CpeBase findByUplinkIpaddr(String uplinkIpaddr);
}

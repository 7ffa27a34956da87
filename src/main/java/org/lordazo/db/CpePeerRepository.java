/*
 * Spring Data MongoDB repository for CpePeer, looking a peering up by its two uuids in stored
 * order.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface CpePeerRepository extends MongoRepository<CpePeer, String> {

    public CpePeer findByUuid1AndUuid2(String uuid1, String uuid2);
}

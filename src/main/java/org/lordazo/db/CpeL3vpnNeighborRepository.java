/*
 * Spring Data MongoDB repository for CpeL3vpnNeighbor, loading a cpe's document by its uuid.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface CpeL3vpnNeighborRepository extends MongoRepository<CpeL3vpnNeighbor, String> {

    public CpeL3vpnNeighbor findByUuid(String uuid);
}

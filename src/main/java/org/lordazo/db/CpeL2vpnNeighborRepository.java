/*
 * Spring Data MongoDB repository for CpeL2vpnNeighbor, loading a cpe's document by its uuid.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface CpeL2vpnNeighborRepository extends MongoRepository<CpeL2vpnNeighbor, String> {

    public CpeL2vpnNeighbor findByUuid(String uuid);
}

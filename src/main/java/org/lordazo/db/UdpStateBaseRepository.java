/*
 * Spring Data MongoDB repository for UdpStateBase documents, with a derived lookup by uuid.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * UDP state repository.
 */
public interface UdpStateBaseRepository extends MongoRepository<UdpStateBase, String> {
    UdpStateBase findByUuid(String uuid);

}

/*
 * Spring Data MongoDB repository for IpsecCpePeer; the uuid-pair lookup matches the two uuids only
 * in their stored order.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface IpsecCpePeerRepository extends MongoRepository<IpsecCpePeer, String> {
    public IpsecCpePeer findByIpsecTunnelId(String ipsecTunnelId);

    public IpsecCpePeer findByUuid1AndUuid2(String uuid1, String uuid2);
}

/*
 * Looks up TcpStateBase records by uuid, the document id, or by ipport, returning every record
 * that shares it.
 */
package org.lordazo.db;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface TcpStateBaseRepository extends MongoRepository <TcpStateBase,String> {
    TcpStateBase findByUuid(String uuid) ;
    List<TcpStateBase> findByIpport(String ipport) ;
}

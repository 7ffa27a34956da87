/*
 * Spring Data MongoDB repository for CommandLog documents, looked up by uuid.
 */
package org.lordazo.db;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface CommandLogRepository extends MongoRepository<CommandLog, String> {
	CommandLog findByUuid(String uuid);
}

/*
 * Spring Data repository over CONFIG rows, keyed by the key name.
 */
package com.dravanix.config.infrastructure;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConfigDatabaseRepository extends JpaRepository<ConfigDatabaseEntity, String> {
}

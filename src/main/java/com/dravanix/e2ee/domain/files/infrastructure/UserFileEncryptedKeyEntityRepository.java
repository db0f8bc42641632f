/*
 * Spring Data access to USERFILEENCRYPTEDKEY.
 */
package com.dravanix.e2ee.domain.files.infrastructure;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface UserFileEncryptedKeyEntityRepository extends JpaRepository<UserFileEncryptedKeyDatabaseEntity, UUID> {

    /**
     * Derived query for one user's rows whose file id is in the collection; the repository above
     * never passes an empty collection.
     */
    List<UserFileEncryptedKeyDatabaseEntity> findAllByUseruuidAndFileuuidIn(UUID useruuid, Collection<UUID> fileuuids);

    /**
     * Empty when the user has no key for the file yet. At most one row can match, because of the
     * unique constraint on the pair.
     */
    Optional<UserFileEncryptedKeyDatabaseEntity> findByFileuuidAndUseruuid(UUID fileuuid, UUID useruuid);

    @Transactional
    @Modifying
    @Query("delete from UserFileEncryptedKeyDatabaseEntity k where k.fileuuid = :fileuuid")
    void deleteAllForFile(@Param("fileuuid") UUID fileuuid);

    @Transactional
    @Modifying
    @Query("delete from UserFileEncryptedKeyDatabaseEntity k where k.useruuid = :useruuid and k.fileuuid in :fileuuids")
    void deleteAllForUser(@Param("useruuid") UUID useruuid, @Param("fileuuids") Collection<UUID> fileuuids);
}

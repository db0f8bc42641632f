/*
 * Spring Data JPA repository for the pending-access entity, with one native query and two derived
 * queries keyed on original accessible UUID and owning email. The native query returns only rows
 * whose original node already has an access descriptor that carries an access key.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.NativeQuery;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface RemotePendingAccessDescriptorEntityRepository extends JpaRepository<RemotePendingAccessDescriptorDatabaseEntity, Long>, JpaSpecificationExecutor<RemotePendingAccessDescriptorDatabaseEntity> {
    /**
     * A row passes when its releasing user matches and the NODE whose UUID equals the row's
     * ORIGINALACCESSIBLEUUID, converted with bin_to_uuid, has a keyed ACCESSDESCRIPTOR. That
     * descriptor can be attached directly to the node or to a message of one of the node's
     * deliveries. A null releasingUserUuid matches nothing, because SQL equality with NULL is
     * never true.
     */
    @NativeQuery("""
            SELECT pa.* FROM TRUSTNETWORKS_REMOTE_PENDING_ACCESS_DESCRIPTOR pa
            WHERE pa.RELEASINGUSERUUID = :releasingUserUuid
            AND (
              EXISTS (
                SELECT 1 FROM NODE n
                JOIN ACCESSDESCRIPTOR a ON n.UUID = a.ACCESSIBLEUUID
                WHERE n.UUID = bin_to_uuid(pa.ORIGINALACCESSIBLEUUID)
                AND a.ACCESSKEY IS NOT NULL
              )
              OR EXISTS (
                SELECT 1 FROM NODE n
                JOIN NODE_DELIVERY nd ON n.ID = nd.NODE_ID
                JOIN DELIVERY d ON d.ID = nd.DELIVERIES_ID
                JOIN MESSAGE m ON m.ID = d.MESSAGE_ID
                JOIN ACCESSDESCRIPTOR a ON m.UUID = a.ACCESSIBLEUUID
                WHERE n.UUID = bin_to_uuid(pa.ORIGINALACCESSIBLEUUID)
                AND a.ACCESSKEY IS NOT NULL
              )
            )
            """)
    List<RemotePendingAccessDescriptorDatabaseEntity> findAllByReleasingUserUuid(@Param("releasingUserUuid") UUID releasingUserUuid);

    Optional<RemotePendingAccessDescriptorDatabaseEntity> findByOriginalAccessibleUuidAndOwningUserEmail(UUID originalAccessibleUuid, String userEmail);

    /**
     * Runs in its own transaction when none is active. Deleting a key that has no row does
     * nothing.
     */
    @Modifying
    @Transactional
    void deleteByOriginalAccessibleUuidAndOwningUserEmail(UUID originalAccessibleUuid, String userEmail);
}

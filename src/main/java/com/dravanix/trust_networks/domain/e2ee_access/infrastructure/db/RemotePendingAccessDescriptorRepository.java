/*
 * Domain-facing contract for reading and deleting pending-access descriptors, either by releasing
 * user or by original accessible UUID with owning email; writing is not part of it.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.trust_networks.domain.e2ee_access.model.RemotePendingAccessDescriptor;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface RemotePendingAccessDescriptorRepository {
    List<RemotePendingAccessDescriptor> findAllByReleasingUserUuid(UUID releasingUserUuid);
    Optional<RemotePendingAccessDescriptor> findByOriginalAccessibleUuidAndOwningUserEmail(UUID originalAccessibleUuid, String userEmail);
    void deleteByOriginalAccessibleUuidAndOwningUserEmail(UUID originalAccessibleUuid, String userEmail);
}

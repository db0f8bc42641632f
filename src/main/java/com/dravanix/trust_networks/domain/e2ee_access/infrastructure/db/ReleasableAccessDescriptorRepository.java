/*
 * Domain-facing persistence contract for releasable access descriptors, implemented by the
 * database adapter so that callers never touch JPA entities.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptor;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface ReleasableAccessDescriptorRepository {

  ReleasableAccessDescriptor add(ReleasableAccessDescriptor releasableAccessDescriptor);

  /**
   * Does nothing when the id is unknown or the stored status refuses the new one, and reports
   * neither case to the caller.
   */
  void update(ReleasableAccessDescriptor releasableAccessDescriptor);

  Optional<ReleasableAccessDescriptor> findById(long releasableAccessDescriptorId);

  List<ReleasableAccessDescriptor> findEligibleForRetry(long retryThreshold);

  List<ReleasableAccessDescriptor> findByStatusInAndAccessibleUuidIn(
      Collection<ReleasableAccessDescriptorStatus> statuses, Collection<UUID> accessibleUuids);
}

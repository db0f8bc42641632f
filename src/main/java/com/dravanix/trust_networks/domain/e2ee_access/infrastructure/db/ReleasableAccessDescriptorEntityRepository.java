/*
 * Spring Data repository for descriptor entities keyed by the long id, with one explicit JPQL
 * query and one query derived from its method name.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ReleasableAccessDescriptorEntityRepository
    extends JpaRepository<ReleasableAccessDescriptorDatabaseEntity, Long>,
    JpaSpecificationExecutor<ReleasableAccessDescriptorDatabaseEntity> {

  /**
   * Selects rows whose status is in the given set and whose updatedAt is at or before the cutoff,
   * ordered by ascending id so that results come back in a stable order.
   */
  @SuppressWarnings("JpaQlInspection")
  @Query("""
      select d from ReleasableAccessDescriptorDatabaseEntity d
      where d.status in :statuses and d.updatedAt <= :retryThreshold
      order by d.id
      """)
  List<ReleasableAccessDescriptorDatabaseEntity> findEligibleForRetry(
      @Param("statuses") Collection<ReleasableAccessDescriptorStatus> statuses,
      @Param("retryThreshold") long retryThreshold);

  /**
   * Derived from the method name as status IN statuses AND accessibleUuid IN accessibleUuids.
   */
  List<ReleasableAccessDescriptorDatabaseEntity> findByStatusInAndAccessibleUuidIn(
      Collection<ReleasableAccessDescriptorStatus> statuses, Collection<UUID> accessibleUuids);
}

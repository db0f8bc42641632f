/*
 * Adapter that stores domain ReleasableAccessDescriptor objects through the Spring Data
 * repository, converting them to and from the database entity. add builds a new entity and returns
 * the saved copy. update loads the stored row and overwrites it only when the current status
 * permits the incoming one. The two finders query by status, with either an update-time cutoff or
 * a set of accessible UUIDs, and timestamps cross the boundary as epoch milliseconds.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptor;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Log4j2
public class ReleasableAccessDescriptorDatabaseRepository implements ReleasableAccessDescriptorRepository {

  private final ReleasableAccessDescriptorEntityRepository repository;

  /**
   * The domain object's id is not passed to the entity, so the database always assigns a fresh
   * one; callers must use the returned descriptor to learn it.
   */
  @Override
  public ReleasableAccessDescriptor add(final ReleasableAccessDescriptor releasableAccessDescriptor) {

    final var releasableAccessDescriptorDatabaseEntity = new ReleasableAccessDescriptorDatabaseEntity(
        releasableAccessDescriptor.getStatus(),
        releasableAccessDescriptor.getAccessibleUuid(),
        releasableAccessDescriptor.getOriginalAccessibleUuid(),
        releasableAccessDescriptor.getUserUuid(),
        releasableAccessDescriptor.getSenderUserUuid(),
        releasableAccessDescriptor.getOwningUserEmail(),
        releasableAccessDescriptor.getPublicKey(),
        releasableAccessDescriptor.getPublicKeyHash(),
        releasableAccessDescriptor.getAttempts(),
        releasableAccessDescriptor.getCreatedAt(),
        releasableAccessDescriptor.getUpdatedAt()
    );

    final var persistedReleasableAccessDescriptor = repository.save(releasableAccessDescriptorDatabaseEntity);

    return map(persistedReleasableAccessDescriptor);
  }

  @Override
  public void update(final ReleasableAccessDescriptor releasableAccessDescriptor) {

    // An id with no stored row is ignored silently: nothing is created and no error is raised.
    repository.findById(releasableAccessDescriptor.getId()).ifPresent(entity -> {
      // Status-based write guard: the stored entity is left untouched when its current status
      // does not allow a transition to the incoming status.
      final ReleasableAccessDescriptorStatus incomingStatus = releasableAccessDescriptor.getStatus();
      if (!entity.getStatus().allowsTransitionTo(incomingStatus)) {
        log.info("Ignoring {} transition of releasable access descriptor [{}]: stays {}",
            incomingStatus, entity.getId(), entity.getStatus());
        // Returning here skips every field, so attempts and updatedAt also keep their stored
        // values, not only the status.
        return;
      }
      entity.setStatus(incomingStatus);
      entity.setAccessibleUuid(releasableAccessDescriptor.getAccessibleUuid());
      entity.setOriginalAccessibleUuid(releasableAccessDescriptor.getOriginalAccessibleUuid());
      entity.setUserUuid(releasableAccessDescriptor.getUserUuid());
      entity.setSenderUserUuid(releasableAccessDescriptor.getSenderUserUuid());
      entity.setOwningUserEmail(releasableAccessDescriptor.getOwningUserEmail());
      entity.setPublicKey(releasableAccessDescriptor.getPublicKey());
      entity.setPublicKeyHash(releasableAccessDescriptor.getPublicKeyHash());
      entity.setAttempts(releasableAccessDescriptor.getAttempts());
      // createdAt is overwritten from the domain object too, so the stored creation time is
      // whatever the caller supplies.
      entity.setCreatedAt(releasableAccessDescriptor.getCreatedAt().toEpochMilli());
      entity.setUpdatedAt(releasableAccessDescriptor.getUpdatedAt().toEpochMilli());
      repository.save(entity);
    });
  }

  @Override
  public Optional<ReleasableAccessDescriptor> findById(final long releasableAccessDescriptorId) {
    return repository.findById(releasableAccessDescriptorId).map(this::map);
  }

  /**
   * retryThreshold is an epoch-millisecond cutoff: with a threshold of 1,000,000, a PENDING or
   * FAILED row last updated at 999,000 is returned and one updated at 1,001,000 is not; rows in
   * other statuses never qualify.
   */
  @Override
  public List<ReleasableAccessDescriptor> findEligibleForRetry(final long retryThreshold) {
    return repository.findEligibleForRetry(List.of(
            ReleasableAccessDescriptorStatus.PENDING,
            ReleasableAccessDescriptorStatus.FAILED),
            retryThreshold)
        .stream().map(this::map).toList();
  }

  @Override
  public List<ReleasableAccessDescriptor> findByStatusInAndAccessibleUuidIn(
      final Collection<ReleasableAccessDescriptorStatus> statuses, final Collection<UUID> accessibleUuids) {

    // An empty UUID collection returns an empty list without running a query; an empty statuses
    // collection is not checked and is passed on to the query.
    if (accessibleUuids.isEmpty()) {
      return List.of();
    }

    return repository.findByStatusInAndAccessibleUuidIn(statuses, accessibleUuids)
        .stream().map(this::map).toList();
  }

  /**
   * Rebuilds the domain object field by field, turning the stored milliseconds back into
   * UniformPreciseTime values; the argument order must match the domain constructor, and a new
   * column must be added here, in the entity constructor and in update.
   */
  private ReleasableAccessDescriptor map(final ReleasableAccessDescriptorDatabaseEntity releasableAccessDescriptorDatabaseEntity) {
    return new ReleasableAccessDescriptor(
        releasableAccessDescriptorDatabaseEntity.getId(),
        releasableAccessDescriptorDatabaseEntity.getStatus(),
        releasableAccessDescriptorDatabaseEntity.getAccessibleUuid(),
        releasableAccessDescriptorDatabaseEntity.getOriginalAccessibleUuid(),
        releasableAccessDescriptorDatabaseEntity.getUserUuid(),
        releasableAccessDescriptorDatabaseEntity.getSenderUserUuid(),
        releasableAccessDescriptorDatabaseEntity.getOwningUserEmail(),
        releasableAccessDescriptorDatabaseEntity.getPublicKey(),
        releasableAccessDescriptorDatabaseEntity.getPublicKeyHash(),
        releasableAccessDescriptorDatabaseEntity.getAttempts(),
        UniformPreciseTime.from(releasableAccessDescriptorDatabaseEntity.getCreatedAt()),
        UniformPreciseTime.from(releasableAccessDescriptorDatabaseEntity.getUpdatedAt())
    );
  }
}

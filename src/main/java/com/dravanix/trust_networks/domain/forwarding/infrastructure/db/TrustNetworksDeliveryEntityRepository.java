/*
 * Spring Data repository for delivery rows, where each query is derived from its method name.
 * JpaSpecificationExecutor adds Specification queries, which can use the
 * TrustNetworksDeliveryDatabaseEntity_ attributes.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryStatus;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Limit;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;

public interface TrustNetworksDeliveryEntityRepository extends JpaRepository<TrustNetworksDeliveryDatabaseEntity, Long>,
    JpaSpecificationExecutor<TrustNetworksDeliveryDatabaseEntity> {

  public List<TrustNetworksDeliveryDatabaseEntity> findAllByUuidIn(List<UUID> uuids);

  public List<TrustNetworksDeliveryDatabaseEntity> findAllByStatus(TrustNetworksDeliveryStatus status);

  /**
   * Keyset paging: pass the largest id from the previous batch to get up to limit more rows with
   * that status, in ascending id order. An empty list means no rows remain.
   */
  public List<TrustNetworksDeliveryDatabaseEntity> findByStatusAndIdGreaterThanOrderByIdAsc(TrustNetworksDeliveryStatus status, Long idFrom, Limit limit);

  public List<TrustNetworksDeliveryDatabaseEntity> findByStatusAndDeliveryUuidIsNull(TrustNetworksDeliveryStatus status);

  public Optional<TrustNetworksDeliveryDatabaseEntity> findByUuid(UUID uuid);

  /**
   * The Optional return expects at most one row per share and recipient; if more than one row
   * matches, Spring Data throws instead of picking one.
   */
  public Optional<TrustNetworksDeliveryDatabaseEntity> findByDeliveryShareUuidAndRecipientEmail(UUID uuid, String recipient);

  public List<TrustNetworksDeliveryDatabaseEntity> findByDeliveryShareUuidAndStatusNot(UUID uuid, TrustNetworksDeliveryStatus excludedStatus);

  /**
   * Removes every delivery row whose share is in the given list.
   */
  @Modifying()
  public void deleteAllByDeliveryShareUuidIn(List<UUID> deliveryShareUuids);

}

/*
 * Stores trust-network delivery records through an entity repository and turns each stored row
 * into a domain object whose subtype depends on its status. Reads map rows to domain objects, and
 * some of them then narrow the list to one subtype. Writes go through trigger, which dispatches a
 * delivery event to a handler. The handler creates or loads the entity, writes the status,
 * timestamps and failure or forwarding fields, saves it and maps it back. Because status alone
 * picks the subtype, a row's status and its filled columns must agree. A missing uuid on any
 * update throws IllegalArgumentException.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.forwarding.infrastructure.http.HttpForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveries;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryCreatedEvent;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryEvent;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryPermanentlyFailedEvent;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliverySentEvent;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryStatus;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksOutstandingDeliveryFailedEvent;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksOutstandingFailedDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksPendingDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksPermanentlyFailedDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksSentDelivery;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Limit;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class TrustNetworksDeliveryRepository implements TrustNetworksDeliveries {

  /**
   * Format template filled with the unknown uuid, shared by linkForwardedDelivery and
   * findEntityForEvent.
   */
  private static final String DELIVERY_WITH_ID_DOES_NOT_EXIST = "TrustNetworks Delivery with id %s does not exist!";

  private final TrustNetworksDeliveryEntityRepository entityRepository;

  @Override
  public List<TrustNetworksDelivery> findAllById(final List<UUID> ids) {
    return entityRepository.findAllByUuidIn(ids).stream().map(this::map).toList();
  }

  @Override
  public List<TrustNetworksOutstandingFailedDelivery> findAllOutstandingFailed() {
    // The query already limits rows to FAILED, and map turns FAILED into an outstanding failed
    // delivery. The instanceof filter and cast therefore drop nothing; they only narrow the
    // element type of the returned list.
    return entityRepository
        .findAllByStatus(TrustNetworksDeliveryStatus.FAILED)
        .stream()
        .map(this::map)
        .filter(TrustNetworksOutstandingFailedDelivery.class::isInstance)
        .map(TrustNetworksOutstandingFailedDelivery.class::cast)
        .toList();
  }

  @Override
  public Optional<TrustNetworksDelivery> findByDeliveryShareUuidAndRecipientEmail(
      UUID deliveryShareUuid, String recipientEmail) {
    return entityRepository
        .findByDeliveryShareUuidAndRecipientEmail(deliveryShareUuid, recipientEmail)
        .map(this::map);
  }

  @Override
  public List<TrustNetworksDelivery> findNotSentByDeliveryShareUuid(UUID deliveryShareUuid) {
    // Everything except SENT is returned for the share, so PENDING, FAILED and FAILED_PERMANENTLY
    // rows all come back as their own subtypes.
    return entityRepository.findByDeliveryShareUuidAndStatusNot(
            deliveryShareUuid, TrustNetworksDeliveryStatus.SENT)
        .stream()
        .map(this::map)
        .toList();
  }

  @Override
  public List<TrustNetworksSentDelivery> findSentDeliveriesWithoutForwardedDelivery() {
    // Selects SENT rows whose deliveryUuid column is still null, which are sent deliveries not yet
    // linked to a forwarded delivery; linkForwardedDelivery fills that column.
    return entityRepository
        .findByStatusAndDeliveryUuidIsNull(TrustNetworksDeliveryStatus.SENT)
        .stream()
        .map(this::map)
        .filter(TrustNetworksSentDelivery.class::isInstance)
        .map(TrustNetworksSentDelivery.class::cast)
        .toList();
  }

  @Override
  public void forEachSentBatch(
      int batchSize, Consumer<List<TrustNetworksSentDelivery>> batch) {
    // Keyset paging works by having each query ask for SENT rows with an id above the last one
    // seen, in ascending id order, so no row is read twice and no offset is counted. Starting at 0
    // covers every row with a positive id.
    long lastId = 0L;
    while (true) {
      List<TrustNetworksDeliveryDatabaseEntity> entities =
          entityRepository.findByStatusAndIdGreaterThanOrderByIdAsc(
              TrustNetworksDeliveryStatus.SENT, lastId, Limit.of(batchSize));
      // Only an empty page ends the loop, so the consumer is never called with an empty page of
      // entities.
      if (entities.isEmpty()) {
        break;
      }
      // The cursor moves before the consumer runs, so changes the consumer makes cannot shift
      // later pages. Example: with batchSize 100 and SENT ids 1 to 250, pages end at ids 100, 200
      // and 250, and the fourth query returns nothing and stops.
      lastId = entities.getLast().getId();
      batch.accept(
          entities
              .stream()
              .map(this::map)
              .filter(TrustNetworksSentDelivery.class::isInstance)
              .map(TrustNetworksSentDelivery.class::cast)
              .toList());
    }
  }

  @Override
  public void linkForwardedDelivery(UUID trustNetworksDeliveryId, UUID forwardedDeliveryUuid) {
    TrustNetworksDeliveryDatabaseEntity entity =
        entityRepository
            .findByUuid(trustNetworksDeliveryId)
            .orElseThrow(
                () -> new IllegalArgumentException(DELIVERY_WITH_ID_DOES_NOT_EXIST.formatted(trustNetworksDeliveryId)));
    // Overwrites any deliveryUuid already stored; no check is made against an earlier link.
    entity.setDeliveryUuid(forwardedDeliveryUuid);
    entityRepository.save(entity);
  }

  @Override
  public TrustNetworksDelivery trigger(TrustNetworksDeliveryEvent event) {
    // A switch expression over patterns must be exhaustive and has no default branch here, so
    // every TrustNetworksDeliveryEvent type needs a case for this to compile.
    return switch (event) {
      case TrustNetworksDeliveryCreatedEvent d -> handleTrustNetworksDeliveryCreated(d);
      case TrustNetworksOutstandingDeliveryFailedEvent d ->
          handleTrustNetworksOutstandingDeliveryFailed(d);
      case TrustNetworksDeliverySentEvent d -> handleTrustNetworksDeliverySent(d);
      case TrustNetworksDeliveryPermanentlyFailedEvent d ->
          handleTrustNetworksDeliveryPermanentlyFailed(d);
    };
  }

  @Override
  public void deleteByDeliveryShareUuidIn(List<UUID> deliveryShareUuids) {
    entityRepository.deleteAllByDeliveryShareUuidIn(deliveryShareUuids);
  }

  private TrustNetworksDelivery handleTrustNetworksDeliveryCreated(
      TrustNetworksDeliveryCreatedEvent event) {
    // This is the only handler that builds a new entity instead of loading one. It maps the
    // instance returned by save, so any values generated on save are included.
    TrustNetworksDeliveryDatabaseEntity entity = TrustNetworksDeliveryDatabaseEntity.from(event);
    return map(entityRepository.save(entity));
  }

  private TrustNetworksDelivery handleTrustNetworksDeliveryPermanentlyFailed(
      TrustNetworksDeliveryPermanentlyFailedEvent event) {
    TrustNetworksDeliveryDatabaseEntity entity = findEntityForEvent(event);
    // The count is copied from the event rather than incremented here, so the event must carry the
    // running total.
    entity.setFailureCount(event.getFailureCount());
    entity.setStatus(TrustNetworksDeliveryStatus.FAILED_PERMANENTLY);
    entity.setLastUpdated(event.getWhen().toEpochMilli());
    // Both the HTTP status code and the reason's error code are stored, so the mapped failed
    // delivery can report both.
    entity.setFailureStatusCode(HttpForwardingError.getStatusCode(event.getForwardingError()));
    entity.setFailureErrorCode(event.getForwardingError().getReason().getErrorCode());

    entityRepository.save(entity);

    // This maps the in-memory entity after saving it; the failure handlers and the sent handler
    // all return the state they just wrote.
    return map(entity);
  }

  private TrustNetworksDelivery handleTrustNetworksOutstandingDeliveryFailed(
      TrustNetworksOutstandingDeliveryFailedEvent event) {
    TrustNetworksDeliveryDatabaseEntity entity = findEntityForEvent(event);
    // This is the same as the permanent-failure handler except for the status. FAILED rows stay
    // visible to findAllOutstandingFailed, while FAILED_PERMANENTLY rows do not.
    entity.setFailureCount(event.getFailureCount());
    entity.setStatus(TrustNetworksDeliveryStatus.FAILED);
    entity.setLastUpdated(event.getWhen().toEpochMilli());
    entity.setFailureStatusCode(HttpForwardingError.getStatusCode(event.getForwardingError()));
    entity.setFailureErrorCode(event.getForwardingError().getReason().getErrorCode());

    entityRepository.save(entity);

    return map(entity);
  }

  private TrustNetworksDelivery handleTrustNetworksDeliverySent(
      TrustNetworksDeliverySentEvent event) {
    TrustNetworksDeliveryDatabaseEntity entity = findEntityForEvent(event);
    // Sent and lastUpdated both take the event time. deliveryUuid is set as well, so this row
    // drops out of findSentDeliveriesWithoutForwardedDelivery when the event carries a uuid.
    entity.setSent(event.getWhen().toEpochMilli());
    entity.setStatus(TrustNetworksDeliveryStatus.SENT);
    entity.setLastUpdated(event.getWhen().toEpochMilli());
    entity.setDeliveryUuid(event.getDeliveryUuid());

    entityRepository.save(entity);

    return map(entity);
  }

  private TrustNetworksDeliveryDatabaseEntity findEntityForEvent(
      TrustNetworksDeliveryEvent event) {
    return entityRepository
        .findByUuid(event.getTrustNetworksDeliveryId())
        .orElseThrow(
            () ->
                new IllegalArgumentException(
                    DELIVERY_WITH_ID_DOES_NOT_EXIST.formatted(event.getTrustNetworksDeliveryId())));
  }

  /**
   * The switch over the status enum must cover every constant, so adding a status fails
   * compilation until a subtype mapping is added. Example: a FAILED row with failureCount 3
   * becomes an outstanding failed delivery carrying created, lastUpdated, 3 and both failure
   * codes.
   */
  private TrustNetworksDelivery map(TrustNetworksDeliveryDatabaseEntity entity) {
    return switch (entity.getStatus()) {
      case PENDING ->
          TrustNetworksPendingDelivery.from(
              entity.getUuid(),
              entity.getDeliveryShareUuid(),
              entity.getRecipientEmail(),
              UniformPreciseTime.from(entity.getCreated()));
      case FAILED ->
          TrustNetworksOutstandingFailedDelivery.from(
              entity.getUuid(),
              entity.getDeliveryShareUuid(),
              entity.getRecipientEmail(),
              UniformPreciseTime.from(entity.getCreated()),
              UniformPreciseTime.from(entity.getLastUpdated()),
              entity.getFailureCount(),
              entity.getFailureStatusCode(),
              entity.getFailureErrorCode());
      case FAILED_PERMANENTLY ->
          TrustNetworksPermanentlyFailedDelivery.from(
              entity.getUuid(),
              entity.getDeliveryShareUuid(),
              entity.getRecipientEmail(),
              UniformPreciseTime.from(entity.getCreated()),
              UniformPreciseTime.from(entity.getLastUpdated()),
              entity.getFailureCount(),
              entity.getFailureStatusCode(),
              entity.getFailureErrorCode());
      // longValue unboxes the sent timestamp, so a SENT row whose sent column is null throws
      // NullPointerException here.
      case SENT ->
          TrustNetworksSentDelivery.from(
              entity.getUuid(),
              entity.getDeliveryShareUuid(),
              entity.getRecipientEmail(),
              UniformPreciseTime.from(entity.getCreated()),
              UniformPreciseTime.from(entity.getSent().longValue()),
              entity.getDeliveryUuid());
    };
  }
}

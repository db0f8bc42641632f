/*
 * Turns committed public-link creation and deletion events into per-user live change signals. Each
 * event's target is addressed to the set of user ids whose access roles reach it, and the pair is
 * pushed into one shared multicast sink; each subscriber then receives only the changes whose
 * audience contains its own id. The audience is fixed when the event is emitted, so later role
 * changes do not alter who receives a change already sent. Failures from role lookups or from the
 * sink are logged and the change is dropped instead of being thrown back to the publisher.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkCreated;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkDeleted;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.time.Duration;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

import reactor.core.publisher.BufferOverflowStrategy;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;
import reactor.core.scheduler.Schedulers;
import reactor.util.concurrent.Queues;
import reactor.util.retry.Retry;

/**
 * Fans the domain's {@link PublicLinkCreated}/{@link PublicLinkDeleted} events out to the
 * permission-scoped {@link #publicLinkChangedFor(SecutransferUserId)} feed.
 *
 * <p>The two emit listeners run after the publishing transaction commits. The
 * {@link #publicLinkChangedFor} feed filters in-process.
 */
@Component
@Log4j2
public class PublicLinkChangedEventBridge {

    private final AssignedAccessRoles assignedAccessRoles;
    private final Sinks.Many<AddressedChange> sink;
    private final Flux<AddressedChange> publisher;

    public PublicLinkChangedEventBridge(AssignedAccessRoles assignedAccessRoles) {
        this.assignedAccessRoles = assignedAccessRoles;
        // With autoCancel set to false the sink stays usable after all subscribers cancel, so
        // later subscribers still get new changes; emissions made before any subscriber arrives
        // are buffered.
        this.sink = Sinks.many().multicast().onBackpressureBuffer(Queues.SMALL_BUFFER_SIZE, false);
        // Each subscription runs this chain on its own: delivery leaves the emitting thread, a
        // slow subscriber loses its oldest pending changes beyond 100, and an error causes up to
        // 10 resubscriptions with backoff from 100 ms capped at 5 s before it is logged and the
        // stream ends.
        this.publisher = sink.asFlux()
                .publishOn(Schedulers.boundedElastic())
                .onBackpressureBuffer(100, BufferOverflowStrategy.DROP_OLDEST)
                .retryWhen(Retry.backoff(10, Duration.ofMillis(100))
                        .maxBackoff(Duration.ofSeconds(5))
                        .doBeforeRetry(signal -> log.warn(
                                "Retrying public link changed stream after error (attempt {})",
                                signal.totalRetries() + 1, signal.failure())))
                .doOnError(e -> log.error("Error while publishing public link changed event", e));
    }

    /**
     * The live public-link-change signals visible to {@code userId}: token events whose target
     * the user can — directly, through an ancestor, or (for dataroom-created links) via a role
     * on the dataroom — view the content of. Filters in-process.
     */
    public Flux<PublicLinkChanged> publicLinkChangedFor(SecutransferUserId userId) {
        // Every subscriber sees every change internally and only audience membership decides what
        // passes, e.g. an audience {u1, u2} reaches the feeds of u1 and u2 only.
        return publisher
                .filter(addressed -> addressed.audience().contains(userId.getId()))
                .map(AddressedChange::change);
    }

    /**
     * AFTER_COMMIT keeps rolled-back link changes from being announced; fallbackExecution also
     * runs the listener when the event is published without an active transaction.
     */
    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void emitPublicLinkCreated(PublicLinkCreated event) {
        emit(event.target(), PublicLinkChangeType.CREATED);
    }

    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void emitPublicLinkDeleted(PublicLinkDeleted event) {
        emit(event.target(), PublicLinkChangeType.DELETED);
    }

    private void emit(ParentId target, PublicLinkChangeType type) {
        // The catch covers the role lookups as well, so a failing lookup never escapes the
        // listener; the change is only logged and lost.
        try {
            changeFor(target, type).ifPresent(this::emitDroppingOnFailure);
        } catch (Exception e) {
            log.warn("Could not publish public link change for target {}",
                    target.getRawParentId().getId(), e);
        }
    }

    /** Addresses the change to the users who can see its folder or dataroom target. */
    private Optional<AddressedChange> changeFor(ParentId target, PublicLinkChangeType type) {
        UUID targetId = target.getRawParentId().getId();
        // A folder target reports its containing dataroom id, while a dataroom target below
        // reports the dataroom itself.
        if (target.isFolder()) {
            return Optional.of(new AddressedChange(
                    new PublicLinkChanged(targetId, target.getInDataroomId(), type),
                    usersWhoCanSeeFolder(target)));
        }
        if (target.isDataroom()) {
            // A dataroom target goes to everyone with a role in the dataroom.
            return Optional.of(new AddressedChange(
                    new PublicLinkChanged(targetId, target.getDataroom(), type),
                    userIds(assignedAccessRoles.findAllForDataroom(target.getDataroom()))));
        }
        // A target that is neither a folder nor a dataroom produces no signal at all.
        return Optional.empty();
    }

    /** Users with a role on the folder or its ancestors, plus users with a role in its subtree. */
    private Set<UUID> usersWhoCanSeeFolder(ParentId folder) {
        Set<UUID> audience = new HashSet<>(userIds(assignedAccessRoles.findForParentIdAndAncestors(folder)));
        // Users with roles below the folder join the same set, so a user holding roles both above
        // and below appears once.
        assignedAccessRoles.findInSubtreeOf(folder.getFolder()).stream()
                .map(AssignedAccessRole::getToSecutransferUser)
                .map(SecutransferUserId::getId)
                .forEach(audience::add);
        return audience;
    }

    private static Set<UUID> userIds(Set<AssignedAccessRolesForUserInDataroom> accessRolesByDataroom) {
        return accessRolesByDataroom.stream()
                .flatMap(forDataroom -> forDataroom.getAccessRolesAssignedToUserForDataroom().stream())
                .map(AssignedAccessRole::getToSecutransferUser)
                .map(SecutransferUserId::getId)
                .collect(Collectors.toSet());
    }

    private void emitDroppingOnFailure(AddressedChange change) {
        Sinks.EmitResult result;
        // FAIL_NON_SERIALIZED means another thread is emitting at the same moment; retrying until
        // it clears serializes concurrent emitters without a lock. Any other failure, such as a
        // full buffer, ends the loop and drops the change.
        do {
            result = sink.tryEmitNext(change);
        } while (result == Sinks.EmitResult.FAIL_NON_SERIALIZED);
        if (result.isFailure()) {
            log.warn("Dropping public link changed event, emit failed with {}", result);
        }
    }

    /**
     * The audience holds raw user UUIDs, matched against SecutransferUserId.getId in
     * publicLinkChangedFor.
     */
    private record AddressedChange(PublicLinkChanged change, Set<UUID> audience) {
    }
}

/*
 * Implements the RegisteredEmailDomains port by turning each domain event into a database change
 * and reading rows back as the RegisteredEmailDomain variant that matches their stored status.
 * Creation events build a new row. The other events look up an existing row by UUID, change its
 * status and error text, and save it. Every path ends in mapToModel, so callers get the state as
 * it stands after the event, or, for a removal, as it stood just before deletion.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainActivated;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainApprovedByRegistry;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainErrored;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainRejected;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainRejectedByRegistry;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainRemoved;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainRequested;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainReverted;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomainId;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomains;

import java.util.List;
import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Repository;

/**
 * Repository for registered/managed email domains.
 * Handles mapping between domain events and database entities.
 */
@Log4j2
@Repository
public class RegisteredEmailDomainDatabaseRepository implements RegisteredEmailDomains {

    private final com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainEntityRepository entityRepository;
    /**
     * Error text stored on rows that are created from a Registry rejection.
     */
    private static final String FTN_REJECTED = "FTN_REJECTED";

    public RegisteredEmailDomainDatabaseRepository(
            com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainEntityRepository entityRepository
    ) {
        this.entityRepository = entityRepository;
    }

    @Override
    public List<RegisteredEmailDomain> getAll() {
        // Loads every row, with no filtering or paging, and maps each one.
        return entityRepository.findAll().stream()
                .map(this::mapToModel)
                .toList();
    }

    @Override
    public Optional<RegisteredEmailDomain> getById(RegisteredEmailDomainId id) {
        return entityRepository.findByUuid(id.getId())
                .map(this::mapToModel);
    }

    @Override
    public Optional<RegisteredEmailDomain> getByDomain(EmailDomain domain) {
        // Matches the stored domain string exactly as EmailDomain returns it.
        return entityRepository.findByDomain(domain.getValue())
                .map(this::mapToModel);
    }

    @Override
    public RegisteredEmailDomain trigger(RegisteredDomainEvent event) {
        // Pattern switch with no default: it compiles only if the cases cover every permitted
        // event subtype, so adding an event type requires a handler here.
        return switch (event) {
            case DomainRequested e -> handleDomainRequested(e);
            case DomainApprovedByRegistry e -> handleDomainApprovedByRegistry(e);
            case DomainRejectedByRegistry e -> handleDomainRejectedByRegistry(e);
            case DomainRemoved e -> handleDomainRemoved(e);
            case DomainActivated e -> handleDomainActivated(e);
            case DomainErrored e -> handleDomainErrored(e);
            case DomainRejected e -> handleDomainRejected(e);
            case DomainReverted e -> handleDomainReverted(e);
        };
    }

    // ----- Event handlers -----

    private RegisteredEmailDomain handleDomainRequested(DomainRequested event) {
        // A new row starts as REQUESTED and keeps the DNS challenge value from the event so the
        // domain can be verified later; the database assigns the numeric id on save.
        var entity = new com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity(
                event.getRegisteredEmailDomainId().getId(),
                event.getDomain().getValue(),
                com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity.Status.REQUESTED,
                event.getClaimedBy(),
                event.getDnsChallengeValue()
        );
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    /**
     * Handles a domain approved by the Registry. The domain is stored directly as ACTIVE,
     * without a DNS challenge value.
     */
    private RegisteredEmailDomain handleDomainApprovedByRegistry(DomainApprovedByRegistry event) {
        // Unlike a plain request, the row is created already ACTIVE and skips the REQUESTED step.
        var entity = new com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity(
                event.getRegisteredEmailDomainId().getId(),
                event.getDomain().getValue(),
                com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity.Status.ACTIVE,
                event.getClaimedBy(),
                null // No DNS challenge needed
        );
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    /**
     * Handles a domain rejected by the Registry. Stored as REJECTED with FTN_REJECTED
     * as the last verification error.
     */
    private RegisteredEmailDomain handleDomainRejectedByRegistry(DomainRejectedByRegistry event) {
        var entity = new com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity(
                event.getRegisteredEmailDomainId().getId(),
                event.getDomain().getValue(),
                com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity.Status.REJECTED,
                event.getClaimedBy(),
                null // No DNS challenge needed
        );
        // Set after construction because the constructor has no error parameter; the constant fits
        // the 64-character column.
        entity.lastVerificationError = FTN_REJECTED;
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    private RegisteredEmailDomain handleDomainRemoved(DomainRemoved event) {
        // Throws IllegalStateException when no row has this UUID, so removing an unknown domain
        // fails instead of returning empty.
        var entity = findEntityOrThrow(event.getRegisteredEmailDomainId());
        // Mapped before deletion so that the caller still receives the domain's last state.
        var domain = mapToModel(entity);
        entityRepository.delete(entity);
        return domain;
    }

    private RegisteredEmailDomain handleDomainActivated(DomainActivated event) {
        var entity = findEntityOrThrow(event.getRegisteredEmailDomainId());
        // Clearing the error keeps an earlier ERROR or REJECTED reason from staying on an active
        // domain; the DNS challenge value is kept.
        entity.status = com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity.Status.ACTIVE;
        entity.lastVerificationError = null;
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    private RegisteredEmailDomain handleDomainErrored(DomainErrored event) {
        var entity = findEntityOrThrow(event.getRegisteredEmailDomainId());
        entity.status = com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity.Status.ERROR;
        // The reason is cut to the column length; for example, a 70-character reason keeps its
        // first 64 characters. The status becomes ERROR whatever it was before.
        entity.lastVerificationError = truncate(event.getErrorReason(), 64);
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    private RegisteredEmailDomain handleDomainRejected(DomainRejected event) {
        var entity = findEntityOrThrow(event.getRegisteredEmailDomainId());
        entity.status = com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity.Status.REJECTED;
        // Stored the same way as an error, but the REJECTED status is what turns a later revert
        // into a no-op.
        entity.lastVerificationError = truncate(event.getErrorReason(), 64);
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    private RegisteredEmailDomain handleDomainReverted(DomainReverted event) {
        var entity = findEntityOrThrow(event.getRegisteredEmailDomainId());
        // REJECTED is terminal for reverts: the row is returned unchanged and nothing is saved.
        // Any other status, including ACTIVE, goes back to REQUESTED.
        if (entity.status == RegisteredEmailDomainDatabaseEntity.Status.REJECTED) {
            log.info("Domain '{}' was rejected — skipping revert", entity.domain);
            return mapToModel(entity);
        }
        entity.status = RegisteredEmailDomainDatabaseEntity.Status.REQUESTED;
        // The DNS challenge value is left in place, so the REQUESTED model built from the row
        // carries it again; rows created by the Registry paths have none.
        entity.lastVerificationError = null;
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    // ----- Helpers -----

    private com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity findEntityOrThrow(RegisteredEmailDomainId domainId) {
        // Shared by every event that changes an existing row; the message includes the id's string
        // form.
        return entityRepository.findByUuid(domainId.getId())
                .orElseThrow(() -> new IllegalStateException("Domain not found: " + domainId));
    }

    private RegisteredEmailDomain mapToModel(com.dravanix.trust_networks.domain.peer.infrastructure.RegisteredEmailDomainDatabaseEntity e) {
        var id = RegisteredEmailDomainId.from(e.uuid);
        var domain = EmailDomain.from(e.domain);
        var claimedBy = e.claimedBy;

        // Each status has its own model variant holding only the fields it needs: ACTIVE drops
        // both the challenge and the error, REJECTED drops the challenge, and ERROR keeps both.
        return switch (e.status) {
            case REQUESTED -> RegisteredEmailDomain.RequestedEmailDomain.from(id, domain, claimedBy, e.dnsChallengeValue);
            case ACTIVE   -> RegisteredEmailDomain.ActiveEmailDomain.from(id, domain, claimedBy);
            case ERROR    -> RegisteredEmailDomain.ErrorEmailDomain.from(id, domain, claimedBy, e.dnsChallengeValue, e.lastVerificationError);
            case REJECTED -> RegisteredEmailDomain.RejectedEmailDomain.from(id, domain, claimedBy, e.lastVerificationError);
        };
    }

    private static String truncate(String s, int max) {
        // Returns s itself when it has at most max characters; s must not be null, since length()
        // is called on it.
        return s.length() > max ? s.substring(0, max) : s;
    }
}

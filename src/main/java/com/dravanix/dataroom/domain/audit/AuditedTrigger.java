/*
 * Runs a persistence step for a domain event, optionally records an audit entry, and then
 * publishes the event. Both public entry points lead into one private trigger, which reads a
 * release flag to decide whether persistence and auditing run together inside a transaction
 * template or persistence runs alone. A change predicate decides both whether the audit entry is
 * built and whether the event is published, so an unchanged outcome produces neither. Publishing
 * runs after the template call returns, so without an enclosing transaction the event goes out
 * only after commit.
 */
package com.dravanix.dataroom.domain.audit;

import com.dravanix.audit.Audit;
import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.DomainEvent;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Component
public class AuditedTrigger {

    /**
     * Release flag key read on every trigger call; when it is off, no audit entry is recorded,
     * whatever Audit's own recording switch says.
     */
    private static final String AUDIT_RELEASE_FLAG = "dravanix.releaseFlags.dataroom.audit.enabled";

    private final ReleaseFlagResolver releaseFlagResolver;
    private final Audit audit;
    private final DomainEventPublisher domainEventPublisher;
    private final TransactionTemplate transaction;

    public AuditedTrigger(ReleaseFlagResolver releaseFlagResolver,
                          Audit audit,
                          DomainEventPublisher domainEventPublisher,
                          PlatformTransactionManager transactionManager) {
        this.releaseFlagResolver = releaseFlagResolver;
        this.audit = audit;
        this.domainEventPublisher = domainEventPublisher;
        // The template is built once with default settings, so each execute call joins an existing
        // transaction or starts a new one around persist plus audit.
        this.transaction = new TransactionTemplate(transactionManager);
    }

    /**
     * Persists the event via the supplied {@code persist} function and then publishes it. When the audit
     * release flag is enabled, persisting and recording the optionally-produced audit entry run in a single
     * transaction, so a failure to record the audit entry rolls the whole operation back. The audit entry is
     * only recorded while audit recording is enabled.
     */
    public <E extends DomainEvent, T> T trigger(E event,
                                                Function<E, T> persist,
                                                BiFunction<E, T, Optional<AuditRecord>> auditRecordOf) {
        // Treats every returned outcome as a change, so the event is published and, when recording
        // is on, the audit builder is consulted.
        return trigger(event, persist, o -> true, auditRecordOf);
    }

    /**
     * Variant for operations that report whether they actually changed state. The audit entry is only
     * recorded and the domain event only published when {@code persist} returns {@code true}.
     */
    public <E extends DomainEvent> boolean triggerIfChanged(E event,
                                                            Function<E, Boolean> persist,
                                                            Function<E, Optional<AuditRecord>> auditRecordOf) {
        // The Boolean outcome is its own change test, and the audit builder ignores it; for
        // example, persist returning false skips both audit and publish.
        return trigger(event, persist, b -> b, (ev, b) -> auditRecordOf.apply(ev));
    }

    private <E extends DomainEvent, T> T trigger(E event,
                                                 Function<E, T> persist,
                                                 Predicate<T> changed,
                                                 BiFunction<E, T, Optional<AuditRecord>> auditRecordOf) {
        // With the flag on, the outcome comes out of the transaction callback, so a runtime
        // exception from persist or audit.record rolls back and propagates before anything is
        // published.
        T outcome = releaseFlagResolver.isReleaseFlagEnabled(AUDIT_RELEASE_FLAG)
                ? transaction.execute(status -> persistAndAudit(event, persist, changed, auditRecordOf))
                : persist.apply(event);
        if (changed.test(outcome)) {
            domainEventPublisher.publish(event);
        }
        return outcome;
    }

    private <E extends DomainEvent, T> T persistAndAudit(E event,
                                                        Function<E, T> persist,
                                                        Predicate<T> changed,
                                                        BiFunction<E, T, Optional<AuditRecord>> auditRecordOf) {
        T outcome = persist.apply(event);
        // An audit entry is built only for changed outcomes while recording is enabled; an empty
        // Optional from the builder records nothing.
        if (changed.test(outcome) && audit.isRecordingEnabled()) {
            auditRecordOf.apply(event, outcome)
                    .ifPresent(record -> audit.record(record.type(), record.details()));
        }
        return outcome;
    }
}

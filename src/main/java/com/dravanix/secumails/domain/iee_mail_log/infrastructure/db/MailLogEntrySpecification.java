/*
 * Builds the JPA criteria predicate that filters recipient rows for both paged and limited mail
 * log reads. Each argument is optional: a null one adds no condition, and those present are
 * combined with AND.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;
import com.dravanix.secumails.domain.iee_mail_log.model.SearchTerm;

import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Predicate;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.springframework.data.jpa.domain.Specification;

/** Enumeration-shaped optional filters; the search term spans delivery AND recipient columns. */
class MailLogEntrySpecification {

    private MailLogEntrySpecification() {
    }

    static Specification<MailLogRecipientDatabaseEntity> filter(
            final MailLogStatus status,
            final EncryptionMethod encryptionMethod,
            final SearchTerm searchTerm,
            final Instant since) {
        // The intersection cast makes the lambda serializable as well as a Specification.
        return (Specification<MailLogRecipientDatabaseEntity> & Serializable) (root, query, builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            // At most one inner join to the delivery is made and shared by the search and since
            // conditions, so both test the same delivery row and the query carries one join
            // instead of two.
            Join<MailLogRecipientDatabaseEntity, MailLogDeliveryDatabaseEntity> delivery = null;
            if (status != null) {
                predicates.add(builder.equal(root.get("status"), status));
            }
            if (encryptionMethod != null) {
                predicates.add(builder.equal(root.get("encryptionMethod"), encryptionMethod));
            }
            if (searchTerm != null) {
                delivery = root.join("delivery", JoinType.INNER);
                // Both sides are lowercased, so matching ignores case: the term Inv becomes the
                // pattern %inv% and matches a subject containing INVOICE.
                String pattern = "%" + searchTerm.getValue().toLowerCase() + "%";
                predicates.add(builder.or(
                        builder.like(builder.lower(delivery.get("sender")), pattern),
                        builder.like(builder.lower(delivery.get("subject")), pattern),
                        builder.like(builder.lower(root.get("recipient")), pattern)));
            }
            if (since != null) {
                if (delivery == null) {
                    delivery = root.join("delivery", JoinType.INNER);
                }
                predicates.add(builder.greaterThanOrEqualTo(delivery.get("createdAt"), since.toEpochMilli()));
            }
            // With no predicates, the AND of zero terms is true and every recipient row matches.
            return builder.and(predicates.toArray(new Predicate[0]));
        };
    }
}

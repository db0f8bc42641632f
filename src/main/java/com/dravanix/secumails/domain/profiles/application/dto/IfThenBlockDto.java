/*
 * Converts an incoming if-then block into the domain IfThenBlock. A missing action or a null or
 * empty rule list is rejected with IllegalArgumentException, and each nested RuleDto becomes a
 * Rule in list order.
 */
package com.dravanix.secumails.domain.profiles.application.dto;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.secumails.domain.profiles.model.rule.IfThenBlock;
import com.dravanix.secumails.domain.profiles.model.rule.IfThenBlockId;
import com.dravanix.secumails.domain.profiles.model.rule.OrderNumber;
import com.dravanix.secumails.domain.profiles.model.rule.ThenAction;

import java.util.List;
import java.util.UUID;

public record IfThenBlockDto(UUID id, int orderNumber, ThenAction thenAction, List<RuleDto> rules) {

    public IfThenBlock toModel() {
        if(thenAction == null) {
            throw new IllegalArgumentException("thenAction must not be null");
        }

        if(rules == null || rules.isEmpty()) {
            throw new IllegalArgumentException("rules must not be null or empty");
        }

        // A null id marks a new block, so a random UUID is issued. The repository later matches
        // blocks by this UUID to decide between updating an entity and creating one.
        final UUID id = this.id != null ? this.id : UUID.randomUUID();

        // An invalid value is rejected here, but the repository's merge stores list position
        // rather than this number.
        final var orderNumber = OrderNumber.from(this.orderNumber)
                .getOrElseThrow((ArgumentRelatedValidationErrors errors) -> new IllegalArgumentException("Invalid orderNumber: " + errors));

        final var rules = this.rules.stream()
                .map(RuleDto::toModel)
                .toList();

        return IfThenBlock.from(
            IfThenBlockId.from(id),
            orderNumber,
            this.thenAction,
            rules
        );
    }
}

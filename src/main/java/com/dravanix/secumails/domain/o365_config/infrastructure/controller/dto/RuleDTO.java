/*
 * Describes one rule as a constraint, a comparison operator and an untyped value, plus a
 * RuleCombinationOperator taken from the profiles domain model.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

import com.dravanix.secumails.domain.profiles.model.rule.RuleCombinationOperator;

import java.util.UUID;

public record RuleDTO(
        UUID id,
        RuleCombinationOperator combinationOperator,
        O365RuleConstraint constraint,
        O365RuleOperator operator,
        Object value
) {
}

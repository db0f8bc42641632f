/*
 * Converts an incoming rule into the domain Rule. Its value type is derived from the runtime type
 * of value, and the value itself is stored as a string.
 */
package com.dravanix.secumails.domain.profiles.application.dto;

import com.dravanix.secumails.domain.profiles.model.rule.Rule;
import com.dravanix.secumails.domain.profiles.model.rule.RuleId;
import com.dravanix.secumails.domain.profiles.model.rule.RuleValueType;

import java.util.UUID;

public record RuleDto(UUID id, String constraint, String operator, Object value) {

    public Rule toModel() {
        final UUID id = this.id != null ? this.id : UUID.randomUUID();
        final var type = RuleValueType.fromObject(value);

        // String.valueOf renders a null value as the text null rather than passing null on.
        return Rule.from(
                RuleId.from(id),
                constraint,
                operator,
                String.valueOf(value),
                type
        );
    }
}

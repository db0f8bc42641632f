/*
 * Wraps a UUID as a rule identifier with value equality, and rejects null.
 */
package com.dravanix.secumails.domain.profiles.model.rule;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Value
public class RuleId {
    @NonNull
    UUID id;

    public static RuleId from(UUID id) {
        return new RuleId(id);
    }

    /**
     * Generates a new random identifier for a rule.
     */
    public static RuleId create() {
        return from(UUID.randomUUID());
    }
}

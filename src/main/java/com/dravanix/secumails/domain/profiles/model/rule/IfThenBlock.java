/*
 * Holds one if-then block: an id, an order number, the action to take and a non-empty list of
 * rules. It can be built only through the static factory.
 */
package com.dravanix.secumails.domain.profiles.model.rule;

import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * A sequential unit of logic which, if IF-part (set of rules) corresponds,
 * then it produces THEN-part where corresponding action is taken
 */

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
@EqualsAndHashCode
public class IfThenBlock {
    @Getter
    @NonNull
    private final IfThenBlockId id;

    @Getter
    @NonNull
    private final OrderNumber orderNumber;

    // then action
    @Getter
    @NonNull
    private final ThenAction thenAction;

    // if-part
    @Getter
    @NonNull
    private final List<Rule> rules;

    public static IfThenBlock from(IfThenBlockId id, OrderNumber orderNumber, ThenAction thenAction, List<Rule> rules) {
        // Null and empty lists are both rejected here, because the Lombok null check alone would
        // let an empty list through.
        if (rules == null || rules.isEmpty()) {
            throw new IllegalArgumentException("rules must not be empty");
        }
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list never
        // reach the block, and it throws if any rule is null.
        return new IfThenBlock(id, orderNumber, thenAction, List.copyOf(rules));
    }
}

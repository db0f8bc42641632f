/*
 * Immutable conditional rule configuration, created only through from, which validates and copies
 * the blocks.
 */
package com.dravanix.secumails.domain.profiles.model.rule_configuration;

import com.dravanix.secumails.domain.profiles.model.rule.IfThenBlock;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Conditional rule configuration made of a non-empty list of if-then blocks.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class IfThenRuleConfiguration implements RuleConfiguration{

    @NonNull List<IfThenBlock> blocks;
    public static IfThenRuleConfiguration from(List<IfThenBlock> blocks) {
        // Null or empty input throws IllegalArgumentException, so every instance holds at least
        // one block.
        if (blocks == null || blocks.isEmpty()) {
            throw new IllegalArgumentException("blocks must not be empty");
        }
        // copyOf keeps the instance apart from later changes to the caller's list and rejects null
        // elements.
        return new IfThenRuleConfiguration(List.copyOf(blocks));
    }
}

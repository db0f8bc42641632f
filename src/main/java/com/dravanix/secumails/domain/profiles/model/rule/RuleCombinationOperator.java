/*
 * Two values, AND and OR, for joining rules; nothing here applies them.
 */
package com.dravanix.secumails.domain.profiles.model.rule;

public enum RuleCombinationOperator {
    AND, OR
}

/*
 * Comparison operators a RuleDTO applies between its constraint and its value.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

public enum IEERuleOperator {
    EQUALS,
    NOT_EQUALS,
    GREATER_THAN,
    STARTS_WITH,
    EXISTS,
    NOT_EXISTS,
    ALWAYS
}

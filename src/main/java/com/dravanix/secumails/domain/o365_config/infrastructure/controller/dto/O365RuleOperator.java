/*
 * Enumerates the comparison a RuleDTO uses to match its constraint against its value.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

public enum O365RuleOperator {
    EQUALS,
    NOT_EQUALS,
    GREATER_THAN,
    LESS_THAN,
    CONTAINS,
    NOT_CONTAINS,
}

/*
 * Tags which of the two rule configuration shapes applies, fixed or conditional.
 */
package com.dravanix.secumails.domain.profiles.model.rule_configuration;

/**
 * Type of rule configuration
 * CONSTANT : The configuration value is a constant, ex : false
 * IF_THEN : The configuration value is conditional
 */
public enum RuleConfigType {
    CONSTANT,
    IF_THEN
}

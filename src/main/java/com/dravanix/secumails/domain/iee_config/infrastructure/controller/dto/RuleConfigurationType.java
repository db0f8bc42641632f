/*
 * Selects whether a RuleConfigurationDTO holds a constant value or if-then blocks.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

public enum RuleConfigurationType {
    CONSTANT,
    IF_THEN
}

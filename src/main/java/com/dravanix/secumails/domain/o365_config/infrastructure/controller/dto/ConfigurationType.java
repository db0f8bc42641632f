/*
 * Lists the two kinds of value a ConfigurationDTO can declare: a plain string or a rule set.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

public enum ConfigurationType {
    STRING,
    RULE_SET
}

/*
 * Sealed root type, so handling a configuration needs exactly two cases.
 */
package com.dravanix.secumails.domain.profiles.model.rule_configuration;

public sealed interface RuleConfiguration permits ConstantRuleConfiguration, IfThenRuleConfiguration {
}

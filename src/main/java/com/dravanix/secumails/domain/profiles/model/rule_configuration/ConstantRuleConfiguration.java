/*
 * Immutable rule configuration that always yields one fixed value, created through the static from
 * factory.
 */
package com.dravanix.secumails.domain.profiles.model.rule_configuration;

import com.dravanix.secumails.domain.profiles.model.configuration.ConfigurationValue;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(staticName = "from")
public class ConstantRuleConfiguration implements RuleConfiguration{
    /**
     * Null is rejected when the object is built.
     */
    @NonNull ConfigurationValue value;
}
